/*
 * Hides each visible column of targetData whose name is not in the allow list. Those columns are
 * collected first and then hidden in one hideColumns call.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import androidx.annotation.Nullable;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 功能描述
 * 对短时记忆做实体带出白名单限制
 *
 */
public class ShortMemoryAllowListProcessor implements IFeaturePreprocessor {
    private static final String TAG = "ShortMemoryAllowListProcessor";
    private List<String> allowList;

    public ShortMemoryAllowListProcessor(List<String> allowList) {
        this.allowList = allowList;
    }

    @Override
    public void process(@Nullable SeRecData targetData, @Nullable Map<String, SeRecData> srcDataMap) {
        List<String> visibleColumns = targetData.getVisibleColumns();
        // With no visible columns there is nothing to check, so it only warns and returns.
        if (visibleColumns.isEmpty()) {
            Logger.warn(TAG, "short memory columns name is empty");
            return;
        }

        List<String> hideColumns = new ArrayList<>();
        // Example: visible [a, b, c] with allow list [a] hides [b, c]; List.contains needs an
        // exact name match.
        for (String column : visibleColumns) {
            // 不在短时记忆的带出白名单之内
            if (!this.allowList.contains(column)) {
                hideColumns.add(column);
            }
        }

        // 不在白名单之内的字段隐藏
        if (!hideColumns.isEmpty()) {
            // When every visible column is allowed, neither this log nor hideColumns runs.
            Logger.warn(TAG, "allow list column not contain, unknown columns list %s", hideColumns);
            targetData.hideColumns(hideColumns);
        }
    }
}
