/*
 * Records which device was chosen for a scene and sub-scene in the HiplaySelectFeedback table,
 * using static MigrateDecisionDBManager calls, and also reads and prunes those records. insert
 * stamps each row with the current time. queryBySubScene returns the rows for one sub-scene,
 * newest first. clearBeforeDaysOf deletes rows by that stamp. The class holds no state, and reads
 * go through query and then parseCursor, which builds SelectFeedback objects and closes the
 * cursor.
 */
package com.huawei.agent.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.agent.data.SelectFeedback;
import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.database.MigrateDecisionDBManager;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

@DecisionflowImportable
public class HiplaySelectFeedbackDao {
    private static final String TAG = "HiplaySelectFeedbackDao";
    /**
     * Positions in a full-row cursor. query requests every column, so these indices follow the
     * table's column order; the TIMESTAMP index is not read by parseCursor.
     */
    private static final int COLUMN_INDEX_SCENE = 1;
    private static final int COLUMN_INDEX_SUB_SCENE = 2;
    private static final int COLUMN_INDEX_DEVICE_ID = 3;
    private static final int COLUMN_INDEX_DEVICE_TYPE = 4;
    private static final int COLUMN_INDEX_TIMESTAMP = 5;

    private HiplaySelectFeedbackDao() {
    }

    @DecisionflowImportable
    public static int clearBeforeDaysOf(long days) {
        // Cutoff in epoch milliseconds. With days = 7 it is now minus 604,800,000, and only rows
        // stamped strictly before it are deleted.
        long daysExpired = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        int row = MigrateDecisionDBManager.delete("HiplaySelectFeedback", "timestamp < ?",
                new String[] {String.valueOf(daysExpired)});
        Logger.info(TAG, "Delete expired select feedback number : %d", row);
        return row;
    }

    public static boolean insert(SelectFeedback selectFeedback) {
        if (!selectFeedback.isValid()) {
            Logger.warn(TAG, "feedback is invalid");
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("scene", selectFeedback.getScene());
        values.put("subScene", selectFeedback.getSubScene());
        values.put("deviceId", selectFeedback.getDeviceId());
        values.put("deviceType", selectFeedback.getDeviceType());
        // The stored time is the moment of insertion, not a value taken from the feedback object.
        values.put("timestamp", System.currentTimeMillis());
        // A true result only means the feedback passed isValid, since the return of the database
        // insert is not checked here.
        MigrateDecisionDBManager.insert("HiplaySelectFeedback", values);
        return true;
    }

    private static Optional<List<SelectFeedback>> parseCursor(Cursor cursor) {
        try {
            // When CommonUtil.isNullOrEmptyCursor reports the cursor as null or empty, the result
            // is an empty Optional rather than an empty list, and the finally block still runs.
            if (CommonUtil.isNullOrEmptyCursor(cursor)) {
                return Optional.empty();
            }
            List<SelectFeedback> result = new ArrayList<>(1);
            // Each row becomes one SelectFeedback built from the scene, sub-scene, device id and
            // device type columns. The cursor is closed afterwards on every path, so callers must
            // not reuse it.
            while (cursor.moveToNext()) {
                SelectFeedback selectFeedback = SelectFeedback.builder()
                        .scene(cursor.getString(COLUMN_INDEX_SCENE))
                        .subScene(cursor.getString(COLUMN_INDEX_SUB_SCENE))
                        .deviceId(cursor.getString(COLUMN_INDEX_DEVICE_ID))
                        .deviceType(cursor.getString(COLUMN_INDEX_DEVICE_TYPE))
                        .build();
                result.add(selectFeedback);
            }
            return Optional.of(result);
        } finally {
            CloseUtils.closeCursor(cursor);
        }
    }

    /**
     * Passes a null projection, meaning all columns, along with null group-by and having clauses.
     * A null limit returns every match.
     */
    private static Cursor query(String selections, String[] selectionArgs, String orderBy,  String limit) {
        return MigrateDecisionDBManager.query("HiplaySelectFeedback", null, selections,
                selectionArgs, null, null, orderBy, limit);
    }

    public static Optional<List<SelectFeedback>> queryBySubScene(String subScene) {
        // A null or empty sub-scene returns empty without touching the database.
        if (TextUtils.isEmpty(subScene)) {
            return Optional.empty();
        }
        Cursor cursor = query("subScene = ?", new String[] {subScene}, "timestamp DESC", null);
        return parseCursor(cursor);
    }
}
