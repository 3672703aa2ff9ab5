/*
 * Splits each visible row's JSON list of usage records into a recent list and an older list,
 * measured from the row's request time. Records are split on commas, filtered by
 * NearlineCommonUtil.isValidRecord and passed through stripPrefixField. classifyByTime then
 * compares field 15 with the request time against a five-minute threshold. Both lists are written
 * back as JSON arrays into the two output columns, which process registers before the loop.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import com.google.gson.reflect.TypeToken;
import com.huawei.agent.generatedata.dataupload.data.SeRecData;
import com.huawei.agent.generatedata.dataupload.util.NearlineCommonUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/*
 * 功能描述
 * 将执行服务前的使用记录从原事件（服务名, 使用时刻） 转成 模型特征的格式 (服务名)
 * 按时间戳划分放入近期使用和非近期使用字段
 *
 */
public class UnionPreServiceUsagesProcessor implements IFeaturePreprocessor {
    /**
     * Threshold in minutes, turned into 300000 ms inside classifyByTime.
     */
    private static final int THRESHOLD_MINUTES = 5;
    private static final int LIST_SIZE = 10;
    private static final String TAG = "UnionPreServiceUsagesProcessor";
    private String timeColumn;
    private String serviceUsageColumn;
    private String recentColumn;
    private String olderColumn;

    /**
     * Input order is time column then usage column, and output order is recent column then older
     * column; any other list size logs a warning and leaves all four names null.
     */
    public UnionPreServiceUsagesProcessor(@NonNull List<String> inputColumns, @NonNull List<String> outputColumns) {
        if (inputColumns.size() != 2) {
            Logger.warn(TAG, "inputColumns.size must be 2");
            return;
        }
        if (outputColumns.size() != 2) {
            Logger.warn(TAG, "outputColumns.size must be 2");
            return;
        }
        this.timeColumn = inputColumns.get(0);
        this.serviceUsageColumn = inputColumns.get(1);
        this.recentColumn = outputColumns.get(0);
        this.olderColumn = outputColumns.get(1);
    }

    private static void classifyByTime(long time, List<String> nonRecentServiceUsage, List<String> recentServiceUsage,
        String[] record) {
        String serviceUsage = String.join(",", record);
        long usageTime = CommonUtil.getLong(record[15], 0);
        // Strictly greater: with time 1000000, a usage at 600000 (diff 400000) goes to older. A
        // usage at 700000 (diff exactly 300000) goes to recent, as does any usage later than the
        // request time.
        if (time - usageTime > TimeUnit.MINUTES.toMillis(THRESHOLD_MINUTES)) {
            nonRecentServiceUsage.add(serviceUsage);
        } else {
            recentServiceUsage.add(serviceUsage);
        }
    }

    @Override
    public void process(@NonNull SeRecData targetData, Map<String, SeRecData> srcDataMap) {
        targetData.getOrAddColumnIndex(this.recentColumn);
        targetData.getOrAddColumnIndex(this.olderColumn);

        // 按行处理
        int rowCount = targetData.getRowCount();
        for (int row = 0; row < rowCount; ++row) {
            // 标注数据的时需要将隐藏的行跳过
            if (targetData.isRowHidden(row)) {
                continue;
            }
            // The request time is parsed with 0 as getLong's fallback argument. When time is 0,
            // every record with a positive usage time gives a negative difference and is classed
            // as recent.
            String triggerTimeMillis = targetData.getCell(row, this.timeColumn);
            // 标注当前请求的时间
            long time = CommonUtil.getLong(triggerTimeMillis, 0);
            List<String> recentServiceUsage = new ArrayList<>(LIST_SIZE);
            List<String> nonRecentServiceUsage = new ArrayList<>(LIST_SIZE);

            String cell = Optional.ofNullable(targetData.getCell(row, this.serviceUsageColumn)).orElse("");
            Optional<List<String>> optional = JsonUtils.jsonToBean(cell, new TypeToken<List<String>>(){}.getType());
            // A row without a parsed list is skipped, so neither output column is written for it.
            if (!optional.isPresent()) {
                continue;
            }
            optional.get().stream()
                .map(usage -> usage.split(",", -1))
                .filter(NearlineCommonUtil::isValidRecord)
                .map(NearlineCommonUtil::stripPrefixField)
                .forEach(element -> classifyByTime(time, nonRecentServiceUsage, recentServiceUsage, element));

            // Both lists are written even when empty, and the recent column is set before the
            // older one.
            targetData.setCell(row, this.recentColumn, JsonUtils.beanToJson(recentServiceUsage));
            targetData.setCell(row, this.olderColumn, JsonUtils.beanToJson(nonRecentServiceUsage));
        }
    }
}
