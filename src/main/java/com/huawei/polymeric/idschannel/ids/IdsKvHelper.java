/*
 * Fetches a model configuration from a key-value data service and turns it into a ModelInfo.
 * getModelInfo first registers read-direction sync for the model parameter table. It then queries
 * one row of that table by a fixed model key, takes that row's modelInfoValue entry and parses it
 * as JSON. Each step logs a failure and reports it as an empty Optional, and getModelInfo maps any
 * failure to a ModelInfo built with no fields set. Both service calls use the application context
 * from HwRecSysApp and return empty when that context is null.
 */
package com.huawei.polymeric.idschannel.ids;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hiai.pdk.dataservice.BaseOperation;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.kvsync.CommonKvBuilder;
import com.huawei.ppsrecommend.model.ModelInfo;
import com.huawei.recsys.HwRecSysApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class IdsKvHelper {
    private static final String TAG = "IdsKvHelper";

    private static final String MODEL_PARAMS_TABLE = "t_ids_kv_cloud_edge_collaboration_model_params";

    private static final String MODEL_INFO_KEY = "ads_feedback_relative_modelInfo";

    /**
     * Builds a query operation tagged with the fixed caller and package name; execute runs it
     * later against a context.
     */
    private static BaseOperation buildQueryOperation(String requestId, String tableName, Map<String, Object> values) {
        return new CommonKvBuilder.QueryBuilder().setRequestId(requestId).setCaller("com.huawei.recsys")
            .setPackageName("com.huawei.recsys").setTableName(tableName).setValues(values).build();
    }

    private static Optional<IdsCommonResponseData> queryKv(String requestId, String tableName,
        Map<String, Object> values) {
        try {
            // Rejects a blank request id or table name, or null filter values, before touching the
            // service; an empty map still passes.
            if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(tableName) || values == null) {
                Logger.warn(TAG, "query parameters is not valid");
                return Optional.empty();
            }

            Context context = HwRecSysApp.getInstance().getApplicationContext();
            if (context == null) {
                Logger.warn(TAG, "context is null");
                return Optional.empty();
            }
            // Any exception from building or executing the operation is caught below and turned
            // into an empty result.
            return buildQueryOperation(requestId, tableName, values).execute(context);
        } catch (Exception e) {
            Logger.error(TAG, "query ids kv occur exception");
        }
        return Optional.empty();
    }

    private static Optional<Object> queryModelParams() {
        // Asks for at most one row, starting at row 0, whose modelInfoKey matches the fixed key.
        Optional<IdsCommonResponseData> responseData =
            queryKv("traceId", MODEL_PARAMS_TABLE, new HashMap<String, Object>() {
                private static final long serialVersionUID = 1L;

                {
                    put("queryLimit", 1);
                    put("queryStartRow", 0);
                    put("modelInfoKey", MODEL_INFO_KEY);
                }
            });
        if (!responseData.isPresent()) {
            Logger.warn(TAG, "query model params failed");
            return Optional.empty();
        }
        // A retCode other than 0 counts as failure even when a response arrived.
        if (responseData.get().getRetCode() != 0) {
            Logger.warn(TAG, "query model params failed, ret code: %d", responseData.get().getRetCode());
            return Optional.empty();
        }
        List<Map<String, Object>> valueList = responseData.get().getDataValues();
        // Only the first row is inspected; if it has no modelInfoValue key, the result is empty.
        if (valueList.size() >= 1) {
            Map<String, Object> curMap = valueList.get(0);
            for (Map.Entry<String, Object> entry : curMap.entrySet()) {
                if ("modelInfoValue".equals(entry.getKey())) {
                    Logger.info(TAG, "curKey: %s", entry.getKey());
                    return Optional.of(entry.getValue());
                }
            }
        }
        return Optional.empty();
    }

    public static ModelInfo getModelInfo() {
        // Sync registration runs before every query, and its outcome is only logged, so the query
        // proceeds even when registration fails.
        enableModelParamsSync();

        Optional<Object> modelInfoOpt = queryModelParams();
        if (!modelInfoOpt.isPresent()) {
            Logger.warn(TAG, "queryModelParams failed");
            return ModelInfo.builder().build();
        }
        // The stored value may be any object; its toString form is what gets parsed as JSON.
        String modelInfoJson = modelInfoOpt.map(Object::toString).orElse(null);
        try {
            // A parse that yields no bean, or throws, falls back to a ModelInfo built with no
            // fields set, so the caller gets an object rather than null.
            return JsonUtils.jsonToBean(modelInfoJson, ModelInfo.class).orElse(ModelInfo.builder().build());
        } catch (Exception e) {
            Logger.error(TAG, "parse model error:" + e);
        }
        return ModelInfo.builder().build();
    }

    private static BaseOperation buildSetSyncOperation(String requestId, Map<String, Object> values) {
        return new CommonKvBuilder.SetSyncPropertiesBuilder().setRequestId(requestId).setCaller("com.huawei.recsys")
            .setPackageName("com.huawei.recsys").setValues(values).build();
    }

    private static Optional<IdsCommonResponseData> setSyncProperties(String requestId, Map<String, Object> properties) {
        try {
            if (TextUtils.isEmpty(requestId)) {
                Logger.warn(TAG, "setSyncProperties requestId is NUL");
                return Optional.empty();
            }

            // An empty property map is refused as well as a null one, unlike the filter map in
            // queryKv.
            if (properties == null || properties.isEmpty()) {
                Logger.warn(TAG, "setSyncProperties properties unavailable");
                return Optional.empty();
            }

            Context context = HwRecSysApp.getInstance().getApplicationContext();
            if (context == null) {
                Logger.warn(TAG, "setSyncProperties context is null");
                return Optional.empty();
            }
            return buildSetSyncOperation(requestId, properties).execute(context);
        } catch (Exception e) {
            Logger.error(TAG, "setSyncProperties occur exception");
        }
        return Optional.empty();
    }

    private static void enableModelParamsSync() {
        Optional<IdsCommonResponseData> responseData =
            setSyncProperties("traceId", new HashMap<String, Object>() {
                private static final long serialVersionUID = 1L;

                {
                    put("tableName", MODEL_PARAMS_TABLE);
                    put("syncDirection", "read");
                    put("syncIdType", "public");
                    put("syncId", "public");
                }
            });
        if (!responseData.isPresent()) {
            Logger.warn(TAG, "setSyncProperties failed");
            return;
        }
        // A nonzero retCode is logged but not otherwise acted on.
        if (responseData.get().getRetCode() != 0) {
            Logger.warn(TAG, "setSyncProperties failed, ret code: %d", responseData.get().getRetCode());
        }
    }
}
