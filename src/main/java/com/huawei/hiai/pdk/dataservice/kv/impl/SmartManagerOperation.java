/*
 * Runs smart-manager requests built by SmartManagerBuilder. The query returns
 * callBaseWithIdsResponseData's Optional<IdsResponseData>, and the modify returns callBase's
 * integer result. Both constructors are package-private, so the builders in this package create
 * them.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

/**
 * 智能管家操作类
 */
public class SmartManagerOperation {
    /**
     * 查询数据库接口
    */
    public static class SmartManagerQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "SmartManagerQueryOperation";

        SmartManagerQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 查询数据库
         *
         * @param context 上下文
         * @return 查询结果
         */
        public Optional<IdsResponseData> execute(Context context) {
            HiAILog.i(TAG, "entities smartManager query call");
            // The query result is an Optional rather than a list, so callers check presence, not
            // emptiness.
            return callBaseWithIdsResponseData(context);
        }
    }

    /**
     * 修改数据库接口
    */
    public static class SmartManagerModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "SmartManagerModifyOperation";

        SmartManagerModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 修改数据库
         *
         * @param context 上下文
         * @return 修改结果
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities smartManager call");
            // Same callBase path as the other modify operations, and its integer is returned
            // unchanged.
            return callBase(context);
        }
    }
}
