/*
 * Table-level database operations, each taking a table name plus ContentValues or selection
 * arguments. CommonDBManager implements it over one shared writable database, returning -1 for
 * failed writes and null for a failed query.
 */
package com.huawei.decision.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * insertNotSupported is a separate entry point from insert; in CommonDBManager it writes nothing
 * and always returns -1.
 */
public interface CommonDB {
    /**
     * [1次插入多条数据方法]
     *
     * @param tableName [表名]
     * @param values    [数据]，不能为空，若为空直接返回
     * @return 插入的条数
     */
    long bulkInsert(String tableName, ContentValues[] values);

    /**
     * [受限的插入单条数据方法]
     *
     * @param tableName [表名]
     * @param contentValues [数据]，不能为空，若为空直接返回
     * @return [操作的行号]
     */
    long insertNotSupported(String tableName, ContentValues contentValues);

    /**
     * [删除数据方法]
     *
     * @param tableName   [表名]
     * @param selection   [删除语句]
     * @param selectionArgs [删除条件，和删除语句对应]
     * @return [操作的行号]
     */
    int delete(String tableName, String selection, String[] selectionArgs);

    /**
     * [插入单条数据方法]
     *
     * @param tableName [表名]
     * @param values    [数据]
     * @return [插入的行号]
     */
    long insert(String tableName, ContentValues values);

    /**
     * [查询数据方法]
     *
     * @return [查询结果游标]
     */
    Cursor query(String table, String[] columns, String selection,
                 String[] selectionArgs, String groupBy, String having,
                 String orderBy, String limit);

    /**
     * [更新数据方法]
     *
     * @param tableName [表名]
     * @param values    [更新参数]
     * @param selection [更新语句]
     * @param selectionArgs [更新语句]
     * @return [操作的行号]
     */
    int update(String tableName, ContentValues values, String selection,
               String[] selectionArgs);
}
