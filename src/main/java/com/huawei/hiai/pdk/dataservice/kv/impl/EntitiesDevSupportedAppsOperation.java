package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.dataservice.kv.bean.DevSupportedAppDataValues;
import com.huawei.hiai.pdk.dataservice.kv.bean.DevSupportedAppOperateValue;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations on apps supported by the device.
 */
public class EntitiesDevSupportedAppsOperation {
    /**
     * Modify (update or delete) operation on supported apps.
     */
    public static class EntitiesDevSupportedAppsModifyOperation extends BaseOperation.BaseModifyOperation {
        /**
         * Log tag for this operation's messages.
         */
        private static final String TAG = "EntitiesDevSupportedAppsModifyOperation";

        /**
         * Creates the operation
         *
         * @param idsInterfaceCall ids interface call
         */
        EntitiesDevSupportedAppsModifyOperation(InterfaceCallImpl idsInterfaceCall) {
            super(idsInterfaceCall);
        }

        /**
         * Executes the modify operation
         *
         * @param context context
         * @return result of the call
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities devsupportedapps execute");
            return callBase(context);
        }
    }

    /**
     * Query operation on supported apps.
     */
    public static class EntitiesDevSupportedAppsQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesDevSupportedAppsQueryOperation";

        /**
         * Creates the operation
         *
         * @param idsInterfaceCall ids interface call
         */
        EntitiesDevSupportedAppsQueryOperation(InterfaceCallImpl idsInterfaceCall) {
            super(idsInterfaceCall);
        }

        /**
         * Executes the query and parses each JSON value; empty values are skipped
         *
         * @param context context
         * @return parsed supported app values, empty if the query returned nothing
         */
        public List<DevSupportedAppDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities devsupportedapps query execute");
            // May be null; that case is turned into an empty list so callers never get null.
            List<IdsMainData.IdsDataValues> idsDataValuesList = callBase(context);
            if (idsDataValuesList == null) {
                HiAILog.e(TAG, "idsDataValuesList is null");
                return new ArrayList<>(0);
            }
            List<DevSupportedAppDataValues> result = new ArrayList<>();
            for (IdsMainData.IdsDataValues idsDataValues : idsDataValuesList) {
                String jsonValue = idsDataValues.getValue();
                int version = idsDataValues.getDataVersion();
                // Null or empty values are skipped instead of parsed, so the result can be shorter
                // than the raw list.
                if (TextUtils.isEmpty(jsonValue)) {
                    HiAILog.e(TAG, "execute value is null or empty");
                    continue;
                }
                // A new Gson is created per entry; malformed JSON throws from fromJson and ends
                // the whole loop.
                Gson gson = new Gson();
                DevSupportedAppOperateValue opValue = gson.fromJson(jsonValue, DevSupportedAppOperateValue.class);
                // Each parsed value keeps its data version; e.g. a raw entry with version 3
                // becomes a DevSupportedAppDataValues with version 3.
                result.add(new DevSupportedAppDataValues(opValue, version));
            }
            return result;
        }
    }
}
