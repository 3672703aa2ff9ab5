/*
 * Labels each visible row from its serviceSource cell: "2" gets faCenterImprovePlan, and any other
 * value, null or empty included, gets xiaoYiImprovePlan.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import androidx.annotation.Nullable;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;

import java.util.Map;

/*
 * 功能描述
 * 服务访问使用数据的触发规则打标
 *
 */
public class ServiceUsageInfoTriggerProcessor implements IFeaturePreprocessor {
    @Override
    public void process(@Nullable SeRecData targetData, @Nullable Map<String, SeRecData> srcDataMap) {
        int rowCount = targetData.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            // 标注数据的时需要将隐藏的行跳过
            if (targetData.isRowHidden(i)) {
                continue;
            }
            String serviceSource = targetData.getCell(i, "serviceSource");
            // Literal first, so a null serviceSource cell falls to the else branch instead of
            // throwing.
            if ("2".equals(serviceSource)) {
                // 服务来源于发现卡片
                targetData.setRowLabel(i, "faCenterImprovePlan");
            } else {
                // 超级小艺服务
                targetData.setRowLabel(i, "xiaoYiImprovePlan");
            }
        }
    }
}
