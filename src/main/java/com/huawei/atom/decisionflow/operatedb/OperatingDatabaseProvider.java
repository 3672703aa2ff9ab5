/*
 * Serves the database operations forwarded through a ContentResolver by running them on the
 * AndroidDatabase component registered in Container. Row operations take the table from the last
 * URI path segment and pass selection and arguments through; query first rebuilds SQL text from
 * projection, table and selection with QueryCondition. Other operations arrive through call, whose
 * method name picks a handler that reads its inputs from the extras bundle and writes any answer
 * back into that same bundle, which is returned with a result code. IntelligenceRuntimeException
 * from the database becomes -1, a -1 id or a null cursor instead of propagating.
 */
package com.huawei.atom.decisionflow.operatedb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.devicedb.AndroidColumnValues;
import com.huawei.intelligence.hibrain.devicedb.AndroidDatabase;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.QueryCondition;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

public class OperatingDatabaseProvider extends ContentProvider {

    /**
     * These method names are shared with the calling side, and call dispatches on exact string
     * equality.
     */
    public static final String METHOD_CREATE_TABLE_IF_ABSENT = "createTableIfAbsent";

    public static final String METHOD_EXEC_SQL = "execSql";

    public static final String METHOD_DELETE_ALL_FROM = "deleteAllFrom";

    public static final String METHOD_IS_PRESENT = "isPresent";

    public static final String METHOD_IS_TABLE_EXISTED = "isTableExisted";

    /**
     * The first three keys carry inputs, and KEY_IS_PRESENT and KEY_RESULT carry boolean answers.
     * All of them are read and written on the same bundle.
     */
    public static final String KEY_TABLE = "call_table";

    public static final String KEY_AS_SQL = "call_as_sql";

    public static final String KEY_SQL_ARGS = "call_sql_args";

    public static final String KEY_IS_PRESENT = "call_is_present";

    public static final String KEY_RESULT = "call_result";

    /**
     * 返回码
     */
    public static final String KEY_RESULT_CODE = "call_result_code";

    /**
     * call writes this value under KEY_RESULT_CODE. RESULT_ERROR also serves as the -1 that delete
     * and update return.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_ERROR = -1;

    private static final String TAG = "OperatingDatabaseProvider";

    /**
     * Runs the schema SQL only when the table is missing. Like every handler, it dereferences
     * extras, so a null bundle throws NullPointerException, which call does not catch.
     */
    private void handleCreateTableIfAbsent(@Nullable Bundle extras) {
        String tableName = extras.getString(KEY_TABLE);
        String asSql = extras.getString(KEY_AS_SQL);

        if (!getDatabase().isTableExisted(tableName)) {
            getDatabase().execSql(asSql);
        }
    }

    private void handleDeleteAllFrom(@Nullable Bundle extras) {
        String tableName = extras.getString(KEY_TABLE);
        getDatabase().deleteAllFrom(tableName);
    }

    private void handleExecSql(@Nullable Bundle extras) {
        String asSql = extras.getString(KEY_AS_SQL);
        getDatabase().execSql(asSql);
    }

    private void handleIsPresent(@Nullable Bundle extras) {
        String asSql = extras.getString(KEY_AS_SQL);
        String[] sqlArgs = extras.getStringArray(KEY_SQL_ARGS);

        boolean result = getDatabase().isPresent(asSql, sqlArgs);

        Logger.debug(TAG, "CALL_IS_PRESENT isPresent: %s", result);

        // The answer is added to the incoming bundle, which call returns to the client.
        extras.putBoolean(KEY_IS_PRESENT, result);
    }

    private void handleIsTableExisted(@Nullable Bundle extras) {
        String table = extras.getString(KEY_TABLE);
        boolean result = getDatabase().isTableExisted(table);
        Logger.debug(TAG, "METHOD_IS_TABLE_EXISTED isTableExisted: %s", result);
        extras.putBoolean(KEY_RESULT, result);
    }

    /**
     * Joins the projection with commas, so {a, b} becomes 'a,b', and chains select, that column
     * text, from and the table. When a selection is given, it also chains where and the selection.
     * A null projection selects all columns, and the selection arguments are bound later by
     * tryQuery.
     */
    private QueryCondition buildQuery(String table, String[] projection, String selection) {
        // 组装sql
        QueryCondition condition;
        if (projection != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < projection.length; i++) {
                // Index 0 gets no leading comma.
                if (i < 1) {
                    stringBuilder.append(projection[i]);
                } else {
                    stringBuilder.append("," + projection[i]);
                }
            }

            condition = QueryCondition.builder().select().param(stringBuilder.toString()).from();
        } else {
            condition = QueryCondition.builder().selectAllFrom();
        }

        QueryCondition queryCondition = condition.table(table);
        if (selection != null) {
            queryCondition = queryCondition.where().param(selection);
        }
        return queryCondition;
    }

    private static String tableFromUri(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Nullable
    /**
     * The database that this provider serves.
     *
     * @return the database
     */
    protected AndroidDatabase getDatabase() {
        // Looked up anew on each use; onCreate does no setup of its own.
        return Container.getInstance().getComponentByClass(AndroidDatabase.class);
    }

    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        try {
            if (METHOD_CREATE_TABLE_IF_ABSENT.equals(method)) {
                // 建表
                handleCreateTableIfAbsent(extras);
            } else if (METHOD_IS_TABLE_EXISTED.equals(method)) {
                // 检查表名是否存在
                handleIsTableExisted(extras);
            } else if (METHOD_EXEC_SQL.equals(method)) {
                // 执行sql语句
                handleExecSql(extras);
            } else if (METHOD_DELETE_ALL_FROM.equals(method)) {
                // 清空表
                handleDeleteAllFrom(extras);
            } else if (METHOD_IS_PRESENT.equals(method)) {
                // 检查sql是否存在
                handleIsPresent(extras);
            } else {
                Logger.warn(TAG, "invalid method be called %s", method);
            }
            // This is also reached for an unknown method, so RESULT_OK only means nothing threw.
            extras.putInt(KEY_RESULT_CODE, RESULT_OK);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "call Error !");
            // Only IntelligenceRuntimeException is caught; other exceptions propagate to the
            // client.
            extras.putInt(KEY_RESULT_CODE, RESULT_ERROR);
        }
        // The returned bundle is the caller's extras with any answer and the result code added.
        return extras;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // 删除表数据
        long changes;
        try {
            // The long count is cast to int on return. -1 reports a database error.
            changes = getDatabase().delete(tableFromUri(uri), selection,
                    selectionArgs);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "delete Error !");
            return RESULT_ERROR;
        }
        return (int) changes;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        long id;
        try {
            id = getDatabase().insert(tableFromUri(uri),
                    new AndroidColumnValues(values));
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "insert Error !");
            id = -1;
        }
        // The id, or -1 after an error, is appended to the request URI, and the client reads it
        // back with parseId.
        return ContentUris.withAppendedId(uri, id);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor queryResult;
        try {
            // sortOrder is ignored, because the rebuilt query has no ordering part.
            QueryCondition queryCondition = buildQuery(tableFromUri(uri), projection, selection);
            AndroidDatabase androidDatabase = getDatabase();
            queryResult = androidDatabase.tryQuery(queryCondition.asSql(), selectionArgs);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "query Error !");
            // A null cursor tells the client the query failed. rowQuery turns it into an empty
            // map, and tryQuery returns it as is.
            queryResult = null;
        }
        return queryResult;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        long result;
        try {
            result = getDatabase().update(tableFromUri(uri),
                    new AndroidColumnValues(values), selection, selectionArgs);
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, "update Error !");
            // This returns the same -1 as delete, so clients cannot tell an error from any other
            // negative count.
            result = RESULT_ERROR;
        }

        return (int) result;
    }

}
