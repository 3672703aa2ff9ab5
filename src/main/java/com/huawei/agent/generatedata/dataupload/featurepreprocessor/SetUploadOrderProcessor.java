/*
 * Hands the configured column order to targetData.setUploadOrder on each process call; no row or
 * cell is read.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import androidx.annotation.NonNull;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;

import java.util.List;
import java.util.Map;

/*
 * 功能描述
 * 设置特征项按照cloud需要的模型特征格式带出
 *
 */
public class SetUploadOrderProcessor implements IFeaturePreprocessor {
    private static final String TAG = "SetUploadOrderProcessor";
    /**
     * Held by reference from the constructor, so the caller's later edits to the list change what
     * is passed on.
     */
    private List<String> columnOrder;

    public SetUploadOrderProcessor(@NonNull List<String> columnOrder) {
        this.columnOrder = columnOrder;
    }

    @Override
    public void process(@NonNull SeRecData targetData, Map<String, SeRecData> srcDataMap) {
        targetData.setUploadOrder(this.columnOrder);
    }
}
