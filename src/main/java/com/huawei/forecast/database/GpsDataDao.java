/*
 * Stores and reads rows of the gps_data table through the shared CommonDbManager instance, using
 * only static methods. GpsData is the row model: toContentValues turns it into a timestamp, a
 * sceneName and a JSON text form of the location array for insert or bulkInsert. When rows are
 * read back, setLocationFromJson parses that text again. Each delete and lookup is filtered by one
 * sceneName, and failures show up only as logs, empty lists or the -1 timestamp.
 */
package com.huawei.forecast.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.gson.reflect.TypeToken;
import com.huawei.common.util.CloseUtil;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 *  database related operation
 */
public class GpsDataDao {
    private static final String logTag = "GpsDataDao";
    private static final String TABLE_NAME = "gps_data";
    /**
     * Caps queryGpsData at the 1000 oldest rows in the requested window.
     */
    private static final String QUERY_LIMIT = "1000";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    /**
     * Returned by getFirstRecordTimestamp when the scene has no rows or the read fails.
     */
    private static final long INVALID_TIMESTAMP = -1L;

    private GpsDataDao() {
    }

    /**
     * One gps_data row without its id. The location is kept as a double array in memory and as
     * JSON text in the table.
     */
    public static class GpsData {
        private long timestamp;
        private String sceneName;
        private double[] location;

        public double[] getLocation() {
            return location;
        }

        public String getSceneName() {
            return sceneName;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Parses the stored text into a double array through a Gson TypeToken, so the column must
         * hold a JSON array of numbers.
         */
        public void setLocationFromJson(String locationJson) {
            location = (double[]) JsonUtil.json2Bean(locationJson, new TypeToken<double[]>() {
            }.getType());
        }

        public void setLocation(double[] location) {
            this.location = location;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public GpsData(long timestamp, String sceneName, double[] location) {
            this.timestamp = timestamp;
            this.sceneName = sceneName;
            this.location = location;
        }

        /**
         * Used only by queryGpsData, which fills timestamp and location and leaves sceneName null.
         */
        private GpsData() {
        }

        /**
         * id is left out so SQLite assigns the AUTOINCREMENT key; sceneName is a NOT NULL column,
         * so a null sceneName breaks that column's constraint for the row.
         */
        ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put("timestamp", timestamp);
            contentValues.put("sceneName", sceneName);
            contentValues.put("location", JsonUtil.bean2Json(location));
            return contentValues;
        }
    }

    /**
     * Store the user's gps data
     *
     * @param gpsDataList gps data
     */
    public static void saveGpsDataList(List<GpsData> gpsDataList) {
        // Null or empty lists are ignored. Otherwise every row goes to bulkInsert in one
        // transaction, and its count or -1 is not returned to the caller.
        if ((gpsDataList != null) && !gpsDataList.isEmpty()) {
            int datas = gpsDataList.size();
            ContentValues[] contentValuesList = new ContentValues[datas];
            for (int gpsDataListIndex = 0; gpsDataListIndex < datas; gpsDataListIndex++) {
                contentValuesList[gpsDataListIndex] = gpsDataList.get(gpsDataListIndex).toContentValues();
            }
            CommonDbManager.getInstance().bulkInsert(TABLE_NAME, contentValuesList);
        }
    }

    /**
     * Delete the gps data before the specified time
     *
     * @param time      Designated time
     * @param sceneName Designated sceneName
     */
    public static void deleteGpsDataBeforeTime(long time, String sceneName) {
        // The strict < keeps rows stamped exactly at time. The time is bound as text, and SQLite's
        // numeric affinity on the INTEGER column makes the comparison numeric.
        String whereClause = "sceneName = ? and " + COLUMN_TIMESTAMP + " < ?";
        String[] whereArgs = new String[]{sceneName, time + ""};
        try {
            CommonDbManager.getInstance().delete(TABLE_NAME, whereClause, whereArgs);
        } catch (SQLiteException exp) {
            Logger.error(logTag, "deleteGpsData by time and name get SQLiteException.");
        }
    }

    /**
     * Delete the gps data of the specified scene name
     *
     * @param sceneName Designated sceneName
     */
    public static void deleteGpsDataByName(String sceneName) {
        // Removes every row of the scene whatever its timestamp; zero matches is not an error.
        String whereClause = "sceneName = ?";
        String[] whereArgs = new String[]{sceneName};
        try {
            CommonDbManager.getInstance().delete(TABLE_NAME, whereClause, whereArgs);
        } catch (SQLiteException exp) {
            Logger.error(logTag, "deleteGpsData by name get SQLiteException.");
        }
    }

    /**
     * Get the timestamp :Scene of the earliest recorded gps data
     *
     * @param sceneName Designated sceneName
     * @return First timestamp
     */
    public static long getFirstRecordTimestamp(String sceneName) {
        String whereClause = "sceneName = ?";
        String[] whereArgs = new String[]{sceneName};
        Cursor cursor = null;
        long location = INVALID_TIMESTAMP;
        try {
            // Ascending order with limit 1 yields the earliest timestamp, so the loop body runs at
            // most once. A null cursor, no rows or an SQLiteException all leave -1.
            cursor = CommonDbManager.getInstance().query(TABLE_NAME, new String[]{"timestamp"}, whereClause, whereArgs,
                    null, null, "timestamp asc", "1");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    location = cursor.getLong(0);
                }
            }
        } catch (SQLiteException exp) {
            Logger.error(logTag, "getFirstRecordTimestamp get SQLiteException.");
        } finally {
            CloseUtil.closeCursor(cursor);
        }
        return location;
    }

    /**
     * Store the user's certain gps data
     *
     * @param gpsData a certain gps data
     */
    public static void insertGpsData(GpsData gpsData) {
        if (gpsData != null) {
            // Null input is skipped; the row id returned by insert is not passed on.
            CommonDbManager.getInstance().insert(TABLE_NAME, gpsData.toContentValues());
        }
    }

    /**
     * Query the user's gps data from logmin to logmax and in specified scene name
     *
     * @param logmin    Lower limit of time range
     * @param logmax    Upper limit of time range
     * @param sceneName Designated sceneName
     * @return A list of gps data
     */
    public static List<GpsData> queryGpsData(long logmin, long logmax, String sceneName) {
        // Half-open range: with logmin 100 and logmax 200, a row at 100 is excluded and one at 200
        // included, so consecutive windows that share a bound never return a row twice.
        String selection = COLUMN_TIMESTAMP + " > ? and " + COLUMN_TIMESTAMP + " <= ? and sceneName = ?";
        String[] selectArgs = {String.valueOf(logmin), String.valueOf(logmax), sceneName};
        String orderBy = "timestamp ASC";
        Cursor cursor = null;
        List<GpsData> gpsDataList = new ArrayList<>();
        try {
            // Rows come back oldest first, at most 1000 of them. An error yields an empty or
            // partly filled list rather than null.
            cursor = CommonDbManager.getInstance().query(TABLE_NAME, new String[]{"timestamp", "location"}, selection,
                    selectArgs, null, null, orderBy, QUERY_LIMIT);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GpsData gpsData = new GpsData();
                    gpsData.setTimestamp(cursor.getLong(0));
                    gpsData.setLocationFromJson(cursor.getString(1));
                    gpsDataList.add(gpsData);
                }
            }
        } catch (SQLiteException exp) {
            Logger.error(logTag, "query get SQLiteException.");
        } finally {
            CloseUtil.closeCursor(cursor);
        }
        return gpsDataList;
    }
}
