/*
 * Static helpers over the FactData table, all going through MigrateDecisionDBManager. Writes
 * follow an upsert pattern: hasFact looks for a row with the category, and with the id when one is
 * given, then updateFact or insertFact runs. FactDataInfo converts between BaseFact, ContentValues
 * and cursor rows, storing the fact as JSON in data together with an update time, an expiry and a
 * clone flag. The expiry drives clearExpiredFacts, and the needClone flag drives
 * queryFactsWithoutNoNeedClone.
 */
package com.huawei.decision.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.common.util.CloseUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.engine.framework.data.base.BaseFact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FactDataDao {
    /**
     * 该事实不用于clone的标记
     */
    public static final int FLAG_NOT_SET = 0;

    /**
     * 该事实用于clone的标记
     */
    public static final int FLAG_SET = 1;

    private static final String TAG = "FactDataDao";

    /**
     * Cursor column positions used by queryFacts. They assume the order category, id, data,
     * updateTime, expireTime, which is the order the FactData schema declares.
     */
    private static final int CODE_ZERO = 0;

    private static final int CODE_ONE = 1;

    private static final int CODE_TWO = 2;

    private static final int CODE_THREE = 3;

    private static final int CODE_FOUR = 4;

    public static long batchInsert(ContentValues[] values) {
        return MigrateDecisionDBManager.bulkInsert("FactData", values);
    }

    /**
     * An empty category counts as absent without running a query. An empty id matches any row of
     * the category, so the check succeeds when any row of that category exists.
     */
    private static boolean hasFact(String category, String id) {
        if (TextUtils.isEmpty(category)) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = queryFactCursor(category, id);
            if (cursor == null) {
                return false;
            }

            return cursor.moveToFirst();
        } finally {
            CloseUtils.closeCursor(cursor);
        }
    }

    /**
     * 清除过期的全量事实
     */
    public static void clearExpiredFacts() {
        // An expireTime of 0 means the fact never expires, hence the > 0 guard. Example: with a
        // current time of 2000, a row with expireTime 1500 is deleted, while rows with 0 or 2500
        // stay.
        long ret = MigrateDecisionDBManager.delete("FactData",
            "expireTime > 0 AND expireTime < ?",
            new String[]{String.valueOf(System.currentTimeMillis())});

        Logger.debug(TAG, "clear expire data count: %d.", ret);
    }

    public static long deleteFacts(String category, String id) {
        // An empty category returns -1 and deletes nothing; an empty id widens the delete to every
        // row of the category.
        if (TextUtils.isEmpty(category)) {
            return -1;
        }

        if (TextUtils.isEmpty(id)) {
            return MigrateDecisionDBManager.delete("FactData",
                "category = ?", new String[]{category});
        }

        return MigrateDecisionDBManager.delete("FactData",
            "category = ? AND id = ?",
            new String[]{category, id});
    }

    public static long deleteFact(BaseFact fact) {
        if (fact == null) {
            Logger.warn(TAG, "deleteFact: fact is null");
            return -1;
        }
        return deleteFacts(fact.getCategory(), fact.getId());
    }

    private static long insertFact(ContentValues values) {
        return MigrateDecisionDBManager.insert("FactData", values);
    }

    public static long insertOrUpdateValues(ContentValues values) {
        // Null values give -1. Otherwise the row is updated when a match by category and id exists
        // and inserted when none does; an empty category always takes the insert path, because
        // hasFact then returns false.
        if (values != null) {
            String category = values.getAsString("category");
            String id = values.getAsString("id");
            if (hasFact(category, id)) {
                return updateFact(values);
            } else {
                return insertFact(values);
            }
        }

        return -1;
    }

    public static long saveFact(BaseFact fact) {
        // A null fact, or one with an empty category, makes fromFact return null, and both cases
        // end in -1. Otherwise the result is the update or insert result.
        if (fact != null) {
            FactDataInfo factInfo = FactDataInfo.fromFact(fact);
            if (factInfo != null) {
                ContentValues values = factInfo.toContentValues();
                if (hasFact(factInfo.category, factInfo.id)) {
                    return updateFact(values);
                } else {
                    return insertFact(values);
                }
            }
        }
        return -1;
    }

    /**
     * 保存带clone标记的事实
     *
     * @param fact fact
     * @param needClone 是否用于clone的标记
     * @return 插入或更新的结果
     */
    public static long saveFactWithCloneFlag(BaseFact fact, int needClone) {
        if (fact != null) {
            FactDataInfo factInfo = FactDataInfo.fromFact(fact);
            if (factInfo != null) {
                // Set after fromFact, so this argument overrides any needClone value the fact
                // itself carries.
                factInfo.needClone = needClone;
                ContentValues values = factInfo.toContentValues();
                if (hasFact(factInfo.category, factInfo.id)) {
                    return updateFact(values);
                } else {
                    return insertFact(values);
                }
            }
        }
        return -1;
    }

    /**
     * 插入不用于clone的数据
     *
     * @param cv cv
     * @return 插入或更新的结果
     */
    public static long insertOrUpdateFactWithoutNoNeedClone(ContentValues cv) {
        Logger.debug(TAG, "insertOrUpdateFactWithoutNoNeedClone start");
        if (cv != null) {
            String category = cv.getAsString("category");
            String id = cv.getAsString("id");
            // On update, the stored needClone is kept unless cv carries one; only a newly inserted
            // row is forced to FLAG_NOT_SET, and that put also changes the caller's cv.
            if (hasFact(category, id)) {
                return updateFact(cv);
            } else {
                cv.put("needClone", FLAG_NOT_SET);
                return insertFact(cv);
            }
        }

        return -1;
    }

    public static Cursor queryAllFactCursor() {
        // All-null arguments ask for every FactData row with no filter.
        return MigrateDecisionDBManager.query("FactData", null, null, null, null, null,
            null, null);
    }

    private static Cursor queryFactCursor(String category, String id) {
        // An empty id selects every row of the category; otherwise category and id must both
        // match.
        if (TextUtils.isEmpty(id)) {
            return MigrateDecisionDBManager.query("FactData", null,
                "category = ?", new String[]{category}, null, null, null, null);
        } else {
            return MigrateDecisionDBManager.query("FactData", null,
                "category = ? AND id = ?",
                new String[]{category, id}, null, null, null, null);
        }
    }

    public static List<Fact> queryFacts(String category, String id) {
        if (TextUtils.isEmpty(category)) {
            return Collections.emptyList();
        }

        Cursor cursor = null;
        try {
            cursor = queryFactCursor(category, id);

            List<Fact> factDataList = new ArrayList<>();
            // A null cursor gives an empty list, and rows whose data does not turn into a Fact are
            // skipped.
            while (cursor != null && cursor.moveToNext()) {
                FactDataInfo factInfo = new FactDataInfo();
                factInfo.category = cursor.getString(CODE_ZERO);
                factInfo.id = cursor.getString(CODE_ONE);
                factInfo.data = cursor.getString(CODE_TWO);
                factInfo.updateTime = cursor.getLong(CODE_THREE);
                factInfo.expireTime = cursor.getLong(CODE_FOUR);
                // updateTime and expireTime are read into factInfo, but toFact builds the Fact
                // from category and data only.
                Fact fact = factInfo.toFact();
                if (fact != null) {
                    factDataList.add(fact);
                }
            }
            return factDataList;
        } finally {
            CloseUtils.closeCursor(cursor);
        }
    }

    /**
     * 查询不用于clone的事实数据
     *
     * @return cursor
     */
    public static Cursor queryFactsWithoutNoNeedClone() {
        Logger.debug(TAG, "queryWithoutNoNeedClone start");
        // The flag is written into the selection text, so only rows whose needClone is exactly 0
        // come back, and rows flagged 1 are left out.
        return MigrateDecisionDBManager.query("FactData",
            new String[]{"category", "id", "data",
                "updateTime", "expireTime"},
            "needClone = " + FLAG_NOT_SET, null, null, null, null, null);
    }

    /**
     * With an empty id, every row of the category is updated, so one call can overwrite several
     * facts with the same values; the result is the updated row count.
     */
    private static int updateFact(ContentValues values) {
        if (TextUtils.isEmpty(values.getAsString("id"))) {
            return MigrateDecisionDBManager.update("FactData", values,
                "category = ? ",
                new String[]{values.getAsString("category")});
        }
        return MigrateDecisionDBManager.update("FactData", values,
            "category = ? AND id = ?",
            new String[]{values.getAsString("category"),
                values.getAsString("id")});
    }

    /**
     * Row-shaped holder whose fields map one-to-one onto the FactData columns; data holds the
     * fact's JSON.
     */
    static class FactDataInfo {
        private String category;

        private String id;

        private String data;

        private long updateTime;

        private long expireTime;

        private int needClone;

        /**
         * updateTime is always the current time rather than anything from the fact. expireTime and
         * needClone are read from the fact's own fields, with 0 when absent.
         */
        static FactDataInfo fromFact(BaseFact fact) {
            if (fact == null) {
                return null;
            }
            FactDataInfo info = new FactDataInfo();
            info.category = fact.getCategory();
            if (TextUtils.isEmpty(info.category)) {
                return null;
            }

            info.id = fact.getId();
            info.data = fact.toJson();
            info.updateTime = System.currentTimeMillis();
            info.expireTime = fact.getLong("expireTime", 0L);
            info.needClone = fact.getInt("needClone", FLAG_NOT_SET);
            return info;
        }

        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("category", category);
            values.put("id", id);
            values.put("data", data);
            values.put("updateTime", updateTime);
            values.put("expireTime", expireTime);
            values.put("needClone", needClone);
            return values;
        }

        /**
         * Returns null when the category is empty, otherwise whatever Fact.fromJson produces for
         * the stored data.
         */
        Fact toFact() {
            if (TextUtils.isEmpty(category)) {
                return null;
            }

            return Fact.fromJson(data);
        }
    }
}
