/*
 * Static facade for debug lines, with the same setup as AlarmLog: the class initializer builds the
 * logger from LogUtils.getLoggerFactory(), and init can replace it. Level methods forward service,
 * translocationId, devF and info, followed by the caller's args as a trailing array. The formatter
 * lambda renders them as seven pipe-separated fields: host, service, id, current thread id, devF,
 * an always-empty slot, and info.
 */
package com.huawei.intelligence.utils.log;

import com.huawei.intelligence.utils.CastUtil;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.Locale;

public class DebugLog {

    private DebugLog() {
    }

    private static final String LOGGER_NAME = "com.huawei.debug";

    private static final int PARAM_COUNT = 4;

    private static final int SECOND_COUNT = 2;

    private static final int THIRD_COUNT = 3;

    /**
     * Volatile so that a logger set by init is visible to every logging thread.
     */
    private static volatile IntelligenceLogger logger;

    static {
        init(LogUtils.getLoggerFactory());
    }

    public static void debug(String service, String translocationId, String devF, String info, Object... args) {
        logger.debug(service, translocationId, devF, info, args);
    }

    public static void error(String service, String translocationId, String devF, String info, Object... args) {
        logger.error(service, translocationId, devF, info, args);
    }

    public static void info(String service, String translocationId, String devF, String info, Object... args) {
        logger.info(service, translocationId, devF, info, args);
    }

    public static void init(IntelligenceLoggerFactory factory) {
        logger = factory.createLogger(LOGGER_NAME, params -> {
            // Exactly four params are required. Only params[0] and params[2] get an explicit
            // instanceof assertion; the other two rely on CastUtil.castChecked.
            Assert.assertTrue(params.length == PARAM_COUNT, "There should be 4 params");
            Assert.assertTrue(params[0] instanceof String, "params[0] must be String");
            String service = CastUtil.castChecked(params[0], String.class);
            String translocationId = CastUtil.castChecked(params[1], String.class);
            Assert.assertTrue(params[2] instanceof String, "params[2] must be String");
            String devF = CastUtil.castChecked(params[2], String.class);

            String info = CastUtil.castChecked(params[3], String.class);
            // Id of the thread that runs this formatter, written as the fourth field.
            long threadID = Thread.currentThread().getId();

            // For example, service "nlu", id "t9", thread 42, devF "d1" and info "ok" give
            // "<host>|nlu|t9|42|d1||ok". The sixth field is always empty.
            return String.format(Locale.ENGLISH, "%s|%s|%s|%s|%s|%s|%s",
                    LogUtils.getHostAddress(),
                    LogUtils.sanitize(service), LogUtils.sanitize(translocationId),
                    threadID, LogUtils.sanitize(devF), "", LogUtils.sanitize(info));
        });
    }

    public static void warn(String service, String translocationId, String devF, String info, Object... args) {
        logger.warn(service, translocationId, devF, info, args);
    }
}
