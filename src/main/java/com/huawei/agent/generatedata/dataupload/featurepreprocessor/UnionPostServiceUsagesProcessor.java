/*
 * For each visible row, reads a JSON array of comma-separated usage records from the input column.
 * It drops entries that NearlineCommonUtil.isValidRecord rejects, passes the rest through
 * stripPrefixField, and writes the rejoined strings back as a JSON array into the output column.
 * Hidden rows and rows whose cell does not parse are skipped.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import com.google.gson.reflect.TypeToken;
import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.agent.generatedata.dataupload.util.NearlineCommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/*
 * 功能描述
 * 将执行服务后的使用记录从原事件（服务名, 使用时刻） 转成 模型特征格式 (服务名)
 */
public class UnionPostServiceUsagesProcessor implements IFeaturePreprocessor {
    private static final int BATCH_SIZE = 10;
    private static final String TAG = "UnionPostServiceUsagesProcessor";
    private String inputColumn;
    private String outputColumn;

    /**
     * Needs exactly one input and one output column; on any other size it logs a warning and
     * leaves both names null.
     */
    public UnionPostServiceUsagesProcessor(@NonNull List<String> inputColumns, @NonNull List<String> outputColumns) {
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
        for (int row = 0; row < rowCount; ++row) {
            // 标注数据的时需要将隐藏的行跳过
            if (targetData.isRowHidden(row)) {
                continue;
            }
            // Null is mapped to an empty string, so jsonToBean never receives null.
            String cell = Optional.ofNullable(targetData.getCell(row, this.inputColumn)).orElse("");
            Optional<List<String>> optional = JsonUtils.jsonToBean(cell, new TypeToken<List<String>>(){}.getType());
            // Without a parsed list the output cell for this row is not written at all.
            if (!optional.isPresent()) {
                continue;
            }
            // BATCH_SIZE only sets the initial capacity; more entries still fit.
            List<String> stringList = new ArrayList<>(BATCH_SIZE);
            // Each entry is split with limit -1 to keep trailing empty fields, e.g. "x,y," gives
            // three fields; surviving entries keep their order.
            optional.get().stream()
                .map(usage -> usage.split(",", -1))
                .filter(NearlineCommonUtil::isValidRecord)
                .map(NearlineCommonUtil::stripPrefixField)
                .forEach(element -> stringList.add(String.join(",", element)));

            targetData.setCell(row, this.outputColumn, JsonUtils.beanToJson(stringList));
        }
    }
}
