package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * Operations on contact entities.
 */
public class EntitiesContactsOperation {
    /**
     * Modify (update or delete) operation on contact entities.
     */
    public static class EntitiesContactsModifyOperation extends BaseOperation.BaseModifyOperation {
        /**
         * Log tag for this operation's messages.
         */
        private static final String TAG = "EntitiesContactsModifyOperation";

        /**
         * Creates the operation
         *
         * @param idsInterfaceCall ids interface call
         */
        EntitiesContactsModifyOperation(InterfaceCallImpl idsInterfaceCall) {
            super(idsInterfaceCall);
        }

        /**
         * Executes the modify operation
         *
         * @param context context
         * @return result of the call
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities contacts call");
            return callBase(context);
        }
    }

    /**
     * Query operation on contact entities.
     */
    public static class EntitiesContactsQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesContactsQueryOperation";

        /**
         * Creates the operation
         *
         * @param idsInterfaceCall ids interface call
         */
        EntitiesContactsQueryOperation(InterfaceCallImpl idsInterfaceCall) {
            super(idsInterfaceCall);
        }

        /**
         * Executes the query operation
         *
         * @param context context
         * @return queried data values
         */
        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities contacts query call");
            return callBase(context);
        }
    }

}
