package com.huawei.intelligence.utils.log;

/**
 * 日志输出提供者。
 */
public interface LoggerProvider {

    /**
     * A do-nothing implementation and the default for Logger. Calls made before a provider is
     * configured are dropped silently rather than failing on a null provider. Every method ignores
     * its arguments, including null messages or throwables, so it can stand in anywhere a provider
     * is needed.
     */
    LoggerProvider NOOP = new LoggerProvider() {
        @Override
        public void logError(String sourceFilename, String messageString, Throwable throwable) {

        }

        @Override
        public void logInfo(String sourceFilename, String messageString, Object... parameters) {

        }

        @Override
        public void logDebug(String sourceFilename, String messageString, Object... parameters) {

        }

        @Override
        public void logTrace(String sourceFilename, String messageString, Object... parameters) {

        }

        @Override
        public void logVerbose(String sourceFilename, String messageString, Object... parameters) {

        }

        @Override
        public void logWarn(String sourceFilename, String messageString, Throwable throwable) {

        }
    };

    /**
     * 输出Debug日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    void logDebug(String sourceFilename, String messageString, Object... parameters);

    /**
     * 输出Error日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param throwable 异常
     */
    void logError(String sourceFilename, String messageString, Throwable throwable);

    /**
     * 输出info日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    void logInfo(String sourceFilename, String messageString, Object... parameters);

    /**
     * 输出Trace日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    void logTrace(String sourceFilename, String messageString, Object... parameters);

    /**
     * 输出Verbose日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    void logVerbose(String sourceFilename, String messageString, Object... parameters);

    /**
     * 输出Warn日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param throwable 异常
     */
    void logWarn(String sourceFilename, String messageString, Throwable throwable);

}
