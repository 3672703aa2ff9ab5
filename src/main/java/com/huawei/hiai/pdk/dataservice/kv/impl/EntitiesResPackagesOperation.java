/*
 * Wraps entity resource-package requests in a query operation and a modify operation. Each one
 * logs and then delegates to the base class's callBase. The query returns the IdsDataValues list
 * unparsed, and the modify returns callBase's integer result. Package-private constructors mean
 * the builders in this package create the instances.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * 实体模型表操作类
 */
public class EntitiesResPackagesOperation {
    /**
     * 查询数据库操作类
     */
    public static class EntitiesResPackagesQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesResPackagesQueryOperation";

        EntitiesResPackagesQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 查询数据库
         *
         * @param context 上下文
         * @return 查询结果
         */
        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities respackages query execute");
            // The list from callBase is returned as is, with no null-to-empty mapping here.
            return callBase(context);
        }
    }

    /**
     * 修改数据库操作类
     */
    public static class EntitiesResPackagesModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesResPackagesModifyOperation";

        EntitiesResPackagesModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 修改数据库
         *
         * @param context 上下文
         * @return 修改结果
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities respackages execute");
            // The integer comes straight from callBase.
            return callBase(context);
        }
    }
}
