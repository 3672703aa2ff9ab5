/*
 * Routes insert, bulk insert, query, update and delete calls for a named table to a CommonDB
 * chosen per call by getDbByTable. When CommonDBUtils reports the decision database present, every
 * table goes to the CommonDBManager singleton. Otherwise three table names map to component caches
 * fetched through ComponentAware. An unknown table gives an empty Optional, so the write methods
 * return -1 and query returns null.
 */
package com.huawei.decision.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.ComponentAware;

import java.util.Optional;

/**
 * decisionDB的管理类
 *
 */
public class MigrateDecisionDBManager {
    /**
     * Private so the class is used only through its static methods.
     */
    private MigrateDecisionDBManager() {
    }

    /**
     * 批量插入，找不到对应DB时返回-1
     */
    public static long bulkInsert(String tableName, ContentValues[] values) {
        return getDbByTable(tableName).map(value -> value.bulkInsert(tableName, values)).orElse(-1L);
    }

    public static int delete(String tableName, String whereClause, String[] whereArgs) {
        return getDbByTable(tableName).map(value -> value.delete(tableName, whereClause, whereArgs)).orElse(-1);
    }

    /**
     * The presence check runs before the switch, so once the decision database exists the table
     * name is never checked. A name outside the switch, such as "Other", then still reaches
     * CommonDBManager instead of giving an empty result.
     */
    static Optional<CommonDB> getDbByTable(String tableName) {
        if (CommonDBUtils.isDecisionDbPresent()) {
            return Optional.of(CommonDBManager.getInstance());
        }
        switch (tableName) {
            case "UserAction":
                return Optional.of(ComponentAware.getComponent(DsUserActionCache.class));
            case "FactData":
                return Optional.of(ComponentAware.getComponent(DsFactDataCache.class));
            case "HiplaySelectFeedback":
                return Optional.of(ComponentAware.getComponent(DsHiplaySelectFeedbackCache.class));
            default:
                Logger.warn("MigrateDecisionDBManager", "operate wrong table " + tableName);
                return Optional.empty();
        }
    }

    public static long insert(String tableName, ContentValues value) {
        return getDbByTable(tableName).map(database -> database.insert(tableName, value)).orElse(-1L);
    }

    public static Cursor query(String tableName, String[] columns, String whereClause, String[] whereArgs,
                               String groupBy, String having, String orderBy, String limit) {
        return getDbByTable(tableName).map(db -> db.query(tableName, columns, whereClause, whereArgs,
                groupBy, having, orderBy, limit)).orElse(null);
    }
    public static int update(String tableName, ContentValues value, String whereClause, String[] whereArgs) {
        return getDbByTable(tableName).map(db -> db.update(tableName, value, whereClause, whereArgs)).orElse(-1);
    }
}
