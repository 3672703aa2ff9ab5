/*
 * Writes interface call records to the logger named com.huawei.interface, one pipe-delimited line
 * per InterfaceInvoke. A static logger is built at class load from the default factory, and init
 * can replace it later. info, debug, warn and error only forward the record and options to that
 * logger. The logger's formatter turns the record into text, putting the cached host address first
 * and passing each field through LogUtils.sanitize so that control sequences cannot split a line.
 */
package com.huawei.intelligence.utils.log;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.Locale;

/**
 * 接口日志。
 *
 *
 */
public class InterfaceLog {

    /**
     * Volatile so that a logger replaced through init is seen by every logging thread; the static
     * block assigns it before any method of this class can run.
     */
    private static volatile IntelligenceLogger logger;

    private static final String INTERFACE_LOGGER_NAME = "com.huawei.interface";

    static {
        init(LogUtils.getLoggerFactory());
    }

    private InterfaceLog() {
    }

    /**
     * 接口日志输出。
     *
     * @param interfaceInvoke 接口日志对象
     * @param options 额外信息
     */
    public static void info(InterfaceInvoke interfaceInvoke, Object... options) {
        logger.info(interfaceInvoke, options);
    }

    /**
     * 接口日志输出。
     *
     * @param interfaceInvoke 接口日志对象
     * @param options 额外信息
     */
    public static void debug(InterfaceInvoke interfaceInvoke, Object... options) {
        logger.debug(interfaceInvoke, options);
    }

    /**
     * 接口日志输出。
     *
     * @param interfaceInvoke 接口日志对象
     * @param options 额外信息
     */
    public static void error(InterfaceInvoke interfaceInvoke, Object... options) {
        logger.error(interfaceInvoke, options);
    }

    /**
     * 日志组件初始化。
     *
     * @param factory loggerFactory
     */
    public static void init(IntelligenceLoggerFactory factory) {
        logger = factory.createLogger(INTERFACE_LOGGER_NAME, params -> {
            // The formatter accepts exactly one parameter, the InterfaceInvoke; any other count or
            // type fails the Assert instead of producing a line.
            Assert.assertTrue(params.length == 1, "There should be 1 params");
            Assert.assertTrue(params[0] instanceof InterfaceInvoke, "params[0] must be InterfaceInvoke");

            InterfaceInvoke interfaceInvoke = (InterfaceInvoke) params[0];
            // Seventeen columns: host, service, a blank column, version, then type through userId
            // in field order; logTime is not written, and empty fields become empty columns
            // through sanitize.
            return String.format(Locale.ENGLISH,
                "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
                LogUtils.getHostAddress(),
                LogUtils.sanitize(interfaceInvoke.getService()),
                "",
                LogUtils.sanitize(interfaceInvoke.getVersion()),
                LogUtils.sanitize(interfaceInvoke.getType()),
                LogUtils.sanitize(interfaceInvoke.getName()),
                LogUtils.sanitize(interfaceInvoke.getSourceId()),
                LogUtils.sanitize(interfaceInvoke.getDestinationId()),
                LogUtils.sanitize(interfaceInvoke.getResponseTime()),
                LogUtils.sanitize(interfaceInvoke.getFlag()),
                LogUtils.sanitize(interfaceInvoke.getReturnCode()),
                LogUtils.sanitize(interfaceInvoke.getTranslocationId()),
                LogUtils.sanitize(interfaceInvoke.getReturnInfo()),
                LogUtils.sanitize(interfaceInvoke.getPackageSize()),
                LogUtils.sanitize(interfaceInvoke.getAdditionInfo()),
                LogUtils.sanitize(interfaceInvoke.getDevName()),
                LogUtils.sanitize(interfaceInvoke.getUserId()));
        });
    }

    /**
     * 接口日志输出。
     *
     * @param interfaceInvoke 接口日志对象
     * @param options 额外信息
     */
    public static void warn(InterfaceInvoke interfaceInvoke, Object... options) {
        logger.warn(interfaceInvoke, options);
    }

}
