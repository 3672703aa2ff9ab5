/*
 * Exposes stored settings through a read-only content provider. A query on a settings/<key> URI
 * returns a cursor with at most one row of key, integer value and string value. putSetting writes
 * through SettingsDaoHelper and notifies observers of that key's URI only when the write reports a
 * count above zero. Insert, update, delete, getType and call do nothing and return null or 0.
 */
package com.huawei.agent.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.agent.database.SettingsDaoHelper;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.util.Arrays;

/**
 * 对外提供设置项查询的内容提供者
 *
 */
@DecisionflowImportable
public class RecProvider extends ContentProvider {
    private static final String TAG = "LmtRecProvider";

    private static final String AUTHORITY = "com.huawei.recsys.provider.RecProvider";

    private static final String ALL_PATH = "settings/*";

    /**
     * Mirrors ALL_PATH, so URI_PREFIX plus a key, for example foo, gives a URI ending in
     * settings/foo, which the matcher maps to CODE_QUERY_SETTING.
     */
    private static final String URI_PREFIX = "content://" + AUTHORITY + "/settings/";

    private static final int CODE_QUERY_SETTING = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int INITIAL_CAPACITY = 1;

    static {
        // The wildcard matches exactly one segment after settings. A nested path such as
        // settings/a/b gets NO_MATCH, and query then returns null.
        URI_MATCHER.addURI(AUTHORITY, ALL_PATH, CODE_QUERY_SETTING);
    }

    @DecisionflowImportable
    public static void notifyChange(String key) {
        // A null observer argument means no registered observer is excluded from the notification.
        HwRecSysApp.getInstance().getContentResolver().notifyChange(Uri.parse(URI_PREFIX + key), null);
    }

    @DecisionflowImportable
    public static void putSetting(String key, int intValue) {
        if (SettingsDaoHelper.putInt(key, intValue) > 0) {
            notifyChange(key);
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; each access goes through the static SettingsDaoHelper calls.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String queryStr,
                        @Nullable String[] queryStrArr, @Nullable String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "intValue", "stringValue"}, INITIAL_CAPACITY);
        if (URI_MATCHER.match(uri) != CODE_QUERY_SETTING) {
            Logger.error(TAG, "query fail, the uri is unknown");
            return null;
        }
        // The last path segment is the setting key. An absent setting leaves the cursor empty
        // instead of null, so callers can tell an unknown URI (null) from a missing key (zero
        // rows).
        String key = uri.getLastPathSegment();
        SettingsDaoHelper.queryBySettings(key).ifPresent(settings ->
                cursor.addRow(Arrays.asList(key, settings.getIntValue(), settings.getStringValue())));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return null;
    }
}
