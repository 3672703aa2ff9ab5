/*
 * Contract for table-level access: delete, upsert, select and a transactional batch, all reporting
 * failure as IntelliRecomDatabaseManager's runtime exception type.
 */
package com.huawei.common.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.function.Supplier;

/**
 * Table access for the estimator's repositories.
 */
public interface IDatabaseManager {
    /**
     * Returns the number of rows removed.
     */
    int delete(String table, String whereClause, String[] whereArgs) throws IntelligenceRuntimeException;

    /**
     * Updates the rows that match the condition, or inserts the values when none does.
     */
    void insertOrUpdate(String table, ContentValues values, String whereClause, String[] whereArgs)
        throws IntelligenceRuntimeException;

    /**
     * Returns an open Cursor that the caller must close.
     */
    Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
        String having, String orderBy, String limit) throws IntelligenceRuntimeException;

    /**
     * Runs the batch in one transaction, which is committed only when the batch returns without throwing.
     */
    <T> T transactionBatch(Supplier<T> batch) throws IntelligenceRuntimeException;
}
