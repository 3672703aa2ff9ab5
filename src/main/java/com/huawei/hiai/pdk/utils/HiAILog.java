/*
 * Wraps android.util.Log so every tag gets the "HwHiAIEngine_" prefix, and adds helpers that log a
 * condition, index or flow step with the caller's class, method and line before handing the value
 * back. Debug and verbose output depends on two flags set once in the static block, and a
 * suppressed call returns -1 instead of Log's result. Location text comes from getLogInfo, which
 * reads the thread's stack at a fixed depth. So the helpers must be called directly from the code
 * whose location should appear.
 */
package com.huawei.hiai.pdk.utils;

import android.util.Log;

/**
 * log工具类
 */
public class HiAILog {
    /**
     * verbose 日志级别
     * 检查程序运行相关的信息
     */
    public static final int VERBOSE = 2;

    /**
     * The log level is DEBUG.
     * Module core process debugging information.
     */
    public static final int DEBUG = 3;

    /**
     * Log level is INFO
     * Key data information about the module's successful operation, such as connection orientation, model loading, and execution.
     */
    public static final int INFO = 4;

    /**
     * Log level is WARN
     * Module health descriptions that can be recovered from exceptions
     */
    public static final int WARN = 5;

    /**
     * Every helper in this class passes this same depth to getLogInfo, so changing it moves the
     * reported location for all of them at once.
     */
    private static final int ADDITION_NUMBER = 2;

    /**
     * Log level is Error.
     * Abnormal error information that cannot be recovered directly after module exception
     */
    public static final int ERROR = 6;

    /**
     * LOG TAG prefix
     */
    private static final String LOG_TAG_PREFIX = "HwHiAIEngine_";

    /**
     * Gates both d overloads, debugInfo, begin and end; it starts false and only the static block
     * turns it on.
     */
    private static boolean sIsDLogCanPrint = false;

    private static boolean sIsVLogCanPrint = false;

    /**
     * Nothing in this class sets it to true, so the two-argument check and choose return their
     * input without logging.
     */
    private static boolean sIsConditionCheckTrace = false;

    private HiAILog() {
    }

    static {
        // Both SystemPropertiesUtil checks must pass. This runs once at class load, so debug and
        // verbose output stay fixed for the life of the process.
        if (SystemPropertiesUtil.isDebugOn() && SystemPropertiesUtil.isBetaType()) {
            sIsDLogCanPrint = true;
            sIsVLogCanPrint = true;
        }
    }

    public static void begin(String tag, String flowName) {
        if (sIsDLogCanPrint == true) {
            Log.d(LOG_TAG_PREFIX + tag, flowName + " begin.");
        }
    }

    /**
     * Logs only when condition tracing is on, and the value is returned unchanged either way, so
     * the call can wrap an if condition.
     */
    public static boolean check(String tag, boolean isTrue) {
        if (sIsConditionCheckTrace == false) {
            return isTrue;
        }
        final String logMsg = " check is " + isTrue + " at " + getLogInfo(HiAILog.ADDITION_NUMBER);
        i(tag, logMsg);
        return isTrue;
    }

    /**
     * Returns true when var is null and logs a warning with the caller's location; a non-null
     * value passes silently.
     */
    public static boolean checkNull(String tag, Object var) {
        if (var == null) {
            final String logMsg = " var is null at " + getLogInfo(HiAILog.ADDITION_NUMBER);
            w(tag, logMsg);
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkTrue(String tag, boolean isTrue) {
        if (isTrue == true) {
            return true;
        }
        final String logMsg = " checkTrue is false at " + getLogInfo(HiAILog.ADDITION_NUMBER);
        i(tag, logMsg);
        return false;
    }

    public static int choose(String tag, int index) {
        if (sIsConditionCheckTrace == false) {
            return index;
        }
        final String logMsg = " choose is " + index + " at " + getLogInfo(HiAILog.ADDITION_NUMBER);
        i(tag, logMsg);
        return index;
    }

    public static TimeCostCheck createTimeCostCheck(String tag, String flowName) {
        return new TimeCostCheck(tag, flowName);
    }

    public static int d(String tag, String msg) {
        if (sIsDLogCanPrint == true) {
            return Log.d(LOG_TAG_PREFIX + tag, msg);
        } else {
            return -1;
        }
    }

    /**
     * The stack is walked even when debug output is off, because only d decides afterwards. With
     * msg "load" the text is "load :  --> debug check at Foo run 42".
     */
    public static void debugInfo(String tag, String msg) {
        final String logInfo = getLogInfo(HiAILog.ADDITION_NUMBER);
        final String logMsg = (msg == null ? "" : (msg + " : ")) + " --> debug check at " + logInfo;
        d(tag, logMsg);
    }

    public static int e(String tag, String msg) {
        return Log.e(LOG_TAG_PREFIX + tag, msg);
    }

    public static void end(String tag, String flowName) {
        if (sIsDLogCanPrint == true) {
            Log.d(LOG_TAG_PREFIX + tag, flowName + " end.");
        }
    }

    /**
     * A null msg drops the middle part, leaving "exceptionCaught !!! " followed by the exception's
     * toString.
     */
    public static void exceptionCatched(String tag, Exception exception, String msg) {
        final String logMsg = "exceptionCaught !!! " + (msg == null ? "" : (" : " + msg + " --> ")) + exception.toString();
        e(tag, logMsg);
    }

    public static void flowInfo(String tag, String msg) {
        final String logInfo = getLogInfo(HiAILog.ADDITION_NUMBER);
        final String logMsg = (msg == null ? "" : (msg + " : ")) + " --> flow check at " + logInfo;
        i(tag, logMsg);
    }

    /**
     * Builds "SimpleClass method line" for the stack frame at traceNum + 2. The public helpers
     * pass 2 and so read index 4, while TimeCostCheck.end passes 3 and reads one frame further
     * out.
     */
    private static String getLogInfo(int traceNum) {
        // skip the frames of getStackTrace and getLogInfo itself
        final int traceIndex = traceNum + 2;
        final StackTraceElement stackTraces[] = Thread.currentThread().getStackTrace();
        // With fewer than traceIndex frames, a message naming the index is returned in place of a
        // location, so the helpers still have text to append.
        if (stackTraces.length < traceIndex) {
            return "get stack failed !!! traceNum : is " + traceIndex;
        }

        final StackTraceElement stack = stackTraces[traceIndex];
        final String fullClsName = stack.getClassName();
        // Keeps only the text after the last dot, so "a.b.Foo" becomes "Foo"; a name with no dot
        // is used whole.
        final int dotIndex = fullClsName.lastIndexOf('.');
        final StringBuffer logInfo = new StringBuffer();
        if (dotIndex < 0) {
            logInfo.append(fullClsName);
        } else {
            logInfo.append(fullClsName.substring(dotIndex + 1));
        }

        logInfo.append(" ");
        logInfo.append(stack.getMethodName());
        logInfo.append(" ");
        logInfo.append(stack.getLineNumber());

        return logInfo.toString();
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static int i(String tag, String msg) {
        return Log.i(LOG_TAG_PREFIX + tag, msg);
    }

    public static int v(String tag, String msg) {
        if (sIsVLogCanPrint == true) {
            return Log.v(LOG_TAG_PREFIX + tag, msg);
        } else {
            return -1;
        }
    }

    public static int w(String tag, String msg) {
        return Log.w(LOG_TAG_PREFIX + tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return Log.e(LOG_TAG_PREFIX + tag, msg, tr);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(LOG_TAG_PREFIX + tag, msg, tr);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(LOG_TAG_PREFIX + tag, msg, tr);
    }

    /**
     * Unlike the two-argument form, a caller message is placed before the location. As in that
     * form, true means var was null.
     */
    public static boolean checkNull(String tag, Object var, String msg) {
        if (var == null) {
            final String logInfo = getLogInfo(HiAILog.ADDITION_NUMBER);
            final String logMsg = (msg == null ? "" : (msg + " : ")) + " --> var is null at " + logInfo;
            w(tag, logMsg);
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkTrue(String tag, boolean isTrue, String msg) {
        if (isTrue == true) {
            return true;
        }
        final String logInfo = getLogInfo(HiAILog.ADDITION_NUMBER);
        final String logMsg = (msg == null ? "" : (msg + " : ")) + " --> checkTrue is false at " + logInfo;
        w(tag, logMsg);
        return false;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (sIsDLogCanPrint == true) {
            return Log.d(LOG_TAG_PREFIX + tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (sIsVLogCanPrint == true) {
            return Log.v(LOG_TAG_PREFIX + tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int w(String tag, Throwable tr) {
        return Log.w(LOG_TAG_PREFIX + tag, tr);
    }

    /**
     * Unlike check(tag, isTrue), this form ignores the tracing flag and logs every call at info.
     */
    public static boolean check(String tag, final boolean isTrue, String msg) {
        final String logInfo = getLogInfo(HiAILog.ADDITION_NUMBER);
        final String logMsg = (msg == null ? "" : (msg + " : ")) + " --> check is " + isTrue + " at " + logInfo;
        i(tag, logMsg);
        return isTrue;
    }

    /**
     * Logs every call regardless of the tracing flag and returns index unchanged, so the call can
     * wrap a switch selector.
     */
    public static int choose(String tag, int index, String msg) {
        final String logInfo = getLogInfo(HiAILog.ADDITION_NUMBER);
        final String logMsg = (msg == null ? "" : (msg + " : ")) + " --> choose is " + index + " at " + logInfo;
        i(tag, logMsg);
        return index;
    }

    public static class TimeCostCheck {
        private String mTag;
        private String mMsg;
        private long beginTime;

        private TimeCostCheck(String tag, String msg) {
            mTag = tag;
            mMsg = msg;
        }

        public void begin() {
            beginTime = System.currentTimeMillis();
        }

        /**
         * Logs begin, end and their difference in milliseconds; for example, begin 1000 and end
         * 1250 gives "cost 250". If begin was never called, beginTime is 0, so the cost equals the
         * current epoch time.
         */
        public void end() {
            final long endTime = System.currentTimeMillis();
            final String logMsg = (mMsg == null ? "" : (mMsg + " : ")) + " begin time is " + beginTime + " end time is " + endTime + " cost " + (endTime - beginTime);
            final String logInfo = getLogInfo(3);
            i(mTag, logMsg + " at " + logInfo);
        }
    }
}
