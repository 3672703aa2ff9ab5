/*
 * Implements the AndroidDatabase operations by sending each one through a ContentResolver to a
 * content provider. The provider's uri prefix is set by setUriPrefix, for example from a
 * subclass's doInit. doInit must run before any operation, because every operation uses the
 * resolver it fetches. Each operation builds a uri from the prefix, sometimes followed by a table
 * name, and checks it with ContentProviderUtil.isFromLegalProvider. It then calls query, insert,
 * update or delete, or a named call with a Bundle of arguments. Queries arrive as SQL text and
 * splitSqlParts breaks them into columns, table and selection, and failures are logged and
 * returned as -1, false, an empty map, a null cursor or nothing.
 */
package com.huawei.atom.decisionflow.operatedb;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.AndroidDatabase;
import com.huawei.intelligence.hibrain.devicedb.AndroidRowValues;
import com.huawei.intelligence.hibrain.devicedb.ColumnValues;
import com.huawei.intelligence.hibrain.devicedb.RowMapper;
import com.huawei.intelligence.hibrain.devicedb.Schema;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recsys.HwRecSysApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.NonNull;

/**
 * 通过ContentProvider实现对数据库的增删改查等操作。
 */
public class OperateDatabase extends AndroidDatabase {
    private static final String TAG = "OperateDatabase";

    /**
     * Split delimiters for queries. Each set matches its keywords in one case only, so a keyword
     * written in the other case stays inside the neighbouring part.
     */
    private static final String UPPER_SQL_KEYWORDS = "SELECT|FROM|WHERE";

    private static final String LOWER_SQL_KEYWORDS = "select|from|where";

    private static final String ALL_COLUMNS = "*";

    /**
     * An ORDER or LIMIT in all upper or all lower case, anywhere in the statement, makes
     * splitSqlParts reject it, even inside a name or a value.
     */
    private static final String INVALID_SQL_PATTERN = ".*ORDER.*|.*LIMIT.*|.*order.*|.*limit.*";

    /**
     * Picks the splitter. The uppercase check runs first, so a statement with any uppercase
     * keyword is split only on uppercase keywords.
     */
    private static final String UPPER_SQL_CLAUSE_PATTERN = ".*SELECT.*|.*FROM.*|.*WHERE.*";

    private static final String LOWER_SQL_CLAUSE_PATTERN = ".*select.*|.*from.*|.*where.*";

    /**
     * Decides whether the fourth split part is read as a selection.
     */
    private static final String WHERE_CLAUSE_PATTERN = ".*WHERE.*|.*where.*";

    /**
     * Matches each letter in either case, so delete strips where, WHERE or any mixed-case form.
     */
    private static final String WHERE_KEYWORD_REGEX = "[Ww][Hh][Ee][Rr][Ee]";

    /**
     * Set in doInit and null until then.
     */
    private ContentResolver resolver;

    /**
     * Base of every uri. Table names are appended with no separator added, so the prefix needs its
     * own trailing separator.
     */
    private String uriPrefix;

    /**
     * Both superclass arguments are null. The resolver and the uri prefix come later, through
     * doInit and setUriPrefix.
     */
    public OperateDatabase() {
        super(null, null);
    }

    /**
     * 获取ContentResolver
     */
    @Override
    protected void doInit() {
        Logger.debug(TAG, "doInit");
        // Every operation below goes through this resolver, so doInit has to run before any of
        // them.
        resolver = HwRecSysApp.getInstance().getContentResolver();
    }

    /**
     * 如果SQL不合法，返回空数组，不打印SQL细节；合法返回分割后的数组
     *
     * @param sql SQL语句
     * @return 分割后的数组
     */
    private String[] splitSqlParts(String sql) {
        // Example: "SELECT a,b FROM t WHERE x=?" splits into "", " a,b ", " t ", " x=?". The
        // leading empty part comes from the match at index 0, so callers read columns at 1, table
        // at 2 and selection at 3, and a statement without WHERE gives three parts.
        // Pattern.matches must cover the whole string and the dot does not cross line breaks, so a
        // statement spread over several lines reaches the last else and returns an empty array.
        String[] sqlParts;
        if (Pattern.matches(INVALID_SQL_PATTERN, sql)) {
            Logger.error(TAG, "invalid sql");
            sqlParts = new String[]{};
        } else if (Pattern.matches(UPPER_SQL_CLAUSE_PATTERN, sql)) {
            sqlParts = sql.split(UPPER_SQL_KEYWORDS);
        } else if (Pattern.matches(LOWER_SQL_CLAUSE_PATTERN, sql)) {
            sqlParts = sql.split(LOWER_SQL_KEYWORDS);
        } else {
            Logger.error(TAG, "invalid sql");
            sqlParts = new String[]{};
        }
        return sqlParts;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private Optional<Cursor> emptyCursor() {
        // Always empty, so each orElse(null) in tryQuery returns null.
        return Optional.empty();
    }

    private ContentValues contentOf(ColumnValues columnValues) {
        // ContentValues can only be taken from the Android implementation. Any other ColumnValues
        // type fails this assertion.
        Assert.assertTrue(columnValues instanceof AndroidColumnValues, "The column values must be Android");
        return ((AndroidColumnValues) columnValues).getValues();
    }

    /**
     * 遍历cursor的每行，使用rowMapper将每行数据映射为T对象，并存到Map<String, T>结构中。
     *
     * @param cursor    待遍历的cursor
     * @param rowMapper 用于映射的辅助类
     * @param <T>       待映射的类型
     * @return Map<String, T>结构
     */
    private <T> Map<String, T> mapRowsWith(Cursor cursor, RowMapper<T> rowMapper) {
        // rowMapper.init receives the row wrapper before the first moveToNext. Each mapRow call
        // then reads the current row through that same wrapper and writes into results.
        Map<String, T> results = new HashMap<String, T>();
        try {
            AndroidRowValues rowValues = new AndroidRowValues(cursor);
            rowMapper.init(rowValues);

            while (cursor.moveToNext()) {
                rowMapper.mapRow(rowValues, results);
            }
        } catch (IntelligenceRuntimeException e) {
            // A mapping failure stops the loop, but the rows mapped before it are still returned.
            Logger.error(TAG, "mapRowsWith Error !");
        } finally {
            // The cursor is closed on every path, so rowQuery callers never hold it.
            cursor.close();
        }
        return results;
    }

    protected void setUriPrefix(String uriPath) {
        // An empty path resets the prefix to null instead of keeping an earlier value.
        if (TextUtils.isEmpty(uriPath)) {
            Logger.warn(TAG, "uriPath is invalid!");
            uriPrefix = null;
        } else {
            this.uriPrefix = uriPath;
        }
    }

    @Override
    public void createTableIfAbsent(Schema schema) {
        String tableName = schema.getTableName();
        String sql = schema.asSql();
        // Table creation, execSql and isPresent use the bare prefix and pass any table name inside
        // the Bundle.
        Uri uri = Uri.parse(this.uriPrefix);
        // The same provider check guards every operation. When it fails, nothing is sent to the
        // resolver.
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "createTableIfAbsent uri is illegal !");
            return;
        }
        try {
            Bundle connectBundle = new Bundle();
            connectBundle.putString("call_table", tableName);
            connectBundle.putString("call_as_sql", sql);
            // The returned Bundle is ignored, so this method gives no sign of whether the table
            // was created.
            resolver.call(uri, "createTableIfAbsent", null, connectBundle);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider createTableIfAbsent Error!");
        }
    }

    @Override
    public long delete(String tableName, String whereClause, String[] whereArgs) throws IntelligenceRuntimeException {
        // Returns -1 for an illegal uri or any exception. Otherwise it returns the row count from
        // the provider.
        Uri uri = Uri.parse(this.uriPrefix + tableName);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "delete uri is illegal !");
            return -1;
        }
        int result;
        try {
            // Strips the keyword, so "WHERE id=?" becomes "id=?". It is removed wherever it
            // appears, even inside names, and a null whereClause throws here and comes back as -1.
            String where = whereClause.replaceAll(WHERE_KEYWORD_REGEX, "").trim();
            result = resolver.delete(uri, where, whereArgs);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider delete Error!");
            return -1;
        }
        return result;
    }

    @Override
    public void deleteAllFrom(String tableName) throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(this.uriPrefix + tableName);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "deleteAllFrom uri is illegal !");
            return;
        }
        try {
            Bundle connectBundle = new Bundle();
            connectBundle.putString("call_table", tableName);
            // Only the table name goes to the provider's deleteAllFrom call. No selection is used.
            resolver.call(uri, "deleteAllFrom", null, connectBundle);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider deleteAllFrom Error!");
        }
    }

    @Override
    public void execSql(String sql) throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(this.uriPrefix);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "execSql uri is illegal !");
            return;
        }
        // Errors are only logged, so callers get no signal that the statement failed.
        try {
            Bundle connectBundle = new Bundle();
            connectBundle.putString("call_as_sql", sql);
            resolver.call(uri, "execSql", null, connectBundle);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider execSql Error!");
        }
    }

    @Override
    public long insert(@NonNull String tableName, @NonNull ColumnValues columnValues) {
        // lombok.NonNull already throws on null arguments. This check covers an empty table name
        // and returns -1.
        if (TextUtils.isEmpty(tableName)) {
            Logger.error(TAG, "insert tableName and columnValues can not be null!");
            return -1;
        }
        Uri uri = Uri.parse(this.uriPrefix + tableName);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "insert uri is illegal !");
            return -1;
        }
        try {
            // contentOf runs inside the try, so an exception from it ends as -1 just like a
            // provider failure.
            ContentValues contentValues = contentOf(columnValues);
            Uri resultUri = resolver.insert(uri, contentValues);
            if (resultUri == null) {
                Logger.error(TAG, "insert result uri is null!");
                return -1;
            } else {
                // The row id is read from the last path segment of the uri the provider returns.
                return ContentUris.parseId(resultUri);
            }
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider insert Error!");
            return -1;
        }
    }

    @Override
    public void insertOrUpdate(String tableName, ColumnValues columnValues, String whereClause, String[] whereArgs)
            throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(this.uriPrefix + tableName);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "insertOrUpdate uri is illegal !");
            return;
        }
        Cursor cursor = null;
        try {
            // A matching row decides the path. If moveToFirst succeeds there is at least one row,
            // so it updates, and a null or empty cursor leads to an insert.
            cursor = resolver.query(uri, null, whereClause, whereArgs, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                resolver.update(uri, contentOf(columnValues), whereClause, whereArgs);
            } else {
                Uri resultUri = resolver.insert(uri, contentOf(columnValues));
                if (resultUri == null) {
                    Logger.error(TAG, "insertOrUpdate result uri is null!");
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider insertOrUpdate Error!");
        } finally {
            // The cursor is closed on every path, including after an exception.
            closeCursor(cursor);
        }
    }

    /**
     * Not an override. It asks the provider by a named call and reads call_result, which defaults
     * to false.
     */
    public boolean isColumnExisted(String tableName, String columnName) {
        Uri uri = Uri.parse(this.uriPrefix + tableName);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "isTableExisted uri is illegal !");
            return false;
        }
        try {
            Bundle connectBundle = new Bundle();
            connectBundle.putString("call_table", tableName);
            connectBundle.putString("call_column", columnName);
            Bundle bundle = resolver.call(uri, "isColumnExisted", null, connectBundle);
            // A null result Bundle throws here and comes back as false.
            return bundle.getBoolean("call_result", false);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider isTableExisted Error!");
            return false;
        }
    }

    @Override
    public boolean isPresent(String asSql, String[] args) throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(this.uriPrefix);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "isPresent uri is illegal !");
            return false;
        }
        try {
            Bundle connectBundle = new Bundle();
            connectBundle.putString("call_as_sql", asSql);
            connectBundle.putStringArray("call_sql_args", args);
            Bundle bundle = resolver.call(uri, "isPresent", null, connectBundle);
            // The result is read from call_is_present, while the table and column checks read
            // call_result.
            return bundle.getBoolean("call_is_present", false);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider isPresent Error!");
            return false;
        }
    }

    @Override
    public boolean isTableExisted(String tableName) throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(this.uriPrefix + tableName);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "isTableExisted uri is illegal !");
            return false;
        }
        try {
            Bundle connectBundle = new Bundle();
            connectBundle.putString("call_table", tableName);
            Bundle bundle = resolver.call(uri, "isTableExisted", null, connectBundle);
            return bundle.getBoolean("call_result", false);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider isTableExisted Error!");
            return false;
        }
    }

    @Override
    public <T> Map<String, T> rowQuery(String sql, String[] sqlArgs, @NonNull RowMapper<T> rowMapper)
            throws IntelligenceRuntimeException {
        String[] sqlParts = splitSqlParts(sql);
        String[] columns;
        String table;
        String selection;
        // Fewer than three parts covers both rejected statements and those missing FROM.
        if (sqlParts.length < 3) {
            Logger.error(TAG, "rowQuery queryParams is invalid !");
            return new HashMap<>(0);
        } else {
            // "*" becomes a null projection, which asks for every column. " a, b " trims to "a, b"
            // and splits into "a" and " b", so entries after the first keep their leading space.
            columns = sqlParts[1].trim().equals(ALL_COLUMNS) ? null : sqlParts[1].trim().split(",");
            table = sqlParts[2].trim();
            // The presence of WHERE is checked against the whole statement, so a "where" that
            // appears only inside a name may not yield a fourth part; selection is then null.
            selection = Pattern.matches(WHERE_CLAUSE_PATTERN, sql) && sqlParts.length > 3 ? sqlParts[3] : null;
        }
        // The table part becomes the uri path, so the provider check applies to that table's uri.
        Uri uri = Uri.parse(this.uriPrefix + table);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "rowQuery uri is illegal !");
            return new HashMap<>(0);
        }
        try {
            // The selection keeps its surrounding spaces and goes to the provider together with
            // sqlArgs. No sort order is passed.
            Cursor cursor = resolver.query(uri, columns, selection, sqlArgs, null);
            // A null cursor, invalid SQL, an illegal uri and exceptions all return an empty map,
            // so callers cannot tell them apart from a query with no rows.
            if (cursor == null) {
                return new HashMap<>(0);
            }
            return mapRowsWith(cursor, rowMapper);
        } catch (Exception e) {
            Logger.error(TAG, "rowQuery no data or something to wrong");
            return new HashMap<>(0);
        }
    }

    /**
     * 不开启事务，直接执行runnable
     *
     * @param runnable 要执行的业务逻辑
     */
    @Override
    public void runWithinTransaction(@NonNull Runnable runnable) throws IntelligenceRuntimeException {
        // An exception from the runnable passes through unchanged. Nothing here undoes operations
        // it finished before failing.
        runnable.run();
    }

    /**
     * tryQuery的返回类型是Cursor，每次调用者都要考虑cursor关闭的问题。
     *
     * @param sql     待执行的SQL语句
     * @param sqlArgs 待执行的SQL语句的占位符参数
     * @return 查询返回的Cursor结果
     */
    @Override
    public Cursor tryQuery(String sql, String[] sqlArgs) {
        String[] sqlParts = splitSqlParts(sql);
        String[] columns;
        String table;
        String selection;
        if (sqlParts.length < 3) {
            Logger.error(TAG, "tryQuery queryParams is invalid !");
            // Parsing matches rowQuery. Unlike rowQuery, every failure path here returns null
            // instead of an empty result.
            return emptyCursor().orElse(null);
        } else {
            columns = sqlParts[1].trim().equals(ALL_COLUMNS) ? null : sqlParts[1].trim().split(",");
            table = sqlParts[2].trim();
            selection = Pattern.matches(WHERE_CLAUSE_PATTERN, sql) && sqlParts.length > 3 ? sqlParts[3] : null;
        }
        Uri uri = Uri.parse(this.uriPrefix + table);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "tryQuery uri is illegal !");
            return emptyCursor().orElse(null);
        }
        try {
            // The caller owns this cursor and must close it. ContentResolver.query may also return
            // null.
            return resolver.query(uri, columns, selection, sqlArgs, null);
        } catch (Exception e) {
            Logger.error(TAG, "tryQuery no data or something to wrong");
            return emptyCursor().orElse(null);
        }
    }

    @Override
    public long update(String tableName, ColumnValues columnValues, String whereClause, String[] whereArgs)
            throws IntelligenceRuntimeException {
        // Returns -1 for an illegal uri or any exception, otherwise the row count from the
        // provider. The where clause is passed as given, whereas delete strips the keyword.
        Uri uri = Uri.parse(this.uriPrefix + tableName);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "update uri is illegal !");
            return -1;
        }
        int result;
        try {
            result = resolver.update(uri, contentOf(columnValues), whereClause, whereArgs);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider update Error!");
            return -1;
        }
        return result;
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) throws IntelligenceRuntimeException {
        Logger.warn(TAG, " execSql: Calling this function on child threads " + "should not pass extra args !");
        // bindArgs are dropped, and only the SQL text is forwarded.
        execSql(sql);
    }
}
