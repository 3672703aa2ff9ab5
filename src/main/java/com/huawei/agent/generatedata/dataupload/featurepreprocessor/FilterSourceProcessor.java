/*
 * Hides every row whose configured input column holds "2". The scan covers all rows, including
 * ones already hidden, and other rows are left untouched.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.common.util.Logger;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

/*
 * 功能描述
 * 识别意图服务来源为快捷指令的将其过滤
 *
 */
public class FilterSourceProcessor implements IFeaturePreprocessor {
    private static final String TAG = "FilterSourceProcessor";
    private String inputColumn;

    /**
     * Exactly one input column is required; with any other count the constructor only logs a
     * warning and inputColumn stays null.
     */
    public FilterSourceProcessor(@NonNull List<String> inputColumns) {
        if (inputColumns.size() != 1) {
            Logger.warn(TAG, "inputColumns.size must be 1");
            return;
        }
        this.inputColumn = inputColumns.get(0);
    }

    @Override
    public void process(@NonNull SeRecData targetData, Map<String, SeRecData> srcDataMap) {
        int rowCount = targetData.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            // 如果是快捷指令的数据直接过滤掉
            if ("2".equals(targetData.getCell(i, this.inputColumn))) {
                targetData.hideRow(i);
            }
        }

    }
}
