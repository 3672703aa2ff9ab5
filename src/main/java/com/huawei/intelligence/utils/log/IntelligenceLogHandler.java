/*
 * Static hub that builds pipe-separated lines for seven named channels: run, debug, alarm, opdata,
 * security, operation and interface. Each writer starts with the host header, then adds fields;
 * most fields pass through sanitize, which strips raw and percent-encoded CR, LF and tab, and then
 * through appendLimited, which caps their length. dispatch re-checks the finished line with
 * isSafeMessage and calls the level method on that channel's logger. The loggers are static fields
 * filled by init, which the class initializer runs once and callers may run again with another
 * factory. The exception variants turn a Throwable into prefix + "-exception-" + safe message and
 * hand that to the matching plain writer.
 */
package com.huawei.intelligence.utils.log;

import com.huawei.intelligence.utils.CastUtil;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.security.SensitiveExceptionUtil;

public class IntelligenceLogHandler {

    private static final String SEPARATOR = "|", EMPTY = "";

    private static final int BUILDER_CAPACITY = 256;

    /**
     * Per-field cap of 100 * 1024 * 1024 = 104,857,600 chars, applied by appendLimited.
     */
    private static final int MAX_FIELD_LENGTH = 100 * 1024 * 1024;

    private static final String EXCEPTION_MARK = "-exception-";

    private static final String NULL_THROWABLE_MESSAGE = "throwable == null";

    private static final String CR = "\r";

    private static final String LF = "\n";

    /**
     * The result of String.indexOf when a sequence is absent.
     */
    private static final int NOT_FOUND = -1;

    /**
     * The five encoded forms are plain literal text that is matched case-sensitively, both here
     * and in sanitize.
     */
    private static final String ENCODED_CR = "%r";

    private static final String ENCODED_LF = "%n";

    private static final String TAB = "\t";

    private static final String ENCODED_TAB = "%t";

    private static final String ENCODED_LF_HEX = "%0a";

    private static final String ENCODED_CR_HEX = "%0d";

    private static final String ENCODE_ERROR_MESSAGE = "message encoded error!";

    /**
     * Each logger field is assigned by init. The static block runs init before any writer can be
     * called.
     */
    private static IntelligenceLogger debugLogger;

    private static IntelligenceLogger runLogger;

    private static IntelligenceLogger operationLogger;

    private static IntelligenceLogger opdataLogger;

    private static IntelligenceLogger securityLogger;

    private static IntelligenceLogger interfaceLogger;

    private static IntelligenceLogger alarmLogger;

    /**
     * Resolved once when the class loads and reused as the first field of every line.
     */
    private static String header = LogUtils.getHostAddress();

    static {
        init(LogUtils.getLoggerFactory());
    }

    private IntelligenceLogHandler() {
    }

    /**
     * Null counts as safe. Any of the eight sequences makes the text unsafe, e.g. "a%nb" or "x\ty"
     * returns false, while "a%b" returns true.
     */
    public static boolean isSafeMessage(String message) {
        if (message == null) {
            return true;
        }
        if (message.indexOf(CR) != NOT_FOUND) {
            return false;
        }
        if (message.indexOf(LF) != NOT_FOUND) {
            return false;
        }
        if (message.indexOf(ENCODED_CR) != NOT_FOUND) {
            return false;
        }
        if (message.indexOf(ENCODED_LF) != NOT_FOUND) {
            return false;
        }
        if (message.indexOf(TAB) != NOT_FOUND) {
            return false;
        }
        if (message.indexOf(ENCODED_TAB) != NOT_FOUND) {
            return false;
        }
        if (message.indexOf(ENCODED_LF_HEX) != NOT_FOUND) {
            return false;
        }
        if (message.indexOf(ENCODED_CR_HEX) != NOT_FOUND) {
            return false;
        }
        return true;
    }

    /**
     * The prefix is sanitized here and the whole text is sanitized and capped again in writeAlarm.
     * A null throwable gives "throwable == null". The line is always written at ERROR level with
     * an empty translocationId.
     */
    public static void writeAlarmException(String module, String prefixMessage,
        Throwable throwable) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(sanitize(prefixMessage)).append(EXCEPTION_MARK)
            .append(throwable == null ? NULL_THROWABLE_MESSAGE
                : SensitiveExceptionUtil.getSafeMessage(throwable));
        writeAlarm(HwLogLevel.ERROR, module, EMPTY, builder.toString());
    }

    /**
     * Produces host|module|translocationId|data. Each null field becomes empty through sanitize,
     * e.g. module "db", a null id and data "down" give "<host>|db||down".
     */
    public static void writeAlarm(HwLogLevel logLevel, String module, String translocationId,
        String data) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(module));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(translocationId));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(data));

        dispatch(logLevel, builder.toString(), alarmLogger);
    }

    /**
     * Always logs at ERROR. The prefix and the exception text are sanitized and capped separately
     * before writeDebug treats them as a single data field.
     */
    public static void writeDebugException(String module, String translocationId, String prefixMessage,
        Throwable throwable) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        appendLimited(builder, sanitize(prefixMessage));
        builder.append(EXCEPTION_MARK);
        appendLimited(builder, sanitize(throwable == null ? NULL_THROWABLE_MESSAGE
            : SensitiveExceptionUtil.getSafeMessage(throwable)));
        String runMessage = builder.toString();
        writeDebug(HwLogLevel.ERROR, module, translocationId, runMessage);
    }

    /**
     * Produces seven fields with three always-empty slots between the id and the data, e.g.
     * "<host>|m|t1||||text".
     */
    public static void writeDebug(HwLogLevel logLevel, String module, String translocationId,
        String data) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(module));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(translocationId));
        builder.append(SEPARATOR);
        builder.append(EMPTY);
        builder.append(SEPARATOR);
        builder.append(EMPTY);
        builder.append(SEPARATOR);
        builder.append(EMPTY);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(data));

        dispatch(logLevel, builder.toString(), debugLogger);
    }

    /**
     * The header is followed by two empty fields, then by the twelve String parameters in
     * declaration order, e.g. "<host>|||v1|http|...|extra".
     */
    public static void writeInterface(HwLogLevel hwLogLevel, String interfaceVersion, long interfaceLogTime,
        String interfaceType, String interfaceName, String interfaceSourceId, String interfaceDestinationId,
        String interfaceResponseTime, String interfaceFlag, String interfaceReturnCode,
        String interfaceTranslocationId, String interfaceReturnInfo, String interfacePackageSize,
        String interfaceAdditionInfo) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        builder.append(SEPARATOR);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceVersion));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceType));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceName));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceSourceId));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceDestinationId));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceResponseTime));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceFlag));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceReturnCode));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceTranslocationId));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceReturnInfo));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfacePackageSize));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceAdditionInfo));

        dispatch(hwLogLevel, builder.toString(), interfaceLogger);
    }

    /**
     * Same layout as writeInterface, except that the first empty slot carries the service, devName
     * and userId are added at the end, and the level comes from the message itself. A null
     * interfaceMsg throws NullPointerException.
     */
    public static void logInterfaceMessage(InterfaceMessage interfaceMsg) {
        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getService()));
        builder.append(SEPARATOR);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getVersion()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getType()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getName()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getSourceId()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getDestinationId()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getResponseTime()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getFlag()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getReturnCode()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getTranslocationId()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getReturnInfo()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getPackageSize()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getAdditionInfo()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getDevName()));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(interfaceMsg.getUserId()));
        dispatch(interfaceMsg.getHwLogLevel(), builder.toString(), interfaceLogger);
    }

    /**
     * deviceId, intentName, sessionId and result are appended without their own sanitize or cap,
     * so a null one appears as "null". The final sanitize over the whole line still strips CR, LF
     * and tab from them. duration prints as a decimal and isFinished as true or false. The line is
     * always logged at INFO.
     */
    public static void writeOpData(String deviceId, String skillId, String intentName, String sessionId,
        long duration, boolean isFinished, String result, String additionInfo) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        builder.append(deviceId);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(skillId));
        builder.append(SEPARATOR);
        builder.append(intentName);
        builder.append(SEPARATOR);
        builder.append(sessionId);
        builder.append(SEPARATOR);
        builder.append(duration);
        builder.append(SEPARATOR);
        builder.append(isFinished);
        builder.append(SEPARATOR);
        builder.append(result);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(additionInfo));
        String message = sanitize(builder.toString());
        dispatch(HwLogLevel.INFO, message, opdataLogger);
    }

    /**
     * Same layout as writeAlarm. The whole line is sanitized once more before it goes to the
     * operation logger.
     */
    public static void writeOperation(HwLogLevel logLevel, String module, String translocationId, String data) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(module));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(translocationId));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(data));

        String message = sanitize(builder.toString());
        dispatch(logLevel, message, operationLogger);
    }

    /**
     * The caller picks the level here, while writeRunErrorException always uses ERROR. The
     * combined text is sanitized once here and again inside writeRun.
     */
    public static void writeRunException(HwLogLevel logLevel, String module,
        String translocationId, String prefixMessage, Throwable throwable) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        appendLimited(builder, sanitize(prefixMessage));
        builder.append(EXCEPTION_MARK);
        appendLimited(builder, sanitize(throwable == null ? NULL_THROWABLE_MESSAGE
            : SensitiveExceptionUtil.getSafeMessage(throwable)));
        writeRun(logLevel, module, translocationId,
            sanitize(builder.toString()));
    }

    /**
     * Same as writeRunException with the level fixed at ERROR.
     */
    public static void writeRunErrorException(String module, String translocationId,
        String prefixMessage, Throwable throwable) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        appendLimited(builder, sanitize(prefixMessage));
        builder.append(EXCEPTION_MARK);

        appendLimited(builder, sanitize(throwable == null ? NULL_THROWABLE_MESSAGE
            : SensitiveExceptionUtil.getSafeMessage(throwable)));
        String runMessage = sanitize(builder.toString());
        writeRun(HwLogLevel.ERROR, module, translocationId, runMessage);
    }

    /**
     * Produces host|service|id|threadId|||info, e.g. "<host>|svc|t1|42|||started". The thread id
     * is that of the calling thread.
     */
    public static void writeRun(HwLogLevel logLevel, String service, String translocationId,
        String info) {
        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(service));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(translocationId));
        builder.append(SEPARATOR);
        builder.append(Thread.currentThread().getId());
        builder.append(SEPARATOR);
        builder.append(EMPTY);
        builder.append(SEPARATOR);
        builder.append(EMPTY);
        builder.append(SEPARATOR);
        // 运行信息
        appendLimited(builder, sanitize(info));

        dispatch(logLevel, builder.toString(), runLogger);
    }

    /**
     * Like writeRun, but devF fills the fifth field. devF is appended without sanitize or cap, so
     * a devF containing CR, LF or tab fails isSafeMessage in dispatch, and the whole line is
     * replaced.
     */
    public static void writeRunWithDevice(HwLogLevel logLevel, String service,
        String translocationId, String info, String devF) {
        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(service));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(translocationId));
        builder.append(SEPARATOR);
        builder.append(Thread.currentThread().getId());
        builder.append(SEPARATOR);
        builder.append(devF);
        builder.append(SEPARATOR);
        builder.append(EMPTY);
        builder.append(SEPARATOR);
        // 运行信息
        appendLimited(builder, sanitize(info));

        dispatch(logLevel, builder.toString(), runLogger);
    }

    /**
     * Same layout as writeAlarm, sanitized as a whole once more, and sent to the security logger.
     */
    public static void writeSecurity(HwLogLevel logLevel, String module, String translocationId,
        String data) {

        StringBuilder builder = new StringBuilder(BUILDER_CAPACITY);
        builder.append(header);
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(module));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(translocationId));
        builder.append(SEPARATOR);
        appendLimited(builder, sanitize(data));

        String message = sanitize(builder.toString());
        dispatch(logLevel, message, securityLogger);
    }

    /**
     * Null returns "". Otherwise each of the eight sequences is removed in a single pass in fixed
     * order, e.g. "a\r\nb%0d" becomes "ab". A removal can join its neighbours into a new sequence:
     * "%%nn" loses one "%n" and leaves "%n", which isSafeMessage still rejects.
     */
    public static String sanitize(String oriMessage) {
        String val = EMPTY;
        if (oriMessage == null) {
            return val;
        }
        if (oriMessage.indexOf(CR) != NOT_FOUND) {
            oriMessage = oriMessage.replaceAll(CR, EMPTY);
        }
        if (oriMessage.indexOf(LF) != NOT_FOUND) {
            oriMessage = oriMessage.replaceAll(LF, EMPTY);
        }
        if (oriMessage.indexOf(ENCODED_CR) != NOT_FOUND) {
            oriMessage = oriMessage.replaceAll(ENCODED_CR, EMPTY);
        }
        if (oriMessage.indexOf(ENCODED_LF) != NOT_FOUND) {
            oriMessage = oriMessage.replaceAll(ENCODED_LF, EMPTY);
        }
        if (oriMessage.indexOf(TAB) != NOT_FOUND) {
            oriMessage = oriMessage.replaceAll(TAB, EMPTY);
        }
        if (oriMessage.indexOf(ENCODED_TAB) != NOT_FOUND) {
            oriMessage = oriMessage.replaceAll(ENCODED_TAB, EMPTY);
        }
        if (oriMessage.indexOf(ENCODED_LF_HEX) != NOT_FOUND) {
            oriMessage = oriMessage.replaceAll(ENCODED_LF_HEX, EMPTY);
        }
        if (oriMessage.indexOf(ENCODED_CR_HEX) != NOT_FOUND) {
            oriMessage = oriMessage.replaceAll(ENCODED_CR_HEX, EMPTY);
        }
        // A result that StringUtils.isEmpty rejects falls back to the empty string.
        val = StringUtils.isEmpty(oriMessage) ? val : oriMessage;
        return val;
    }

    /**
     * Used for all seven channel loggers: it returns params[0] as a String, returns "" when there
     * are no params, and ignores any further params.
     */
    private static MessageFormatter createFormatter() {
        return params -> {
            if (params.length == 0) {
                return EMPTY;
            } else {
                return CastUtil.castChecked(params[0], String.class);
            }
        };
    }

    public static IntelligenceLogger getRunLogger() {
        return runLogger;
    }

    /**
     * Replaces all seven channel loggers at once. Every logger shares one formatter instance.
     */
    public static void init(IntelligenceLoggerFactory factory) {
        MessageFormatter messageFormatter = createFormatter();

        runLogger = factory.createLogger("com.huawei.run", messageFormatter);
        debugLogger = factory.createLogger("com.huawei.debug", messageFormatter);
        alarmLogger = factory.createLogger("com.huawei.alarm", messageFormatter);
        opdataLogger = factory.createLogger("com.huawei.opdata", messageFormatter);
        securityLogger = factory.createLogger("com.huawei.security", messageFormatter);
        operationLogger = factory.createLogger("com.huawei.operation", messageFormatter);
        interfaceLogger = factory.createLogger("com.huawei.interface", messageFormatter);
    }

    /**
     * TRACE and any other unlisted level reach the default branch, and nothing is logged. An
     * unsafe line is never written: the fixed marker goes to info instead, whatever the requested
     * level, e.g. "a%0db" at WARN logs the marker at INFO.
     */
    private static void dispatch(HwLogLevel logLevel, String message, IntelligenceLogger logger) {
        switch (logLevel) {
            case DEBUG:
                if (IntelligenceLogHandler.isSafeMessage(message)) {
                    logger.debug(message);
                } else {
                    logger.info(ENCODE_ERROR_MESSAGE);
                }
                break;
            case INFO:
                if (IntelligenceLogHandler.isSafeMessage(message)) {
                    logger.info(message);
                } else {
                    logger.info(ENCODE_ERROR_MESSAGE);
                }
                break;
            case WARN:
                if (IntelligenceLogHandler.isSafeMessage(message)) {
                    logger.warn(message);
                } else {
                    logger.info(ENCODE_ERROR_MESSAGE);
                }
                break;
            case ERROR:
                if (IntelligenceLogHandler.isSafeMessage(message)) {
                    logger.error(message);
                } else {
                    logger.info(ENCODE_ERROR_MESSAGE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the builder or the message is null. A longer message keeps only its first
     * MAX_FIELD_LENGTH UTF-16 chars, so a 104,857,601-char field loses its last char.
     */
    public static void appendLimited(StringBuilder strb, String msg) {
        if (strb != null && msg != null) {
            if (msg.length() <= MAX_FIELD_LENGTH) {
                strb.append(msg);
            } else {
                strb.append(msg.substring(0, MAX_FIELD_LENGTH));
            }
        }
    }
}
