/*
 * Runs entity resource-metadata queries and modifications through the base operation's callBase
 * and adapts the results. The query turns each returned row into a ResMetaDataValues, pairing the
 * Gson-parsed ResMetaQueryValue with the row's data version. The modify operation passes the
 * integer result of callBase straight through. Both constructors are package-private, so instances
 * are made by builders in this package.
 */
package com.huawei.hiai.pdk.dataservice.kv.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.kv.BaseOperation;
import com.huawei.hiai.pdk.dataservice.kv.InterfaceCallImpl;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaDataValues;
import com.huawei.hiai.pdk.dataservice.kv.bean.ResMetaQueryValue;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体模型元数据操作类
 */
public class EntitiesResMetaDataOperation {

    /**
     * 查询数据库操作类
     */
    public static class EntitiesResMetaDatasQueryOperation extends BaseOperation.BaseQueryOperation {
        private static final String TAG = "EntitiesResMetaDatasQueryOperation";

        EntitiesResMetaDatasQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 查询数据库
         *
         * @param context 上下文
         * @return 查询结果
         */
        public List<ResMetaDataValues> execute(Context context) {
            HiAILog.i(TAG, "entities resmetadatas query execute");
            List<IdsMainData.IdsDataValues> idsDataValuesList = callBase(context);
            // A null reply becomes an empty list, so callers never receive null.
            if (idsDataValuesList == null) {
                HiAILog.e(TAG, "idsDataValuesList is null");
                return new ArrayList<>(0);
            }
            List<ResMetaDataValues> resMetaDataValuesList = new ArrayList<>();
            for (IdsMainData.IdsDataValues values : idsDataValuesList) {
                String value = values.getValue();
                int dataVersion = values.getDataVersion();
                // Rows with a null or empty value are logged and skipped, so the result can be
                // shorter than the reply. For three rows where the second value is empty, two
                // entries come back.
                if (TextUtils.isEmpty(value)) {
                    HiAILog.e(TAG, "execute value is null or empty");
                    continue;
                }
                // A new Gson is made for each row, and the data version read above is kept with
                // the parsed value.
                ResMetaQueryValue resMetaQueryValue = new Gson().fromJson(value, ResMetaQueryValue.class);
                resMetaDataValuesList.add(new ResMetaDataValues(resMetaQueryValue, dataVersion));
            }
            return resMetaDataValuesList;
        }
    }

    /**
     * 修改数据库操作类
     */
    public static class EntitiesResMetaDatasModifyOperation extends BaseOperation.BaseModifyOperation {
        private static final String TAG = "EntitiesResMetaDatasModifyOperation";

        EntitiesResMetaDatasModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * 修改数据库
         *
         * @param context 上下文
         * @return 修改结果
         */
        public int execute(Context context) {
            HiAILog.i(TAG, "entities resmetadatas execute");
            // Returns whatever callBase yields for the modify request, unchanged.
            return callBase(context);
        }
    }
}
