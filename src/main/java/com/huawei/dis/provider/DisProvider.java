/*
 * Content provider whose only real content is the DIS version code and an upload trigger. query
 * answers one fixed URI with an empty one-column cursor that carries the version in its extras.
 * call offers the same value through the older getVersionCode method and hands uploadLocalInfo to
 * the shared thread pool. insert, update, delete and getType store nothing and return fixed
 * values. The version 101005 is written out in call, query and
 * DirectiveInteractionServiceImpl.getVersionCode, so changing it means editing all three.
 */
package com.huawei.dis.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.dis.upload.PostLocalInfo;

/**
 * DisProvider
 *
 */
public class DisProvider extends ContentProvider {
    private static final String TAG = "DisProvider";

    private static final String METHOD_UPLOAD_LOCAL_INFO = "uploadLocalInfo";

    private static final String METHOD_GET_VERSION_CODE = "getVersionCode";

    /**
     * dis版本号
     */
    private static final Uri VERSION_CODE_URI =
        Uri.parse("content://com.huawei.recsys.provider.DisProvider/disVersionCode");

    /**
     * Runs on LIMITED_TASK_EXECUTOR, so call can return before this work starts or finishes.
     */
    private static void uploadLocalInfo() {
        PostLocalInfo localInfo = PostLocalInfo.getInstance();
        localInfo.logUnsupported();
    }

    /**
     * 处理跨进程方法调用
     *
     * @param method     调用参数
     * @param arg        传入数据
     * @param extras     额外参数
     * @return 结果bundle
     */
    @Nullable
    @Override
    public Bundle call(String method,
                       @Nullable String arg, @Nullable Bundle extras) {
        // A null method gets an empty Bundle, while an unknown non-null method falls through to
        // return null.
        if (method == null) {
            Logger.warn(TAG, "The method is null");
            return new Bundle();
        }

        Logger.info(TAG, "method: " + method);
        // 上报本地数据
        if (METHOD_UPLOAD_LOCAL_INFO.equals(method)) {
            Logger.debug(TAG, "Recall localInfoUpload method");
            // Queued, not run inline; the caller gets null rather than a status.
            ThreadPool.LIMITED_TASK_EXECUTOR.execute(DisProvider::uploadLocalInfo);
        } else if (METHOD_GET_VERSION_CODE.equals(method)) {
            Logger.warn(TAG, "Deprecated mathod: you should get version code with query method");
            Bundle bd = new Bundle();
            int versionCode;
            // Same literal as in query; keep the two equal.
            versionCode = 101005;
            bd.putInt("versionCode", versionCode);
            Logger.debug(TAG, "return DIS version code success");
            return bd;
        } else {
            Logger.debug(TAG, "the method is unknown");
        }
        return null;
    }

    /**
     * 删除provider
     *
     * @param uri           数据uri
     * @param selection     选择
     * @param selectionArgs 参数
     * @return 0
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Accepted but changes nothing; reports 0 rows affected.
        Logger.info(TAG, "delete");
        return 0;
    }

    /**
     * 获取类型
     *
     * @param uri 数据uri
     * @return ""
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        Logger.info(TAG, "getType");
        return "";
    }

    /**
     * 插入Provider null
     *
     * @param uri    数据uri
     * @param values 数据
     * @return null
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Returns null, so no row URI is ever created.
        Logger.info(TAG, "insert");
        return null;
    }

    /**
     * 创建provider
     *
     * @return true
     */
    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; nothing is set up here.
        Logger.info(TAG, "DisProvider create");
        return true;
    }

    /**
     * 查询provider
     *
     * @param uri           数据uri
     * @param projection    选择列表
     * @param selection     选择
     * @param selectionArgs 参数
     * @param sortOrder     排序方式
     * @return 返回cursor
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        Logger.info(TAG, "query version code");
        // Uri equality is exact, so any other path or authority, or an added query string, returns
        // null.
        if (!VERSION_CODE_URI.equals(uri)) {
            Logger.warn(TAG, "invalid uri");
            return null;
        }

        // Capacity 1, but no row is ever added; clients must read the version from getExtras(),
        // not from rows.
        MatrixCursor cursor = new MatrixCursor(new String[]{"Bundle"}, 1);
        Bundle bd = new Bundle();
        int versionCode = 101005;
        bd.putInt("versionCode", versionCode);
        cursor.setExtras(bd);
        Logger.debug(TAG, "query DIS version code success");
        return cursor;
    }

    /**
     * 更新provider
     *
     * @param uri           数据uri
     * @param values        更新数据
     * @param selection     选择
     * @param selectionArgs 参数
     * @return 0
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Like delete, reports 0 rows changed and stores nothing.
        Logger.info(TAG, "update");
        return 0;
    }
}
