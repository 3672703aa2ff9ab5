/*
 * Shared helpers for the log channels: cleaning text before it is written, rendering exceptions in
 * a reduced form, caching the host address that formatters put in the first column, and wiring one
 * logger factory into every channel. sanitize and isSafeMessage share one pattern of line-break
 * and tab sequences; the first removes them and the second detects them. formatThrowable walks a
 * cause chain with fixed caps on depth and frames, and it masks every message. resolveHost must
 * run before the host column is filled; until then getHostAddress returns the initial value.
 */
package com.huawei.intelligence.utils.log;

import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.security.SensitiveExceptionUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;

/**
 * 日志辅助类。
 *
 */
public class LogUtils {

    /**
     * 日志中最大的转储堆栈深度。
     */
    private static final int MAX_STACK_DEPTH = 5;

    /**
     * 日志中最多向下转化的异常嵌套级别数。
     */
    private static final int MAX_EXCEPTION_DEPTH = 4;

    /**
     * 一条日志，单行最大100MB。
     */
    private static final int MAX_MESSAGE_LENGTH = 100 * 1024 * 1024;

    /**
     * Fallback address that resolveHost uses when the local host cannot be resolved.
     */
    private static final String LOCALHOST_IP = "127.0.0.1";

    /**
     * Masking step: every second character, starting at index 1, is replaced.
     */
    private static final int ALT_STEP = 2;

    /**
     * 系统换行符。
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * 包含\r,\n,\t,%r,%n,%t,%0a,%0d八种控制字符，用于避免日志伪造。
     */
    private static final Pattern CONTROL_CHARS_PATTERN = Pattern.compile("\r|\n|\t|%r|%n|%t|%0a|%0d");

    /**
     * 本机地址，初始为空字符串。
     */
    private static volatile String hostAddress = "";

    private LogUtils() {
    }

    /**
     * 判定所给的消息是否能够记录到日志中。
     *
     * @param message 原始消息
     * @return true标示消息可以记录
     */
    public static boolean isSafeMessage(String message) {
        // A null message is accepted; otherwise a single match of the control-sequence pattern
        // rejects it. Matching is case-sensitive, so only the exact spellings in the pattern
        // count.
        if (message == null) {
            return true;
        }

        Matcher matcher = CONTROL_CHARS_PATTERN.matcher(message);
        return !matcher.find();
    }

    /**
     * 每隔一个字符掩藏为*。如果长度不足2则保持不变。
     */
    private static String maskAlternateChars(String exptMessage) {
        if (StringUtils.isEmpty(exptMessage)) {
            return exptMessage;
        }

        char[] cs = exptMessage.toCharArray();
        if (cs.length < ALT_STEP) {
            return exptMessage;
        }

        // For "secret", indices 1, 3 and 5 become '*', which gives "s*c*e*"; a one-character
        // string is returned above unmasked.
        for (int i = 1; i < cs.length; i += ALT_STEP) {
            cs[i] = '*';
        }

        return String.valueOf(cs);
    }

    /**
     * 此方法对异常进行安全转换。顶层一个描述，然后是类型、堆栈和安全转换的消息。
     * 异常嵌套最多处理MAX_EXCEPTION_DEPTH层。
     *
     * @param description the description
     * @param throwable 异常
     * @return 格式化后的字符串
     */
    public static String formatThrowable(String description, Throwable throwable) {
        String wrappedDescription = description == null ? "" : description;
        StringBuilder buffer = new StringBuilder(wrappedDescription);

        Throwable thrown = throwable;
        // Stops after four throwables or at the end of the cause chain, whichever comes first;
        // deeper causes are dropped without a marker.
        for (int i = 0; i < MAX_EXCEPTION_DEPTH && thrown != null; ++i, thrown = thrown.getCause()) {
            buffer.append(", ").append("class=[").append(thrown.getClass().getSimpleName()).append(']');
            buffer.append(", ").append("stackTrace=[").append(formatStackTrace(thrown.getStackTrace()))
                    .append(']');
            // The message comes from SensitiveExceptionUtil and is then masked, so at most every
            // other character of it reaches the log.
            buffer.append(", ").append("errMsg=[")
                  .append(maskAlternateChars(SensitiveExceptionUtil.getSafeMessage(thrown)))
                  .append(']');
        }

        return buffer.toString();
    }

    /**
     * 以安全异常的描述对异常进行安全转换。
     *
     * @param throwable 异常
     * @return 格式化后的字符串
     */
    public static String formatSecurityException(Throwable throwable) {
        return formatThrowable("Security error -exception", throwable);
    }

    /**
     * 去除消息中的控制字符，并截断到最大长度。
     */
    public static String sanitize(String origMsg) {
        if (StringUtils.isEmpty(origMsg)) {
            return "";
        }

        Matcher matcher = CONTROL_CHARS_PATTERN.matcher(origMsg);
        // For "a\nb%0dc" every match is removed, which gives "abc"; truncation then counts chars,
        // keeping at most 104,857,600 characters.
        String msg = matcher.replaceAll("");
        if (msg.length() > MAX_MESSAGE_LENGTH) {
            return msg.substring(0, MAX_MESSAGE_LENGTH);
        }

        return msg;
    }

    /**
     * 获取组件中的日志打印工厂。
     */
    public static IntelligenceLoggerFactory getLoggerFactory() {
        // Each createLogger call on this factory builds a new Log4jBasedLogger from the given name
        // and formatter.
        return Log4jBasedLogger::new;
    }

    public static String getHostAddress() {
        return hostAddress;
    }

    private static String formatStackTrace(StackTraceElement[] stackTraceElements) {
        StringBuilder buffer = new StringBuilder("");
        if (stackTraceElements == null) {
            return buffer.toString();
        }

        // Keeps at most five frames, each followed by the platform line separator, so the
        // stackTrace column spans several lines.
        for (int i = 0; i < stackTraceElements.length && i < MAX_STACK_DEPTH; ++i) {
            buffer.append(stackTraceElements[i].toString());
            buffer.append(LINE_SEPARATOR);
        }

        return buffer.toString();
    }

    /**
     * 解析本机地址，仅在尚未解析时执行。
     */
    public static void resolveHost() {
        // Resolves only while the cached value is empty, so later calls keep the first result; a
        // blank address falls back to the InetAddress text form.
        if (StringUtils.isEmpty(hostAddress)) {
            try {
                InetAddress inetAddress = InetAddress.getLocalHost();
                hostAddress = inetAddress.getHostAddress();

                if (StringUtils.isBlank(hostAddress)) {
                    hostAddress = inetAddress.toString();
                }
            } catch (UnknownHostException e) {
                hostAddress = LOCALHOST_IP;
            }
        }
    }

    /**
     * 日志统一初始化。
     * @param factory 日志工厂
     */
    public static void initLoggers(IntelligenceLoggerFactory factory) {
        // Reassigns each channel's logger from this one factory, replacing the loggers that their
        // static initializers built from the default factory.
        RunLog.initLogger(factory);
        AlarmLog.init(factory);
        DebugLog.init(factory);
        OpdataLog.init(factory);
        SecurityLog.initLogger(factory);
        InterfaceLog.init(factory);

        IntelligenceLogHandler.init(factory);
    }

    /**
     * 设置日志实现。
     * @param logger 用户实现的日志工厂
     */
    public static void setLoggerProvider(@NonNull LoggerProvider logger) {
        // Lombok's @NonNull rejects a null provider with NullPointerException before the Logger
        // provider is replaced.
        Logger.setProvider(logger);
    }
}
