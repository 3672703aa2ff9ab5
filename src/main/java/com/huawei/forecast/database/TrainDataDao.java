/*
 * Stores, deletes and reads rows of the train_data table through the shared CommonDbManager
 * instance, using only static methods. TrainData mirrors one row. toContentValues and
 * toContentValuesArray turn objects into the values that insert and bulkInsert write, leaving the
 * id to SQLite. Reads and deletes are filtered by sceneName, and some also by timestamp. Results
 * come back as counts, row ids, -1 or a possibly empty list, and a caught SQLiteException is only
 * logged.
 */
package com.huawei.forecast.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import com.huawei.common.util.CloseUtil;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *  database related operation
 */
public class TrainDataDao {
    private static final String logTag = "TrainDataDao";
    private static final String TABLE_NAME = "train_data";
    /**
     * Caps queryTrainData at 1000 rows.
     */
    private static final String QUERY_LIMIT = "1000";
    private static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * Timestamp returned by getFirstRecordTimestamp when nothing is found or the read fails.
     */
    private static final long INVALID_ID = -1;
    /**
     * Returned by saveTrainDataList for a null or empty list, in place of calling bulkInsert.
     */
    private static final int EMPTY_RESULT = 1;
    /**
     * Returned by insertTrainData for null input, the same value insert itself uses for failure.
     */
    private static final long INVALID_ROW_ID = -1;

    /**
     * One train_data row. The constructor with arguments is for writing; the empty one is for rows
     * filled field by field from a cursor.
     */
    public static class TrainData {
        private int id;
        private long timestamp;
        private String sceneName;
        private String feature;
        private int label;

        public String getFeature() {
            return feature;
        }

        public int getId() {
            return id;
        }

        public int getLabel() {
            return label;
        }

        public String getSceneName() {
            return sceneName;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setFeature(String feature) {
            this.feature = feature;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLabel(int label) {
            this.label = label;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Convert to contentvalue for storage in database
         *
         * @return return contentvalue
         */
        public ContentValues toContentValues() {
            // id is omitted so the AUTOINCREMENT key is assigned on insert. The stored label is
            // always the int field, so a row written here never has a null label.
            ContentValues contentValues = new ContentValues();
            contentValues.put("timestamp", timestamp);
            contentValues.put("sceneName", sceneName);
            contentValues.put("feature", feature);
            contentValues.put("label", label);
            return contentValues;
        }

        public TrainData(long timestamp, @NonNull String sceneName, @NonNull String feature, int label) {
            this.timestamp = timestamp;
            this.sceneName = sceneName;
            this.feature = feature;
            this.label = label;
        }

        public TrainData() {
        }
    }

    private TrainDataDao() {
    }

    /**
     * Store multiple training sets
     *
     * @param trainDataList Multiple training sets
     * @return result
     */
    public static int saveTrainDataList(List<TrainData> trainDataList) {
        // A non-empty list goes to bulkInsert as one transaction, which returns the number of rows
        // inserted or -1 on failure; for example four objects with one rejected row give 3.
        if ((trainDataList != null) && (trainDataList.size() > 0)) {
            return CommonDbManager.getInstance().bulkInsert(TABLE_NAME, toContentValuesArray(trainDataList));
        }
        return EMPTY_RESULT;
    }

    /**
     * Deleting training sets before a specific time
     *
     * @param time      Time
     * @param sceneName Designated sceneName
     */
    public static void deleteTrainDataBeforeTime(long time, @NonNull String sceneName) {
        // Rows stamped exactly at time stay, because the comparison is strict; the text-bound time
        // is compared numerically through the column's INTEGER affinity.
        String whereClause = "sceneName = ? and " + COLUMN_TIMESTAMP + " < ?";
        String[] whereArgs = new String[]{sceneName, time + ""};
        try {
            CommonDbManager.getInstance().delete(TABLE_NAME, whereClause, whereArgs);
        } catch (SQLiteException exp) {
            Logger.error(logTag, "deleteTrainData by time and name get SQLiteException.");
        }
    }

    /**
     * Deleting training sets base on a sceneName
     *
     * @param sceneName sceneName
     */
    public static void deleteTrainDataByName(@NonNull String sceneName) {
        // Removes all rows of the scene whatever their timestamp; zero matches is not an error.
        String whereClause = "sceneName = ?";
        String[] whereArgs = new String[]{sceneName};
        try {
            CommonDbManager.getInstance().delete(TABLE_NAME, whereClause, whereArgs);
        } catch (SQLiteException exp) {
            Logger.error(logTag, "deleteTrainData by name get SQLiteException.");
        }
    }

    /**
     * Get the timestamp of the training set receiving first feedback
     *
     * @param sceneName sceneName
     * @return timestamp
     */
    public static long getFirstRecordTimestamp(@NonNull String sceneName) {
        String whereClause = "sceneName = ?";
        String[] whereArgs = new String[]{sceneName};
        Cursor cursor = null;
        long location = INVALID_ID;
        try {
            // Ascending order with limit 1 returns the earliest timestamp, so the loop reads at
            // most one row. An empty scene, a null cursor or an SQLiteException leaves -1.
            cursor = CommonDbManager.getInstance().query(TABLE_NAME, new String[]{"timestamp"}, whereClause, whereArgs,
                    null, null, "timestamp asc", "1");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    location = cursor.getLong(0);
                }
            }
        } catch (SQLiteException exp) {
            Logger.error(logTag, "getFirstRecordTimestamp get SQLiteException and fail.");
        } finally {
            CloseUtil.closeCursor(cursor);
        }
        return location;
    }

    /**
     * Store one training set
     *
     * @param trainData one training set
     * @return row id
     */
    public static long insertTrainData(TrainData trainData) {
        if (trainData != null) {
            // Returns the new row id, or -1 when the transaction could not start, the row was
            // rejected or an SQLException was caught.
            return CommonDbManager.getInstance().insert(TABLE_NAME, trainData.toContentValues());
        }
        return INVALID_ROW_ID;
    }

    /**
     * Query training set
     *
     * @param logmin    min time
     * @param logmax    max time
     * @param sceneName sceneName
     * @return trainData
     */
    public static List<TrainData> queryTrainData(long logmin, long logmax, @NonNull String sceneName) {
        List<TrainData> trainDataList = new ArrayList<>();
        // Half-open window: logmin 100 and logmax 200 take rows stamped 101 to 200, so adjoining
        // windows don't overlap.
        String selection = (COLUMN_TIMESTAMP + " > ? and ") + (COLUMN_TIMESTAMP + " <= ? and sceneName = ?");
        String[] selectArgs = {String.valueOf(logmin), String.valueOf(logmax), sceneName};
        String orderBy = "timestamp ASC";
        Cursor cursor = null;
        try {
            // Only timestamp, label and feature are read and at most 1000 rows come back oldest first; id
            // and sceneName stay unset on the returned objects.
            cursor = CommonDbManager.getInstance().query(TABLE_NAME, new String[]{"timestamp", "label", "feature"},
                    selection, selectArgs, null, null, orderBy, QUERY_LIMIT);
            // A null cursor or an exception mid-read returns the rows collected so far, possibly
            // none, but never null.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TrainData trainData = new TrainData();
                    trainData.setTimestamp(cursor.getLong(0));
                    trainData.setLabel(cursor.getInt(1));
                    trainData.setFeature(cursor.getString(2));
                    trainDataList.add(trainData);
                }
            }
        } catch (SQLiteException exp) {
            Logger.error(logTag, "queryTrainData get SQLiteException.");
        } finally {
            CloseUtil.closeCursor(cursor);
        }
        return trainDataList;
    }

    /**
     * Keeps list order, so element i of the array holds the values of the i-th list element. The
     * list must be non-null, which saveTrainDataList checks before calling.
     */
    private static ContentValues[] toContentValuesArray(List<TrainData> trainDataList) {
        int trainDatas = trainDataList.size();
        ContentValues[] contentValuesList = new ContentValues[trainDatas];
        for (int trainDataIndex = 0; trainDataIndex < trainDatas; trainDataIndex++) {
            contentValuesList[trainDataIndex] = trainDataList.get(trainDataIndex).toContentValues();
        }
        return contentValuesList;
    }
}
