package com.huawei.intelligence.hibrain.devicedb;

import java.util.Map;

import lombok.NonNull;

/**
 * Storage API the modules use, kept apart from the SQLite layer underneath.
 */
public interface Database {
    /**
     * 如果表不存在，则使用schema中的定义来创建表。
     *
     * @param schema 表定义。
     */
    void createTableIfAbsent(Schema schema);

    /**
     * 从数据库中删除符合条件的行。
     *
     * @param table       表名
     * @param whereClause 要执行的删除的where子句
     * @param whereArgs   whereClause参数的参数列表
     * @return 删除的条目数量
     */
    long delete(String table, String whereClause, String[] whereArgs);

    /**
     * 删除指定表中的所有行
     *
     * @param table 表名
     */
    void deleteAllFrom(String table);

    /**
     * 执行一个SQL语句，该语句并不直接返回结果，比如CREATE TABLE, UPDATE, DROP等
     *
     * @param sql 要执行的sql语句
     */
    void execSql(@NonNull String sql);

    /**
     * 执行Sql
     *
     * @param sql      sql语句，不能返回任意数据。
     * @param bindArgs bindargs.
     */
    void execSql(@NonNull String sql, Object[] bindArgs);

    /**
     * 向数据库的指定表中插入一行数据。
     *
     * @param table  要插入的表名
     * @param values 要插入的值，列名为key，列的值为value
     * @return 新插入的行的row ID
     */
    long insert(@NonNull String table, @NonNull ColumnValues values);

    /**
     * 更新或插入数据，相当于Upsert操作。
     *
     * @param table       要操作的表名
     * @param values      要更新的值
     * @param whereClause 查询要更新的记录的WHERE语句
     * @param whereArgs   whereClause中参数的值
     */
    void insertOrUpdate(String table, ColumnValues values, String whereClause, String[] whereArgs);

    /**
     * 检查table指定的表是否存在。
     *
     * @param table 表名
     * @return true表示表存在，false表示表不存在
     */
    boolean isTableExisted(String table);

    /**
     * 创建一组用于表的column-values数据
     *
     * @return A new instance of ColumnValues.
     */
    ColumnValues newColumnValues();

    /**
     * 查询数据库，并将结果映射成T类型的Map对象。
     *
     * @param sql           查询语句
     * @param selectionArgs sql语句中的参数值列表
     * @param rowMapper     查询结果映射器
     * @param <T>           映射目标的类型
     * @return 从数据库中查询出的数据，key由rowMapper决定。
     */
    <T> Map<String, T> rowQuery(@NonNull String sql, String[] selectionArgs, @NonNull RowMapper<T> rowMapper);

    /**
     * Runs the runnable as one transaction, so an exception is meant to roll back all of its
     * writes.
     */
    void runWithinTransaction(@NonNull Runnable runnable);

    /**
     * whereArgs fill the ? placeholders of whereClause in order; the result is the number of rows
     * changed.
     */
    long update(String table, ColumnValues values, String whereClause, String[] whereArgs);
}
