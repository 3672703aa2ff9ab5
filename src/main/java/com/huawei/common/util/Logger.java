/*
 * Sends every message through print at one of four priorities, with i, w and e as aliases of info,
 * warn and error. print formats the message, appends the stack trace of a trailing Throwable, and
 * writes the result with Log.println; a null tag falls back to TAG. The debug switch is read once
 * and cached in sIsDebugOn.
 */
package com.huawei.common.util;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Log of the app: writes to android.util.Log. Messages with arguments are String.format patterns
 * ("%s", "%d", "%b"); a Throwable as the last argument is also logged with its stack trace.
 */
public class Logger {
    private static final String TAG = "Logger";

    /**
     * Matches the real carriage return, line feed and tab characters and also the literal texts
     * %r, %n, %t, %0a and %0d.
     */
    private static final Pattern CONTROL_CHARS = Pattern.compile("\r|\n|\t|%r|%n|%t|%0a|%0d");

    private static volatile Boolean sIsDebugOn;

    private Logger() {
    }

    public static void debug(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        print(Log.INFO, tag, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        print(Log.WARN, tag, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        print(Log.ERROR, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        info(tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        warn(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        error(tag, msg, args);
    }

    /**
     * Whether debug output is on for this device (see SystemPropertiesUtil.isDebugOn), read once.
     *
     * @return true if the debug logs are wanted
     */
    public static boolean isDebugOn() {
        // Two threads racing on the first call may both read the property; whichever write comes
        // last stays cached.
        Boolean isOn = sIsDebugOn;
        if (isOn == null) {
            isOn = SystemPropertiesUtil.isDebugOn();
            sIsDebugOn = isOn;
        }
        return isOn;
    }

    /**
     * Drops control characters (line breaks, tabs and their escapes) from an outside value, so that it
     * can't forge log lines.
     *
     * @param msg outside value
     * @return the value fit for a log line
     */
    public static String getCleanMessage(String msg) {
        return msg == null ? "" : CONTROL_CHARS.matcher(msg).replaceAll("");
    }

    private static void print(int priority, String tag, String msg, Object... args) {
        String text = format(msg, args);
        Throwable throwable = null;
        // The Throwable also stays in args for String.format, which ignores arguments beyond those
        // the pattern uses.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag == null ? TAG : tag, text);
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // With no arguments the message is returned untouched, so a plain text holding a % sign
        // never goes through String.format.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.ENGLISH, msg, args);
        } catch (IllegalFormatException ex) {
            // A pattern that doesn't fit its arguments falls back to the raw message with each
            // argument appended after a space: format("n=%d", "x") gives "n=%d x".
            StringBuilder builder = new StringBuilder(msg);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }
}
