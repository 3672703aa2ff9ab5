/*
 * Holds static helpers that close a cursor or stream from a finally block without forcing a
 * checked exception on the caller.
 */
package com.huawei.common.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes cursors and streams quietly, for finally blocks: null and already closed ones are skipped.
 */
public class CloseUtils {
    private static final String TAG = "CloseUtils";

    private CloseUtils() {
    }

    public static void closeCursor(Cursor cursor) {
        // The isClosed check avoids a second close. Unlike closeStream, nothing is caught here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.warn(TAG, "close stream failed");
        }
    }
}
