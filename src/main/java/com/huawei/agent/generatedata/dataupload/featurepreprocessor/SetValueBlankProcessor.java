/*
 * Overwrites the configured columns with empty strings in every visible row, while hidden rows
 * keep their values.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import androidx.annotation.NonNull;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;

import java.util.List;
import java.util.Map;

/*
 * 功能描述
 * 对指定的列的值置为空字符串处理器
 *
 */
public class SetValueBlankProcessor implements IFeaturePreprocessor {
    private List<String> blankColumns;

    public SetValueBlankProcessor(@NonNull List<String> blankColumns) {
        this.blankColumns = blankColumns;
    }

    /**
     * Writes an empty string rather than null.
     */
    private static void setBlank(SeRecData targetData, int row, String column) {
        targetData.setCell(row, column, "");
    }

    @Override
    public void process(@NonNull SeRecData targetData, Map<String, SeRecData> srcDataMap) {
        int rowCount = targetData.getRowCount();
        for (int row = 0; row < rowCount; ++row) {
            // 标注数据的时需要将隐藏的行跳过
            if (targetData.isRowHidden(row)) {
                continue;
            }
            // Copy needed because the forEach lambda can only capture an effectively final
            // variable.
            int currentRow = row;
            // Each listed column is written per row, e.g. two columns over three visible rows make
            // six setCell calls.
            blankColumns.forEach(column -> setBlank(targetData, currentRow, column));
        }
    }
}
