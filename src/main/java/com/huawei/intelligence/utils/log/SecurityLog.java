package com.huawei.intelligence.utils.log;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.Locale;

/**
 * SecurityLog is a logger for security log
 */
public class SecurityLog {
    /**
     * Security records are written under this logger name, separate from the run log.
     */
    private static final String SECURITY_LOGGER_NAME = "com.huawei.security";

    private static final int VERBOSE_LEVEL = 2;

    private static final int DEBUG_LEVEL = 3;

    /**
     * Replaced as a whole by initLogger; volatile makes the new logger visible to all threads.
     */
    private static volatile IntelligenceLogger logger;

    static {
        initLogger(LogUtils.getLoggerFactory());
    }

    private SecurityLog() {
    }

    /**
     * log debug level message
     *
     * @param service service name
     * @param translocationId translocation id
     * @param info message format
     * @param args message arguments
     */
    public static void logDebug(String service, String translocationId, String info, Object... args) {
        logger.debug(service, translocationId, info, args);
    }

    /**
     * log warn level message
     *
     * @param service service name
     * @param translocationId translocation id
     * @param info message format
     * @param args message arguments
     */
    public static void logError(String service, String translocationId, String info, Object... args) {
        logger.warn(service, translocationId, info, args);
    }

    /**
     * Initialize Logger
     *
     * @param factory factory creating the logger
     */
    public static void initLogger(IntelligenceLoggerFactory factory) {
        logger = factory.createLogger(SECURITY_LOGGER_NAME, objArgs -> {
            // Only the three-argument form is accepted: appId, requestId, format. Any other count
            // or a non-String entry fails the assert instead of producing a record.
            Assert.assertTrue(objArgs.length == DEBUG_LEVEL, "There should be 3 params");

            Assert.assertTrue(objArgs[0] instanceof String, "params[0] must be String");
            String appId = (String) objArgs[0];

            Assert.assertTrue(objArgs[1] instanceof String, "params[1] must be String");
            String requestId = (String) objArgs[1];

            Assert.assertTrue(objArgs[2] instanceof String, "params[2] must be String");
            String format = (String) objArgs[2];

            // Produces host|appId|requestId|format, with each caller-supplied part passed through
            // sanitize.
            String value = String.format(Locale.ENGLISH, "%s|%s|%s|%s",
                    LogUtils.getHostAddress(), LogUtils.sanitize(appId), LogUtils.sanitize(requestId),
                    LogUtils.sanitize(format));
            return value;
        });
    }
};
