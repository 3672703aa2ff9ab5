/*
 * Receives the sensor's notifications through call, where the method name is the data type and the
 * extras carry the data, and passes them to every subscribed listener on a background executor.
 * Listener class names come from ContentSensor.getListeners; each is instantiated by reflection
 * and, if it implements CsListener, receives onChange. The query, insert, update, delete and
 * getType methods do nothing.
 */
package com.huawei.contentsensor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;

import java.util.List;

/**
 * 监听数据变化通知
 */
public class CsListeningProvider extends ContentProvider {
    private static final String TAG = "CsListeningProvider";

    private void notifyListeners(String dataType, String data) {
        List<String> lst = ContentSensor.getInstance().getListeners(dataType, getContext());
        // Listeners are notified one after another on the executor thread, in stored order.
        for (String ln : lst) {
            notice(ln, dataType, data);
            Logger.info(TAG, "[time] %s is noticed", ln);
        }
        Logger.info(TAG, "[time] Receive content sensor notification for %s end", dataType);
    }

    private void notice(String ln, String dataType, String data) {
        Logger.debug(TAG, "Notice to %s", ln);
        try {
            // A fresh instance is created for every notification, so the class needs an accessible
            // no-argument constructor and keeps no state between calls here; classes not
            // implementing CsListener are skipped without a log.
            Object obj = Class.forName(ln).newInstance();
            if (obj instanceof CsListener) {
                CsListener listener = (CsListener) obj;
                listener.onChange(dataType, data);
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            Logger.error(TAG, "Notice failed for " + ln);
        }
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

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Logger.info(TAG, "[time] Receive content sensor notification for %s start", method);
        Bundle bundle = new Bundle();
        // Starts as false so every early return reports failure.
        bundle.putBoolean("result", false);
        if (extras == null || !extras.containsKey("data")) {
            Logger.warn(TAG, method + " data is null");
            return bundle;
        }
        String data = extras.getString("data");
        if (TextUtils.isEmpty(data)) {
            Logger.warn(TAG, method + " data is empty");
            return bundle;
        }
        // Runs asynchronously, so true means only that the notification was queued, not that any
        // listener handled it.
        ThreadPool.LIMITED_TASK_EXECUTOR.execute(() -> notifyListeners(method, data));
        bundle.putBoolean("result", true);

        return bundle;
    }
}
