/*
 * Wraps a built InterfaceCallImpl in one of two operation types for the t_entities_common table.
 * The modify operation's execute returns an int, and the query operation's execute returns a list
 * of IdsDataValues. Both log a tag and delegate to their BaseOperation parent's callBase.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * 功能：t_entities_common的操作类
 */
public class EntitiesCommonOperation {
    /**
     * 功能：t_entities_common的修改、删除、更新操作类
     */
    public static class EntitiesCommonModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesCommonModifyOperation";

        /**
         * Package-private, so instances are created by the builders in this package rather than by
         * outside callers.
         */
        EntitiesCommonModifyOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 功能：t_entities_common的修改、删除、更新功能调用这个方法
         *
         * @param context：调用端的上下文信息
         * @return 操作结果
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities common call");
            // The int comes straight from callBase; nothing here inspects it.
            return this.callBase(context);
        }
    }

    /**
     * 功能：t_entities_common的查询操作类
     */
    public static class EntitiesCommonQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesCommonQueryOperation";

        EntitiesCommonQueryOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 功能：t_entities_common的查询功能调用这个方法
         *
         * @param context:调用端的上下文信息
         * @return 查询的结果，IdsMainData.IdsDataValues的List
         */
        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities common query call");
            // The list is returned as callBase gives it, with no filtering here.
            return this.callBase(context);
        }
    }
}
