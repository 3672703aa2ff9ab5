/*
 * Reduces each visible row's recallReason JSON to just its strategy and strategyDetail members.
 * When recallReason is not among the visible columns, process only registers the sessionId,
 * traceId and recallReason columns and returns. Otherwise each visible row with a non-empty cell
 * is parsed, and mergeStrategy rewrites the cell only when both keys are present.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.Map;

/**
 * 根据云侧定义的评估分析数据特征，对语义召回的召回策略进行清洗
 * 带出字段：recallReason
 */
public class EvaluationValueProcessor implements IFeaturePreprocessor{
    private static final String TAG = "RecallReasonProcessor";
    private static final String KEY_STRATEGY = "strategy";
    private static final String KEY_STRATEGY_DETAIL = "strategyDetail";

    /**
     * Copies both keys into the fresh object and writes it back, e.g.
     * {"strategy":"a","strategyDetail":"b","score":1} becomes
     * {"strategy":"a","strategyDetail":"b"}; if either key is missing the cell keeps its original
     * text.
     */
    private static void mergeStrategy(JsonObject newRecallReason, SeRecData targetData, int row,
                                             JsonObject recallReasonJsonObject) {
        if (recallReasonJsonObject.has(KEY_STRATEGY) && recallReasonJsonObject.has(KEY_STRATEGY_DETAIL)) {
            newRecallReason.add(KEY_STRATEGY, recallReasonJsonObject.get(KEY_STRATEGY));
            newRecallReason.add(KEY_STRATEGY_DETAIL, recallReasonJsonObject.get(KEY_STRATEGY_DETAIL));
            targetData.setCell(row, "recallReason", newRecallReason.toString());
        }
    }

    @Override
    public void process(@NonNull SeRecData targetData, @NonNull Map<String, SeRecData> srcDataMap) {
        if (!targetData.getVisibleColumns().contains("recallReason")) {
            Logger.info(TAG, "The data does not contain the data required by the cloud "
                + "and needs to be supplemented.");
            // On this early-exit path the three columns go through getOrAddColumnIndex, but no row
            // is read or written.
            targetData.getOrAddColumnIndex("sessionId");
            targetData.getOrAddColumnIndex("traceId");
            targetData.getOrAddColumnIndex("recallReason");
            return;
        }

        int rowCount = targetData.getRowCount();
        for (int row = 0; row < rowCount; ++row) {
            if (targetData.isRowHidden(row)) {
                continue;
            }
            String recallReason = targetData.getCell(row, "recallReason");
            if (TextUtils.isEmpty(recallReason)) {
                Logger.warn(TAG, "recallReason data is empty.");
                continue;
            }
            JsonObject newRecallReason = new JsonObject();
            // Copy needed because the lambda below can only capture an effectively final variable,
            // and the loop counter changes on each pass.
            int currentRow = row;
            // mergeStrategy runs only when getJsonObject yields a value; otherwise the cell is
            // left as it was.
            JsonUtils.getJsonObject(recallReason)
                .ifPresent((jsonObject) -> mergeStrategy(newRecallReason, targetData, currentRow, jsonObject));
        }
        Logger.info(TAG, "RecallReason data processing Completed.");
    }
}
