/*
 * Hides the configured columns on targetData in one hideColumns call, with no per-row work;
 * srcDataMap is ignored.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import androidx.annotation.NonNull;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;

import java.util.List;
import java.util.Map;

/*
 * 功能描述
 * 隐藏不需要带出的特征字段
 *
 */
public class HiddenColumnProcessor implements IFeaturePreprocessor {
    /**
     * The caller's list is kept by reference, so later edits to it affect subsequent process
     * calls.
     */
    private List<String> hiddenColumns;

    public HiddenColumnProcessor(@NonNull List<String> hiddenColumns) {
        this.hiddenColumns = hiddenColumns;
    }

    @Override
    public void process(@NonNull SeRecData targetData, Map<String, SeRecData> srcDataMap) {
        targetData.hideColumns(this.hiddenColumns);
    }
}
