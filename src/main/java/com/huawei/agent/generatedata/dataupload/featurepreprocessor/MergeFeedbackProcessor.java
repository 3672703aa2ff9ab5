/*
 * Collapses all rows of targetData into the last one. Every row except the last is hidden, and
 * each row's first and second input values are joined as "traceId,commitType" into a list. That
 * list is written as JSON into the feedback column of the last row, together with the current time
 * in the time column. Rows whose commit type is "2" contribute nothing, and both input columns are
 * hidden at the end.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import androidx.annotation.NonNull;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/*
 * 功能描述
 * 对同一traceId连续多条明确反馈聚合成列表
 *
 */
public class MergeFeedbackProcessor implements IFeaturePreprocessor {
    private static final int BATCH_SIZE = 10;
    private static final String TAG = "MergeFeedbackProcessor";
    private String inputColumn1;
    private String inputColumn2;
    private String timeColumn;
    private String feedbackColumn;

    /**
     * Needs exactly two input and two output columns; otherwise it logs a warning and leaves all
     * four names null.
     */
    public MergeFeedbackProcessor(@NonNull List<String> inputColumns, @NonNull List<String> outputColumns) {
        if (inputColumns.size() != 2) {
            Logger.warn(TAG, "inputColumns.size must be 2");
            return;
        }
        if (outputColumns.size() != 2) {
            Logger.warn(TAG, "outputColumns.size must be 2");
            return;
        }
        this.inputColumn1 = inputColumns.get(0);
        this.inputColumn2 = inputColumns.get(1);
        this.timeColumn = outputColumns.get(0);
        this.feedbackColumn = outputColumns.get(1);
    }

    @Override
    public void process(@NonNull SeRecData targetData, Map<String, SeRecData> srcDataMap) {
        targetData.getOrAddColumnIndex(this.feedbackColumn);
        int rowCount = targetData.getRowCount();
        // With no rows there is no last row to write into, so it returns after registering the
        // feedback column.
        if (rowCount == 0) {
            return;
        }

        // BATCH_SIZE is only the initial capacity; the list grows to one entry per qualifying row.
        List<String> feedbacks = new ArrayList<>(BATCH_SIZE);
        for (int i = 0; i < rowCount; ++i) {
            // 前n-1条数据隐藏，保留最后一条
            if (i != rowCount - 1) {
                targetData.hideRow(i);
            }

            String traceId = targetData.getCell(i, this.inputColumn1);
            String commitType = targetData.getCell(i, this.inputColumn2);
            // 快捷指令的反馈信息过滤
            if ("2".equals(commitType)) {
                continue;
            }
            // Rows hidden before this call are still read. Example: rows (t1,"1"), (t2,"2"),
            // (t3,"0") give ["t1,1","t3,0"], with rows 0 and 1 hidden.
            String feedback = String.join(",", Arrays.asList(traceId, commitType));
            feedbacks.add(feedback);
        }

        targetData.setCell(rowCount - 1, this.feedbackColumn, JsonUtils.beanToJson(feedbacks));
        targetData.setCell(rowCount - 1, this.timeColumn, String.valueOf(System.currentTimeMillis()));
        targetData.hideColumns(Arrays.asList(this.inputColumn1, this.inputColumn2));
    }
}
