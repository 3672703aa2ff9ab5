/*
 * Rewrites one column from another for each visible row. The input cell is split on commas, passed
 * through NearlineCommonUtil.stripPrefixField, and joined back with commas into the output column.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.agent.generatedata.dataupload.util.NearlineCommonUtil;
import com.huawei.common.util.Logger;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

/*
 * 功能描述
 * 将服务使用记录从原事件（服务名, 使用时刻）转成模型特征格式 (服务名)
 */
public class ServiceUsageProcessor implements IFeaturePreprocessor {
    private static final String TAG = "ServiceUsageProcessor";
    private String inputColumn;
    private String outputColumn;

    /**
     * Requires exactly one input and one output column name; any other size logs a warning and
     * leaves both names null.
     */
    public ServiceUsageProcessor(@NonNull List<String> inputColumns, @NonNull List<String> outputColumns) {
        if (inputColumns.size() != 1) {
            Logger.warn(TAG, "inputColumns.size must be 1");
            return;
        }
        if (outputColumns.size() != 1) {
            Logger.warn(TAG, "outputColumns.size must be 1");
            return;
        }
        this.inputColumn = inputColumns.get(0);
        this.outputColumn = outputColumns.get(0);
    }

    @Override
    public void process(@NonNull SeRecData targetData, Map<String, SeRecData> srcDataMap) {
        int rowCount = targetData.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            // 标注数据的时需要将隐藏的行跳过
            if (targetData.isRowHidden(i)) {
                continue;
            }
            String cell = targetData.getCell(i, this.inputColumn);
            // A null input cell leaves the output cell untouched for that row.
            if (cell == null) {
                continue;
            }
            // Limit -1 keeps trailing empty fields, so "a,b," splits into three elements rather
            // than two.
            String[] record = NearlineCommonUtil.stripPrefixField(cell.split(",", -1));

            targetData.setCell(i, this.outputColumn, String.join(",", record));
        }
    }
}
