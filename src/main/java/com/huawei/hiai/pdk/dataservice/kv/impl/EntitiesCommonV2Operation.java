/*
 * Provides the single operation type for t_entities_common_v2 requests. It holds the built
 * InterfaceCallImpl through its BaseModifyOperation parent, and execute logs a line and returns
 * the int from callBase.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 功能：t_entities_common_v2的操作类
 */
public class EntitiesCommonV2Operation {
    /**
     * 功能：t_entities_common_v2的修改、删除、更新操作类
     */
    public static class EntitiesCommonV2ModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesCommonCloudModifyOperation";

        /**
         * Package-private; created by build() in EntitiesCommonV2Builder.
         */
        EntitiesCommonV2ModifyOperation(InterfaceCallImpl impl) {
            super(impl);
        }

        /**
         * 功能：t_entities_common_v2的修改、删除、更新功能调用这个方法
         *
         * @param context：调用端的上下文信息
         * @return 操作结果
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities contacts call");
            return this.callBase(context);
        }
    }
}
