/*
 * Static helpers for the IDS relational-database service. The generic query builds a
 * CommonRdbBuilder query for a named table and runs it on the application context, and observers
 * are registered on the hiaiengine provider's table URIs. Each query carries a fresh random UUID
 * as its request id and uses this app's package as both caller and package name. Runtime failures
 * during a query are logged and returned as an empty Optional, so callers see a failure and an
 * empty result the same way. The public constants name the tips tables and columns that callers
 * pass to query and registerObserver.
 */
package com.huawei.polymeric.idschannel.rdb;

import android.database.ContentObserver;
import android.net.Uri;

import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.relationaldb.CommonRdbBuilder;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;
import java.util.Optional;

/**
 * IDS注册表里的数据类
 */
public class IdsRdbTableHelper {
    /**
     * Table names passed as tableName to query and registerObserver.
     */
    public static final String TABLE_TIPS_INFO = "t_ids_rdb_va_tips_info";
    public static final String TABLE_TIPS_RULE = "t_ids_rdb_va_tips_rule";
    public static final String TABLE_TIPS_GLOBAL_RULE = "t_ids_rdb_va_tips_global_rule";
    public static final String TABLE_TIPS_OPERATE_STAT = "t_ids_rdb_va_tips_operate_stat";

    /**
     * Column names that callers use in where clauses and column lists.
     */
    public static final String DELAY = "delay";
    public static final String PKG = "pkg";
    public static final String PACKAGE_NAME = "packageName";
    public static final String TIP_ID = "tipId";
    public static final String LATEST_DAY = "latestDay";
    public static final String LATEST_DAY_CNT = "latestDayCnt";
    public static final String OPER_TYPE = "operType";
    public static final String SUM_CNT = "sumCnt";

    private static final String TAG = "IdsResourceHelper";

    private IdsRdbTableHelper() {}

    /**
     * A new UUID on every call, so no two requests share an id.
     */
    private static String generateRequestId() {
        return SystemUtil.getRandomUuid();
    }

    /**
     * 查询IDS并解析数据
     *
     * @param tableName 表名
     * @param whereBuilder where条件
     * @param columnList 查询的列
     * @param descBy 排序条件
     * @return 注册的资源
     */
    public static Optional<IdsCommonResponseData> query(String tableName,
        CommonRdbBuilder.WhereBuilder whereBuilder, List<String> columnList, String descBy) {
        try {
            // The cast restores the QueryBuilder type after the shared setters so the
            // query-specific setters can be chained.
            return ((CommonRdbBuilder.QueryBuilder) new CommonRdbBuilder.QueryBuilder()
                .setRequestId(generateRequestId())
                .setCaller(SystemUtil.getPackageName())
                .setTableName(tableName)
                .setPackageName(SystemUtil.getPackageName()))
                .setSelectColumn(columnList)
                .setWhere(whereBuilder)
                .setDescBy(descBy)
                .build()
                .execute(HwRecSysApp.getInstance().getApplicationContext());
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; the error is logged without the exception details
            // and an empty Optional is returned.
            Logger.error(TAG, "Ids dataservice execute error.");
            return Optional.empty();
        }
    }

    /**
     * 将IDS消息注册到特定的表来作为接收IDS消息的观察者
     *
     * @param observer 观察者
     * @param tableName IDS表名
     */
    public static void registerObserver(ContentObserver observer, String tableName) {
        if (observer == null) {
            Logger.warn(TAG, "input param maybe null when registerObserverToIds");
            return;
        }
        String base = "content://com.huawei.provider.hiaiengine";
        Uri uri = Uri.parse(base + "/" + tableName);
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            return;
        }
        HwRecSysApp.getInstance().getContentResolver().registerContentObserver(uri, true, observer);
    }

    /**
     * 注销接收IDS消息的观察者
     *
     * @param observer 观察者
     */
    public static void unregisterTableObserver(ContentObserver observer) {
        if (observer == null) {
            Logger.warn(TAG, "input param maybe null when unregisterObserverToIds");
            return;
        }
        // Removes the observer from the app's content resolver, whichever table it was watching.
        HwRecSysApp.getInstance().getContentResolver().unregisterContentObserver(observer);
    }
}
