/*
 * Stand-in for the device platform's com.huawei.android.os.TraceEx: hands on to android.os.Trace.
 */
package com.huawei.android.os;

import android.os.Trace;

/**
 * Trace sections through android.os.Trace.
 */
public class TraceEx {
    private TraceEx() {
    }

    public static long getTraceTagView() {
        return Trace.TRACE_TAG_VIEW;
    }

    public static void traceBegin(long traceTag, String methodName) {
        Trace.traceBegin(traceTag, methodName);
    }

    public static void traceEnd(long traceTag) {
        Trace.traceEnd(traceTag);
    }
}
