/*
 * Labels every visible row of targetData with one constant string given at construction, and
 * leaves hidden rows without that label.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import androidx.annotation.Nullable;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;

import java.util.Map;

/*
 * 功能描述
 * 对标注列的值将整列设置为一个常量
 *
 */
public class AppendTriggerConstantProcessor implements IFeaturePreprocessor {
    /**
     * Set once by the constructor and reused unchanged as the label for each visible row.
     */
    private String triggerConstant;

    public AppendTriggerConstantProcessor(String triggerConstant) {
        this.triggerConstant = triggerConstant;
    }

    @Override
    public void process(@Nullable SeRecData targetData, @Nullable Map<String, SeRecData> srcDataMap) {
        int rowCount = targetData.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            // 标注数据的时需要将隐藏的行跳过
            if (targetData.isRowHidden(i)) {
                continue;
            }
            targetData.setRowLabel(i, triggerConstant);
        }
    }
}
