/*
 * Adapts the project's logger base class to an SLF4J logger of the same name. Each of the five
 * per-level hooks returns a fresh LogMethod bound to one internal level number. That LogMethod
 * both writes a message and reports whether its level is on by querying the SLF4J logger. The
 * notice level, which trace output uses, is written and checked as info.
 */
package com.huawei.intelligence.utils.log;

import org.slf4j.LoggerFactory;

/**
 * 基于Log4j的日志类。
 *
 *
 */
public class Log4jBasedLogger extends AbstractIntelligenceLogger {

    /**
     * Debug level.
     */
    private static final int DEBUG_LEVEL = 0;

    /**
     * Info level.
     */
    private static final int INFO_LEVEL = 1;

    /**
     * Notice level.
     */
    private static final int NOTICE_LEVEL = 2;

    /**
     * Warn level.
     */
    private static final int WARN_LEVEL = 3;

    /**
     * Error level.
     */
    private static final int ERROR_LEVEL = 4;

    /**
     * SLF4J logger looked up by the same name that is passed to the base class, so level
     * configuration under that name controls this output.
     */
    private final org.slf4j.Logger logger;

    /**
     * 构造方法。
     *
     * @param loggerName 日志名
     * @param formatter 格式化器
     */
    public Log4jBasedLogger(String loggerName, MessageFormatter formatter) {
        super(loggerName, formatter);

        this.logger = LoggerFactory.getLogger(loggerName);
    }

    /**
     * The returned LogMethod captures level; log and isEnabled must handle the same set of values,
     * and only the five constants above are passed in here.
     */
    private LogMethod createLogMethod(int level) {
        return new LogMethod() {
            @Override
            public void log(String messageString) {
                // INFO and NOTICE both fall through to info, so a NOTICE_LEVEL message looks the
                // same in the output as an INFO_LEVEL one.
                switch (level) {
                    case INFO_LEVEL:
                    case NOTICE_LEVEL:
                        logger.info(messageString);
                        break;
                    case DEBUG_LEVEL:
                        logger.debug(messageString);
                        break;
                    case WARN_LEVEL:
                        logger.warn(messageString);
                        break;
                    case ERROR_LEVEL:
                        logger.error(messageString);
                        break;
                    // An unknown level emits a fixed error line instead of the message, while
                    // isEnabled below throws for the same values.
                    default:
                        logger.error("log level illegal!");
                }
            }

            @Override
            public boolean isEnabled() {
                switch (level) {
                    case ERROR_LEVEL:
                        return logger.isErrorEnabled();

                    case DEBUG_LEVEL:
                        // Goes through this class's isDebugEnabled, which reads the same SLF4J
                        // flag that the other branches read directly.
                        return Log4jBasedLogger.this.isDebugEnabled();

                    case WARN_LEVEL:
                        return logger.isWarnEnabled();

                    case INFO_LEVEL:
                        return logger.isInfoEnabled();

                    case NOTICE_LEVEL:
                        return logger.isInfoEnabled();

                    default:
                        throw new IllegalStateException("level illegal, Unexpected value: " + level);
                }
            }
        };
    }

    @Override
    public boolean isTraceEnabled() {
        return this.logger.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return this.logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return this.logger.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return this.logger.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return this.logger.isErrorEnabled();
    }

    @Override
    protected LogMethod debugMethod() {
        return this.createLogMethod(DEBUG_LEVEL);
    }

    @Override
    protected LogMethod errorMethod() {
        return this.createLogMethod(ERROR_LEVEL);
    }

    @Override
    protected LogMethod infoMethod() {
        return this.createLogMethod(INFO_LEVEL);
    }

    @Override
    protected LogMethod traceMethod() {
        // Trace output is mapped to NOTICE_LEVEL, so it is written through SLF4J info and gated by
        // isInfoEnabled, not by isTraceEnabled.
        return this.createLogMethod(NOTICE_LEVEL);
    }

    @Override
    protected LogMethod warnMethod() {
        return this.createLogMethod(WARN_LEVEL);
    }

    /**
     * 获取底层日志对象。
     * @return 底层日志对象
     */
    public org.slf4j.Logger getLogger() {
        // Returns the live SLF4J logger, which lets callers log without going through the
        // formatter and the level hooks.
        return logger;
    }

}
