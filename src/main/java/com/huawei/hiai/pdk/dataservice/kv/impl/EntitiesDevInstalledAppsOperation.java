package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;

/**
 * Operations on apps installed on the device.
 */
public class EntitiesDevInstalledAppsOperation {
    /**
     * Modify (update or delete) operation on installed apps.
     */
    public static class EntitiesDevInstalledAppsModifyOperation extends BaseOperation.BaseModifyOperation {
        /**
         * Log tag for this operation's messages.
         */
        private static final String TAG = "EntitiesDevInstalledAppsModifyOperation";

        /**
         * Creates the operation
         *
         * @param idsInterfaceCall ids interface call
         */
        EntitiesDevInstalledAppsModifyOperation(InterfaceCallImpl idsInterfaceCall) {
            super(idsInterfaceCall);
        }

        /**
         * Executes the modify operation
         *
         * @param context context
         * @return result of the call
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities devinstalledapps execute");
            return callBase(context);
        }
    }

    /**
     * Query operation on installed apps.
     */
    public static class EntitiesDevInstalledAppsQueryOperation extends BaseOperation.BaseQueryOperation {
        /**
         * Log tag for this operation's messages.
         */
        private static final String TAG = "EntitiesDevInstalledAppsQueryOperation";

        /**
         * Creates the operation
         *
         * @param idsInterfaceCall ids interface call
         */
        EntitiesDevInstalledAppsQueryOperation(InterfaceCallImpl idsInterfaceCall) {
            super(idsInterfaceCall);
        }

        /**
         * Executes the query operation
         *
         * @param context context
         * @return queried data values
         */
        public List<IdsMainData.IdsDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities devinstalledapps query execute");
            return callBase(context);
        }
    }
}
