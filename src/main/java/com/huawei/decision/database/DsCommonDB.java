/*
 * Default implementations of CommonDB. Queries go to the AndroidDatabase component and writes go
 * to the Database component, and both are looked up from the component container on every call.
 * Implementers only have to supply insertNotSupported, which the interface redeclares without a
 * body.
 */
package com.huawei.decision.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.AndroidDatabase;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.utils.ComponentAware;

/**
 * decision server使用的数据库顶层接口
 */
public interface DsCommonDB extends CommonDB {
    String TAG = "DsCommonDB";

    @Override
    default Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
        String having, String orderBy, String limit) {
        String sql;
        if (selection != null) {
            sql =
                QueryCondition.builder().selectAllFrom().table(table).where().asSql() + " " + selection + " ORDER BY "
                    + orderBy;
        } else {
            sql = QueryCondition.builder().selectAllFrom().table(table).asSql() + " ORDER BY " + orderBy;
        }

        AndroidDatabase androidDB = Container.getInstance().getComponentByClass(AndroidDatabase.class);
        return androidDB.tryQuery(sql, selectionArgs);
    }

    @Override
    default int delete(String table, String whereClause, String[] whereArgs) {
        // The row count from Database comes back as a long and is narrowed to int for the CommonDB
        // signature.
        long ret = ComponentAware.getComponent(Database.class).delete(table, whereClause, whereArgs);
        return (int) ret;
    }

    @Override
    default long bulkInsert(String table, ContentValues[] values) {
        // A null or empty array gives -1 without touching the database.
        if (values == null || values.length == 0) {
            Logger.warn(TAG, "values is null!!");
            return -1;
        }

        // Rows are inserted one at a time and their individual results are not read, so a return
        // of 0 means the loop completed.
        for (ContentValues engineValues : values) {
            Database database = ComponentAware.getComponent(Database.class);
            database.insert(table, new AndroidColumnValues(engineValues));
        }
        return 0;
    }

    @Override
    default long insert(String table, ContentValues contentValues) {
        if (contentValues == null) {
            Logger.warn(TAG, "insert ContentValues should not be null");
            return -1L;
        }

        Database database = ComponentAware.getComponent(Database.class);
        return database.insert(table, new AndroidColumnValues(contentValues));
    }

    @Override
    default int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        // Null values give -1 without an update; otherwise the long result from Database is
        // narrowed to int.
        if (contentValues == null) {
            Logger.warn(TAG, "update ContentValues should not be null");
            return -1;
        }

        Database database = ComponentAware.getComponent(Database.class);
        return (int) database.update(table, new AndroidColumnValues(contentValues), whereClause, whereArgs);
    }

    @Override
    long insertNotSupported(String table, ContentValues contentValues);
}
