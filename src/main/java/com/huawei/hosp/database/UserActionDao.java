/*
 * Keeps one row per device id in the UserAction table, holding a use count and a last update time,
 * and reads and writes it through MigrateDecisionDBManager. insertOrUpdateMfuDevice reads the
 * current count with queryCount, then either inserts a first row or updates the existing one. The
 * three list methods all go through queryOrdered and parseUserActions and differ only in sort
 * order. Queries pass a null projection and so return every column, which means reads by position
 * rely on the table storing deviceId first and count second.
 */
package com.huawei.hosp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.database.MigrateDecisionDBManager;
import com.huawei.hosp.data.UserAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class UserActionDao {
    private static final String DEVICE_ID_COLUMN = "deviceId";

    /**
     * Positional indexes used with the null projection in query; updateTime is looked up by name
     * in parseUserActions instead.
     */
    private static final int INDEX_COUNT = 1;

    private static final int INDEX_DEVICE_ID = 0;

    private static final String TABLE_NAME = "UserAction";

    private static final String TAG = "UserActionDao";

    private static final String UPDATE_TIME_COLUMN = "updateTime";

    private static final String COUNT_COLUMN = "count";

    private static final String DEVICE_ID_WHERE = DEVICE_ID_COLUMN + " = ?";

    private ContentValues buildContentValues(String deviceId, int count) {
        ContentValues values = new ContentValues();
        values.put(DEVICE_ID_COLUMN, deviceId);
        values.put(COUNT_COLUMN, count);
        // Every insert or update stamps the current wall-clock time, which deleteOlderThan and the
        // update-time listings compare against.
        values.put(UPDATE_TIME_COLUMN, System.currentTimeMillis());
        return values;
    }

    private long deleteWhere(String whereClause, String[] whereArgs) {
        return MigrateDecisionDBManager.delete(TABLE_NAME, whereClause, whereArgs);
    }

    private int queryCount(String deviceId) {
        Cursor cursor = null;
        try {
            cursor = queryByDeviceId(deviceId);
            // No cursor or no matching row reads as a count of 0, so insertOrUpdateMfuDevice takes
            // its insert path.
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            return cursor.getInt(INDEX_COUNT);
        } finally {
            CloseUtils.closeCursor(cursor);
        }
    }

    private long insert(ContentValues values) {
        return MigrateDecisionDBManager.insert(TABLE_NAME, values);
    }

    private Optional<List<UserAction>> parseUserActions(Cursor cursor) {
        try {
            // An empty table yields Optional.empty rather than an empty list, so a present result
            // always holds at least one entry.
            if (cursor == null || !cursor.moveToFirst()) {
                return Optional.empty();
            }
            List<UserAction> list = new ArrayList<>(cursor.getCount());
            do {
                UserAction userAction = new UserAction();
                userAction.setDeviceId(cursor.getString(INDEX_DEVICE_ID));
                userAction.setCount(cursor.getInt(INDEX_COUNT));
                userAction.setUpdateTime(cursor.getLong(cursor.getColumnIndex(UPDATE_TIME_COLUMN)));
                list.add(userAction);
            } while (cursor.moveToNext());
            return Optional.ofNullable(list);
        } finally {
            // The cursor is closed here on every path, so a caller hands it over and must not use
            // it afterwards.
            CloseUtils.closeCursor(cursor);
        }
    }

    private Cursor queryByDeviceId(String deviceId) {
        return query(DEVICE_ID_WHERE, new String[]{deviceId}, null, null);
    }

    private Cursor queryOrdered(String orderBy, String limit) {
        return query(null, null, orderBy, limit);
    }

    private Cursor query(String where, String[] whereArgs, String orderBy, String limit) {
        return MigrateDecisionDBManager.query(TABLE_NAME, null, where, whereArgs, null, null, orderBy, limit);
    }

    private int updateByDeviceId(String deviceId, ContentValues values) {
        return MigrateDecisionDBManager.update(TABLE_NAME, values, DEVICE_ID_WHERE, new String[]{deviceId});
    }

    public long deleteByDeviceId(String deviceId) {
        return deleteWhere(DEVICE_ID_WHERE, new String[]{deviceId});
    }

    public long deleteOlderThan(long duration) {
        // Example: with a duration of 86400000 and the clock at 1000000000000, rows whose
        // updateTime is below 999913600000 are deleted.
        long expiredTime = System.currentTimeMillis() - duration;
        return deleteWhere(UPDATE_TIME_COLUMN + " < ?", new String[]{String.valueOf(expiredTime)});
    }

    public long insertOrUpdateMfuDevice(String deviceId) {
        // An empty or null id returns -1 and leaves the table untouched.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.warn(TAG, "insertOrUpdateMfuDevice get invalid deviceId");
            return -1;
        }
        Logger.debug(TAG, "insertOrUpdateMfuDevice deviceId = %s.", CommonUtil.anonymous(deviceId));
        int count = queryCount(deviceId);
        Logger.debug(TAG, "get device count = %d.", count);
        // Example: a stored count of 3 leads to an update with 4, while a missing row reads as 0
        // and leads to an insert with 1. The result is the updated row count on the update path
        // and the insert result otherwise.
        int newCount = count + 1;
        if (newCount > 1) {
            return updateByDeviceId(deviceId, buildContentValues(deviceId, newCount));
        }
        return insert(buildContentValues(deviceId, newCount));
    }

    public Optional<List<UserAction>> listByUpdateTimeAsc() {
        Cursor cursor = queryOrdered(UPDATE_TIME_COLUMN +" ASC",null);
        return parseUserActions(cursor);
    }

    public Optional<List<UserAction>> listByCountDesc() {
        // Equal counts fall back to ascending deviceId, so rows with the same count keep the same
        // order from one call to the next.
        Cursor cursor = queryOrdered(COUNT_COLUMN + " DESC, " + DEVICE_ID_COLUMN + " ASC", null);
        return parseUserActions(cursor);
    }

    public Optional<List<UserAction>> listByUpdateTimeDesc() {
        Cursor cursor = queryOrdered(UPDATE_TIME_COLUMN + " DESC", null);
        return parseUserActions(cursor);
    }
}
