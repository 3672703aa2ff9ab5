/*
 * Implements the device database operations by forwarding each one to OperatingDatabaseProvider
 * through a ContentResolver instead of opening a database itself. Every public method builds a
 * content URI from the provider authority, usually with the table name as its last path segment,
 * checks it with ContentProviderUtil.isFromLegalProvider, and then issues a resolver insert,
 * update, delete, query or call. Operations with no resolver counterpart go through call with a
 * method name and their arguments in a Bundle, and the answer comes back in that same Bundle under
 * shared key strings. doInit must run before any operation, because it sets the resolver every
 * method uses. Query methods accept only simple select text, which is split into projection, table
 * and selection before being sent.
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.NonNull;

public class OperateAndroidDatabase extends AndroidDatabase {
    private static final String TAG = "OperateAndroidDatabase";

    /**
     * Used as a split regex in parseSql, so each upper-case keyword is a delimiter. For example,
     * 'SELECT a,b FROM t WHERE x=?' splits into '', ' a,b ', ' t ' and ' x=?'.
     */
    private static final String SELECT_KEYWORDS_UPPER = "SELECT|FROM|WHERE";

    /**
     * This is the lower-case counterpart. A statement is split by only one of the two sets, with
     * the upper-case set checked first, so all keywords must share one case. 'SELECT a from t'
     * yields only two parts and is rejected.
     */
    private static final String SELECT_KEYWORDS_LOWER = "select|from|where";

    /**
     * A projection of exactly this text becomes a null projection, which means all columns.
     */
    private static final String ALL_COLUMNS = "*";

    /**
     * Any statement containing ORDER or LIMIT in either case is refused. The provider rebuilds
     * queries from select, from and where parts only, and it ignores sort order.
     */
    private static final String INVALID_SQL_PATTERN = ".*ORDER.*|.*LIMIT.*|.*order.*|.*limit.*";

    /**
     * These are full-string matches that test whether any keyword of one case appears anywhere.
     * They only choose which split set parseSql uses.
     */
    private static final String SELECT_PATTERN_UPPER = ".*SELECT.*|.*FROM.*|.*WHERE.*";

    private static final String SELECT_PATTERN_LOWER = ".*select.*|.*from.*|.*where.*";

    /**
     * Decides whether the fourth split part is used as a selection. Without a where keyword,
     * selection stays null.
     */
    private static final String WHERE_PATTERN = ".*WHERE.*|.*where.*";

    /**
     * Matches 'where' in any letter case, one character class per letter. delete strips it, so
     * callers may pass either 'WHERE id=?' or 'id=?'.
     */
    private static final String WHERE_REGEX = "[Ww][Hh][Ee][Rr][Ee]";

    private static final String OPERATION_DB_AUTHORITY = "com.huawei.recsys.OperatingDatabaseProvider";

    private static final String PROVIDER_URI_PREFIX = "content://" + OPERATION_DB_AUTHORITY + File.separator;

    /**
     * Stays null until doInit runs. Every use of it sits inside a try block, so a call made before
     * doInit fails with a NullPointerException that is rethrown as IntelligenceRuntimeException.
     */
    private ContentResolver resolver;

    public OperateAndroidDatabase() {
        // Both superclass constructor arguments are null. The resolver is obtained later, in
        // doInit.
        super(null, null);
    }

    /**
     * Splits a select statement on its keywords: index 1 holds the column list, index 2 the table
     * and index 3 the where condition. It returns an empty array when the text contains ORDER or
     * LIMIT, or no keyword at all, and callers treat fewer than three parts as invalid.
     */
    private String[] parseSql(String sql) {
        if (Pattern.matches(INVALID_SQL_PATTERN, sql)) {
            Logger.error(TAG, "invalid sql");
            return new String[0];
        } else if (Pattern.matches(SELECT_PATTERN_UPPER, sql)) {
            return sql.split(SELECT_KEYWORDS_UPPER);
        } else if (Pattern.matches(SELECT_PATTERN_LOWER, sql)) {
            return sql.split(SELECT_KEYWORDS_LOWER);
        } else {
            Logger.error(TAG, "invalid sql");
            return new String[0];
        }
    }

    /**
     * 关闭Cursor，释放资源
     *
     * @param cursor object
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Always an empty Optional, so callers that use orElse(null) return null.
     */
    private Optional<Cursor> emptyCursor() {
        return Optional.empty();
    }

    /**
     * Unwraps the ContentValues the resolver needs. The assertion requires the Android
     * implementation of ColumnValues.
     */
    private ContentValues contentOf(ColumnValues values) {
        Assert.assertTrue(values instanceof AndroidColumnValues, "The column values must be Android");

        return ((AndroidColumnValues) values).getValues();
    }

    /**
     * Calls init once with the row view, then lets the RowMapper add entries to a string-keyed map
     * for each row. An IntelligenceRuntimeException during mapping is logged, and the rows already
     * added are returned. The cursor is always closed here, so callers must not use it afterwards.
     */
    private <T> Map<String, T> mapRowsWith(Cursor cursor, RowMapper<T> rowMapper) {
        Map<String, T> set = new HashMap<>();

        AndroidRowValues rowValues;
        try {
            rowValues = new AndroidRowValues(cursor);
            rowMapper.init(rowValues);

            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0,
            // and the loop ends after the last row.
            while (cursor.moveToNext()) {
                rowMapper.mapRow(rowValues, set);
            }
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "mapRowsWith Error !");
        } finally {
            cursor.close();
        }
        return set;
    }

    @Override
    public void createTableIfAbsent(Schema schema) {
        String tableName = schema.getTableName();
        String asSql = schema.asSql();
        // The URI has no table segment. The table name and its schema SQL travel in the extras,
        // and the provider runs the SQL only when its database reports the table missing.
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "createTableIfAbsent uri is illegal !");
            return;
        }
        // 调用ContentProvider
        try {
            Bundle extras = new Bundle();
            extras.putString("call_table", tableName);
            extras.putString("call_as_sql", asSql);
            resolver.call(uri, OperatingDatabaseProvider.METHOD_CREATE_TABLE_IF_ABSENT, null, extras);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider createTableIfAbsent Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider createTableIfAbsent Error!", e);
        }
    }

    @Override
    public long delete(String table, String where, String[] whereArgs) throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX + table);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "delete uri is illegal !");
            // Returns -1 for a rejected URI. The provider also answers -1 when its database delete
            // throws, so -1 covers both failures.
            return -1;
        }
        // 调用ContentProvider
        int result;
        try {
            // Strips every 'where' in any case and trims, so 'WHERE id = ?' becomes 'id = ?', the
            // bare selection ContentResolver expects. A null where throws here and is rethrown
            // below as IntelligenceRuntimeException.
            String selection = where.replaceAll(WHERE_REGEX, "").trim();
            result = resolver.delete(uri, selection, whereArgs);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider delete Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider delete Error!", e);
        }
        return result;
    }

    @Override
    public void deleteAllFrom(String table) throws IntelligenceRuntimeException {
        // The table appears both in the URI and in the extras, but the provider reads only the
        // extras copy.
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX + table);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "deleteAllFrom uri is illegal !");
            return;
        }
        // 调用ContentProvider
        try {
            Bundle extras = new Bundle();
            extras.putString("call_table", table);
            resolver.call(uri, OperatingDatabaseProvider.METHOD_DELETE_ALL_FROM, null, extras);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider deleteAllFrom Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider deleteAllFrom Error!", e);
        }
    }

    @Override
    protected void doInit() {
        Logger.debug(TAG, "doInit");
        // Must run before any operation, because every method reads this resolver.
        resolver = HwRecSysApp.getInstance().getContentResolver();
    }

    @Override
    public void execSql(String sql) throws IntelligenceRuntimeException {
        // Sends the raw statement text to be run on the provider side, with no bound arguments.
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "execSql uri is illegal !");
            return;
        }
        // 调用ContentProvider
        try {
            Bundle extras = new Bundle();
            extras.putString("call_as_sql", sql);
            resolver.call(uri, OperatingDatabaseProvider.METHOD_EXEC_SQL, null, extras);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider execSql Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider execSql Error!", e);
        }
    }

    @Override
    public long insert(@NonNull String tableName, @NonNull ColumnValues columnValues) {
        // Lombok's @NonNull makes null arguments throw NullPointerException on entry, so this test
        // only catches an empty name.
        if (TextUtils.isEmpty(tableName)) {
            Logger.error(TAG, "insert tableName and columnValues can not be null!");
            return -1;
        }
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX + tableName);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "insert uri is illegal !");
            return -1;
        }
        // 调用ContentProvider
        try {
            ContentValues contentValues = contentOf(columnValues);
            Uri resultUri = resolver.insert(uri, contentValues);
            if (resultUri == null) {
                Logger.error(TAG, "insert result uri is null!");
                return -1;
            }
            // The provider answers with the table URI plus the row id, or plus -1 when its insert
            // failed. parseId therefore yields the new id or -1.
            return ContentUris.parseId(resultUri);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider insert Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider insert Error!", e);
        }
    }

    @Override
    public void insertOrUpdate(String table, ColumnValues columnValues, String where, String[] whereArgs)
            throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX + table);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "insertOrUpdate uri is illegal !");
            return;
        }
        // 调用ContentProvider
        Cursor cursor = null;
        try {
            // A query with the same condition chooses the branch: at least one match leads to an
            // update of every matching row, otherwise one insert. The where string is passed as
            // given, without the keyword stripping done in delete, and the check and the write are
            // separate provider calls.
            cursor = resolver.query(uri, null, where, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues contentValues = contentOf(columnValues);
                resolver.update(uri, contentValues, where, whereArgs);
                return;
            }
            Uri resultUri = resolver.insert(uri, contentOf(columnValues));
            if (resultUri == null) {
                // A null result is only logged; the caller gets no signal.
                Logger.error(TAG, "insertOrUpdate result uri is null!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider insertOrUpdate Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider insertOrUpdate Error!", e);
        } finally {
            // Closes the probe cursor on every path, including the early return after update.
            closeCursor(cursor);
        }
    }

    @Override
    public boolean isPresent(String sql, String[] values) throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "isPresent uri is illegal !");
            return false;
        }
        // 调用ContentProvider
        try {
            Bundle extras = new Bundle();
            extras.putString("call_as_sql", sql);
            extras.putStringArray("call_sql_args", values);
            Bundle resultBundle = resolver.call(uri, OperatingDatabaseProvider.METHOD_IS_PRESENT, null, extras);
            // The provider writes the answer into the bundle it received and returns that bundle.
            // A missing key reads as false.
            return resultBundle.getBoolean("call_is_present", false);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider isPresent Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider isPresent Error!", e);
        }
    }

    @Override
    public boolean isTableExisted(String tableName) throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX + tableName);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "isTableExisted uri is illegal !");
            return false;
        }
        // 调用ContentProvider
        try {
            Bundle extras = new Bundle();
            extras.putString("call_table", tableName);
            Bundle resultBundle = resolver.call(uri, OperatingDatabaseProvider.METHOD_IS_TABLE_EXISTED, null, extras);
            // This reads a different key from the one isPresent uses. A missing key reads as
            // false.
            return resultBundle.getBoolean("call_result", false);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider isTableExisted Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider isTableExisted Error!", e);
        }
    }

    @Override
    public <T> Map<String, T> rowQuery(String sql, String[] values, @NonNull RowMapper<T> rowMapper)
            throws IntelligenceRuntimeException {
        String selection = null;
        String table = null;
        String[] projection = null;
        // sql 检测
        String[] queryParams = parseSql(sql);
        // For example, 'SELECT a,b FROM t WHERE x=?' gives four parts: projection {a,b}, table t
        // and selection ' x=?'. 'SELECT * FROM t' gives three parts, a null projection and no
        // selection.
        if (queryParams.length < 3) {
            Logger.error(TAG, "rowQuery queryParams is invalid !");
            return new HashMap<>(0);
        }
        // Columns are split on commas but not trimmed one by one, so 'a, b' yields 'a' and ' b'.
        projection = queryParams[1].trim().equals(ALL_COLUMNS) ? null : queryParams[1].trim().split(",");
        table = queryParams[2].trim();
        if (queryParams.length > 3 && Pattern.matches(WHERE_PATTERN, sql)) {
            selection = queryParams[3];
        }

        Uri uri = Uri.parse(PROVIDER_URI_PREFIX + table);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "rowQuery uri is illegal !");
            return new HashMap<>(0);
        }
        // 调用ContentProvider
        try {
            // values binds the ? placeholders of the selection. Sort order is always null.
            Cursor cursor = resolver.query(uri, projection, selection, values, null);
            if (cursor == null) {
                // The provider returns a null cursor after a database error; that case yields an
                // empty map here.
                return new HashMap<>(0);
            }
            // mapRowsWith closes the cursor on this path.
            return mapRowsWith(cursor, rowMapper);
        } catch (Exception e) {
            Logger.error(TAG, "rowQuery no data or something to wrong");
            throw new IntelligenceRuntimeException("rowQuery no data or something to wrong", e);
        }
    }

    @Override
    public void runWithinTransaction(@NonNull Runnable runnable) throws IntelligenceRuntimeException {
        // Runs the runnable directly on the caller's thread. No transaction is opened in this
        // class, so each operation inside is a separate provider call.
        runnable.run();
    }

    @Override
    public Cursor tryQuery(String sql, String[] values) {
        String[] queryParams = parseSql(sql);
        if (queryParams.length < 3) {
            Logger.error(TAG, "tryQuery queryParams is invalid !");
            // Returns null rather than a cursor for SQL that cannot be parsed, so callers must
            // check for null.
            return emptyCursor().orElse(null);
        }
        String[] projection = queryParams[1].trim().equals(ALL_COLUMNS) ? null : queryParams[1].trim().split(",");
        String table = queryParams[2].trim();
        String selection = null;
        if (queryParams.length > 3 && Pattern.matches(WHERE_PATTERN, sql)) {
            selection = queryParams[3];
        }

        Uri uri = Uri.parse(PROVIDER_URI_PREFIX + table);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "tryQuery uri is illegal !");
            return emptyCursor().orElse(null);
        }
        // 调用ContentProvider
        try {
            // The caller owns the returned cursor and must close it. It may be null when the
            // provider-side query failed.
            return resolver.query(uri, projection, selection, values, null);
        } catch (Exception e) {
            Logger.error(TAG, "tryQuery no data or something to wrong");
            throw new IntelligenceRuntimeException("tryQuery no data or something to wrong!", e);
        }
    }

    @Override
    public long update(String table, ColumnValues columnValues, String where, String[] whereArgs)
            throws IntelligenceRuntimeException {
        Uri uri = Uri.parse(PROVIDER_URI_PREFIX + table);
        // 校验合法性
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            Logger.error(TAG, "update uri is illegal !");
            return -1;
        }
        // 调用ContentProvider
        int result;
        try {
            ContentValues contentValues = contentOf(columnValues);
            // Returns the provider's row count, or -1 when its database update threw.
            result = resolver.update(uri, contentValues, where, whereArgs);
        } catch (Exception e) {
            Logger.error(TAG, "call OperatingDatabaseProvider update Error!");
            throw new IntelligenceRuntimeException("call OperatingDatabaseProvider update Error!", e);
        }
        return result;
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) throws IntelligenceRuntimeException {
        // bindArgs are never sent; only the SQL text reaches the provider.
        Logger.warn(TAG, " execSql: Calling this function on child threads should not pass extra args !");
        execSql(sql);
    }

}
