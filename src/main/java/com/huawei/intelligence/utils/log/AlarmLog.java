/*
 * Static facade for alarm lines, built on a logger that the class initializer obtains from
 * LogUtils.getLoggerFactory() and that init can later replace with one from another factory. Each
 * level method forwards service, translocationId and info, followed by the caller's args as one
 * trailing array. The formatter lambda turns the three strings into a pipe-separated line that
 * starts with the host address.
 */
package com.huawei.intelligence.utils.log;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.Locale;

public class AlarmLog {

    private AlarmLog() {
    }

    private static final String LOGGER_NAME = "com.huawei.alarm";

    private static final int PARAM_COUNT = 3;

    private static final int SECOND_COUNT = 2;

    /**
     * Volatile so that a logger swapped in by init is seen by threads already logging.
     */
    private static volatile IntelligenceLogger logger;

    static {
        init(LogUtils.getLoggerFactory());
    }

    public static void debug(String service, String translocationId, String info, Object... args) {
        logger.debug(service, translocationId, info, args);
    }

    public static void error(String service, String translocationId, String info, Object... args) {
        logger.error(service, translocationId, info, args);
    }

    public static void info(String service, String translocationId, String info, Object... args) {
        logger.info(service, translocationId, info, args);
    }

    public static void init(IntelligenceLoggerFactory factory) {
        // The formatter accepts exactly three String params and asserts on any other count or
        // type.
        logger = factory.createLogger(LOGGER_NAME, params -> {
            Assert.assertTrue(params.length == PARAM_COUNT, "There should be 3 params");
            Assert.assertTrue(params[0] instanceof String, "params[0] must be String");
            String service = (String) params[0];
            Assert.assertTrue(params[1] instanceof String, "params[1] must be String");
            String translocationId = (String) params[1];
            Assert.assertTrue(params[2] instanceof String, "params[2] must be String");
            String info = (String) params[2];

            // Each field is sanitized, e.g. service "pay", id "t1", info "timeout" gives
            // "<host>|pay|t1|timeout". Locale.ENGLISH keeps the output independent of the default
            // locale.
            return String.format(Locale.ENGLISH, "%s|%s|%s|%s",
                    LogUtils.getHostAddress(),
                    LogUtils.sanitize(service), LogUtils.sanitize(translocationId),
                    LogUtils.sanitize(info));
        });
    }

    public static void warn(String service, String translocationId, String info, Object... args) {
        logger.warn(service, translocationId, info, args);
    }
}
