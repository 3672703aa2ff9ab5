/*
 * Keeps the CloseUtil name as a thin pass-through; both methods forward unchanged to CloseUtils,
 * which does the checks.
 */
package com.huawei.common.util;

import android.database.Cursor;

import java.io.Closeable;

/**
 * The name the forecast part and FileUtil call; hands on to {@link CloseUtils}.
 */
public class CloseUtil {
    private CloseUtil() {
    }

    public static void closeCursor(Cursor cursor) {
        CloseUtils.closeCursor(cursor);
    }

    public static void closeStream(Closeable closeable) {
        CloseUtils.closeStream(closeable);
    }
}
