/*
 * Writes operational data records (device, skill, intent, session, duration, completion and
 * result) to the logger named com.huawei.opdata as one pipe-delimited line. log hands its eight
 * values plus options to a static logger. The formatter that init installs checks the count, casts
 * each position back to its expected type and formats the line with the host address first. A
 * default logger is created at class load, and init with a non-null factory replaces it.
 */
package com.huawei.intelligence.utils.log;

import com.huawei.intelligence.utils.CastUtil;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.Locale;

/**
 * 运营数据日志。
 *
 *
 */
public class OpdataLog {

    /**
     * Volatile so that a replacement from init is visible to threads that are already logging.
     */
    private static volatile IntelligenceLogger logger;

    private static final String OPDATA_LOGGER_NAME = "com.huawei.opdata";

    // 参数个数
    private static final int PARAM_COUNT = 8;

    /**
     * Positions in the parameter array follow the argument order of log; params[0] is the device
     * id and params[1] the skill id.
     */
    private static final int INTENT_NAME_INDEX = 2;
    private static final int SESSION_ID_INDEX = 3;
    private static final int DURATION_INDEX = 4;
    private static final int FINISHED_INDEX = 5;
    private static final int RESULT_INDEX = 6;
    private static final int ADDITION_INFO_INDEX = 7;

    static {
        init(LogUtils.getLoggerFactory());
    }

    private OpdataLog() {
    }

    /**
     * 记录运营数据日志。
     *
     * @param deviceId 设备id
     * @param skillId 技能id
     * @param intentName 标准意图名称
     * @param sessionId 会话id
     * @param duration 耗时
     * @param isFinished 技能有没有回复
     * @param result 技能返回结果
     * @param additionInfo 额外信息
     * @param options 其他
     */
    public static void log(String deviceId, String skillId, String intentName, String sessionId, long duration,
            boolean isFinished, String result, String additionInfo, Object... options) {
        logger.info(deviceId, skillId, intentName, sessionId, duration, isFinished, result,
                additionInfo, options);
    }

    /**
     * 日志组件初始化。factory为空时不做处理。
     *
     * @param factory LoggerFactory
     */
    public static void init(IntelligenceLoggerFactory factory) {
        // A null factory leaves the current logger in place instead of clearing it.
        if (factory == null) {
            return;
        }

        logger = factory.createLogger(OPDATA_LOGGER_NAME, params -> {
            // Any other count fails the Assert before any cast is attempted.
            Assert.assertTrue(params.length == PARAM_COUNT, "There should be 8 params");

            String deviceId = CastUtil.castChecked(params[0], String.class);
            String skillId = CastUtil.castChecked(params[1], String.class);

            String intentName = CastUtil.castChecked(params[INTENT_NAME_INDEX], String.class);
            String sessionId = CastUtil.castChecked(params[SESSION_ID_INDEX], String.class);
            // log passes duration and isFinished as primitives, so they arrive here boxed as Long
            // and Boolean, the types these casts expect.
            long duration = CastUtil.castChecked(params[DURATION_INDEX], Long.class);
            boolean isFinished = CastUtil.castChecked(params[FINISHED_INDEX], Boolean.class);
            String result = CastUtil.castChecked(params[RESULT_INDEX], String.class);

            String additionInfo = CastUtil.castChecked(params[ADDITION_INFO_INDEX], String.class);

            // Example: duration 120 and isFinished true give "...|120|true|..."; text fields are
            // sanitized, while the number and the flag are written as they are.
            return String.format(Locale.ENGLISH, "%s|%s|%s|%s|%s|%d|%b|%s|%s",
                    LogUtils.getHostAddress(), LogUtils.sanitize(deviceId), LogUtils.sanitize(skillId),
                    LogUtils.sanitize(intentName), LogUtils.sanitize(sessionId), duration,
                    isFinished, LogUtils.sanitize(result), LogUtils.sanitize(additionInfo));
        });
    }
}
