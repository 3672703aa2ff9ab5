/*
 * Keeps the latest TTS notification values per package in a static map and serves them back
 * through a read-only content provider. A publisher calls publishTtsValues, which stores the array
 * under the package name and then fires a change notification on the URI built from the prefix
 * plus that package name. An observer then queries, and query looks the array up by the calling
 * package rather than by anything in the URI, returning it as a single row. Insert, update and
 * delete change nothing.
 */
package com.huawei.atom.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Provider for domain which uses tts in car, sharing the latest tts notification values
 * with the package that published them.
 */
public class CarTtsProvider extends ContentProvider {
    /**
     * Cursor column for instanceId.
     */
    public static final String instanceIdColumn = "instanceId";

    /**
     * Cursor column for eventName.
     */
    public static final String eventNameColumn = "eventName";

    /**
     * Cursor column for errorCode.
     */
    public static final String errorCodeColumn = "errorCode";

    /**
     * Uri prefix for creating tts notification.
     */
    public static final String contentUriPrefix = "content://com.huawei.recsys.provider.CarTtsProvider/";

    private static final String logTag = "CarTtsProvider";

    private static final String authority = "com.huawei.recsys.provider.CarTtsProvider";

    /**
     * Static so the static publisher and the provider instance share one map; a later publish for
     * the same package replaces the earlier array, and ConcurrentHashMap rejects a null package
     * name or array with a NullPointerException.
     */
    private static ConcurrentHashMap<String, String[]> ttsNotifyValues = new ConcurrentHashMap<>();

    /**
     * Put notify event from domains to tts provider.
     *
     * @param packageName the package name from which notify event
     * @param values the values of notification
     */
    public static void publishTtsValues(String packageName, String[] values) {
        // Stored before notifying so that a query triggered by the change already sees the new
        // values.
        ttsNotifyValues.put(packageName, values);
        ContentResolver contentResolver = HwRecSysApp.getInstance().getContentResolver();
        Logger.info(logTag, "notify %s that tts data change", packageName);
        contentResolver.notifyChange(Uri.parse(contentUriPrefix + packageName), null);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (uri == null || !authority.equals(uri.getAuthority()) || TextUtils.isEmpty(uri.getPath())) {
            Logger.warn(logTag, "uri is invalid");
            return null;
        }
        // The lookup key is the caller's package, so a caller only reads values published under
        // its own name; the URI path only has to be non-empty.
        String callerPkg = getCallingPackage();
        Logger.info(logTag, "caller of tts provider is %s", callerPkg);
        String[] ttsNotifyValue = ttsNotifyValues.get(callerPkg);
        if (ttsNotifyValue == null) {
            Logger.warn(logTag, "%s not contain ttsNotifyValues", callerPkg);
            return null;
        }
        String[] columnNames = {
            instanceIdColumn, eventNameColumn, errorCodeColumn
        };
        // MatrixCursor.addRow needs the array length to match these three columns, read in the
        // order instanceId, eventName, errorCode, or it throws IllegalArgumentException.
        MatrixCursor matrixCursor = new MatrixCursor(columnNames, 1);
        matrixCursor.addRow(ttsNotifyValue);
        return matrixCursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
        @Nullable String[] selectionArgs) {
        return 0;
    }
}
