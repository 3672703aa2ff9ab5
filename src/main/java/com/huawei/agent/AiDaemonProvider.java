package com.huawei.agent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.agent.util.DaemonHelper;
import com.huawei.common.userprofile.BundleUtil;
import com.huawei.common.util.Logger;

/**
 * AiDaemonProvider, the provider is used to provide daemon switch
 */
public class AiDaemonProvider extends ContentProvider {
    private static final String TAG = "AiDaemonProvider";

    private static final String METHOD_GET_DAEMON_INFO = "getDaemonInfo";

    private static final String KEY_DAEMON_SWITCH = "DAEMON_SWITCH";

    /**
     * call, call method
     *
     * @param method method
     * @param arg arg
     * @param extras extras
     * @return result
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Logger.info(TAG, "call: " + method);
        Bundle result = new Bundle();
        switch (method) {
            case METHOD_GET_DAEMON_INFO:
                result = getDaemonInfo();
                Logger.info(TAG, "daemon switch is %s", BundleUtil.getString(result, KEY_DAEMON_SWITCH));
                break;
            default:
                Logger.info(TAG, "not supported method in call");
                break;
        }
        return result;
    }

    /**
     * onCreate
     *
     * @return true: open success, false: open failed
     */
    @Override
    public boolean onCreate() {
        Logger.info(TAG, "onCreate");
        return false;
    }

    /**
     * query
     *
     * @param uri uri
     * @param projection projection
     * @param selection selection
     * @param selectionArgs selection args
     * @param sortOrder sort order
     * @return cursor
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.info(TAG, "query");
        return null;
    }

    /**
     * getType
     *
     * @param uri uri
     * @return type
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        Logger.info(TAG, "getType");
        return "";
    }

    /**
     * insert
     *
     * @param uri uri
     * @param values values
     * @return uri
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.info(TAG, "insert");
        return uri;
    }

    /**
     * delete
     *
     * @param uri uri
     * @param selection selection
     * @param selectionArgs selection args
     * @return count
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.info(TAG, "delete");
        return 0;
    }

    /**
     * update
     *
     * @param uri uri
     * @param values values
     * @param selection selection
     * @param selectionArgs selection args
     * @return count
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.info(TAG, "update");
        return 0;
    }

    /**
     * Reports the daemon switch as the string "OPEN" or "CLOSE" under DAEMON_SWITCH, so callers
     * compare strings, not booleans.
     */
    private Bundle getDaemonInfo() {
        Bundle result = new Bundle();
        if (DaemonHelper.isNeedDaemon()) {
            result.putString(KEY_DAEMON_SWITCH, "OPEN");
        } else {
            result.putString(KEY_DAEMON_SWITCH, "CLOSE");
        }
        return result;
    }
}
