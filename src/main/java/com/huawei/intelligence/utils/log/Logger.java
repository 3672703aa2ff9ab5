package com.huawei.intelligence.utils.log;

import java.util.Locale;

import lombok.NonNull;

/**
 * 日志。
 *
 */
public class Logger {

    /**
     * Discards everything until setProvider is called. The field is not volatile, so a provider
     * set in one thread may not be seen at once by other threads.
     */
    private static LoggerProvider provider = LoggerProvider.NOOP;

    /**
     * 输出Debug日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    public static void debug(String sourceFilename, String messageString, Object... parameters) {
        provider.logDebug(sourceFilename, messageString, parameters);
    }

    /**
     * 输出Error日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param throwable 异常
     */
    public static void error(String sourceFilename, String messageString, Throwable throwable) {
        provider.logWarn(sourceFilename, messageString, throwable);
    }

    /**
     * 输出info日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    public static void info(String sourceFilename, String messageString, Object... parameters) {
        provider.logInfo(sourceFilename, messageString, parameters);
    }

    /**
     * 输出Trace日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    public static void trace(String sourceFilename, String messageString, Object... parameters) {
        provider.logTrace(sourceFilename, messageString, parameters);
    }

    /**
     * 输出Verbose日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    public static void verbose(String sourceFilename, String messageString, Object... parameters) {
        provider.logVerbose(sourceFilename, messageString, parameters);
    }

    /**
     * 输出Warn日志。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param throwable 异常
     */
    public static void warn(String sourceFilename, String messageString, Throwable throwable) {
        provider.logError(sourceFilename, messageString, throwable);
    }

    /**
     * 输出Warn日志，消息参数按String.format填入。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    public static void warn(String sourceFilename, String messageString, Object... parameters) {
        warn(sourceFilename, format(messageString, parameters), (Throwable) null);
    }

    /**
     * 输出Error日志，消息参数按String.format填入。
     *
     * @param sourceFilename 源文件
     * @param messageString 消息文本
     * @param parameters 消息参数
     */
    public static void error(String sourceFilename, String messageString, Object... parameters) {
        error(sourceFilename, format(messageString, parameters), (Throwable) null);
    }

    private static String format(String messageString, Object... parameters) {
        return parameters == null || parameters.length == 0 || messageString == null
                ? messageString : String.format(Locale.ENGLISH, messageString, parameters);
    }

    public static void setProvider(@NonNull LoggerProvider loggerProvider) {
        // Lombok's @NonNull throws NullPointerException on a null argument before this assignment,
        // so provider never becomes null.
        provider = loggerProvider;
    }

}
