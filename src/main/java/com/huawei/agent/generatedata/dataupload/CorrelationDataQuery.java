/*
 * Builds and runs one query against the short-term memory loader for a single configured
 * correlation, then parses the JSON reply into a map. The constructor copies the header,
 * correlation, data type and time window from a CorrelationParam. queryCorrelationData recomputes
 * the window from the data type, adds the time keys unless the v3 predict exception applies, and
 * calls fetchCorrelationData. For training queries the window start is read back from a stored
 * value, and updateLastGeneratingTime writes the query's end time under that same key, so it
 * belongs after a successful training query.
 */
package com.huawei.agent.generatedata.dataupload;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.agent.generatedata.dataupload.data.CorrelationParam;
import com.huawei.agent.generatedata.dataupload.data.DataProcessConstants;
import com.huawei.atom.decisionflow.keyvalue.ParameterUpdateHelper;
import com.huawei.atom.loader.ShortMemoryLoader;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Query 关联图配置服务获取短期记忆的 Correlation 数据。
 * 以配置的Correlation 为单位进行查询。
 *
 */
public class CorrelationDataQuery {
    private static final String logTag = "CorrelationDataQuery";
    /**
     * Appended to the correlation name to form the storage key for the last generation time, e.g.
     * "search_info" gives "search_info_LastGeneratingTime".
     */
    private static final String lastGeneratingTimeSuffix = "_LastGeneratingTime";
    /**
     * The three public data type values are the cases matched in queryCorrelationData; any other
     * value keeps the window given at construction.
     */
    public static final String trainingDataType = "trainingData";
    public static final String predictingDataType = "predictingData";
    public static final String correlationDataType = "correlationData";
    /**
     * Path passed to the loader, and compared with v3CorrelationPath to decide whether time keys
     * are sent.
     */
    private String header;
    private String correlation;
    /**
     * Start and end are epoch milliseconds; queryCorrelationData overwrites them for the training
     * and predicting types.
     */
    private long startTime;
    private long endTime;
    private String dataType; // 数据查询方式(trainingData, predictingData,correlationData)(生成训练数据, 生成预测数据)

    public CorrelationDataQuery(@NonNull CorrelationParam correlationParams) {
        this.header = correlationParams.getCorrelationHeader();
        this.correlation = correlationParams.getCorrelation();
        this.dataType = correlationParams.getDataType();
        this.startTime = correlationParams.getStartTime();
        this.endTime = correlationParams.getEndTime();
    }

    /**
     * 根据存储的 lastGeneratingTime 和 一天前的时间 取最新(大)的那个时间
     *
     * @return 查询数据的起始时间
     */
    private long computeLastGeneratingTime() {
        long oneDayBeforeTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        long lastGeneratingTime = getStoredTime(this.correlation + lastGeneratingTimeSuffix);

        // Example: now 1,000,000,000 gives oneDayBefore 913,600,000; a stored 950,000,000 wins,
        // while an older stored value is raised to 913,600,000, so the window never reaches back
        // more than one day.
        return Math.max(lastGeneratingTime, oneDayBeforeTime);
    }

    private long getStoredTime(@NonNull String correlationTime) {
        return ParameterUpdateHelper.getLongValue(correlationTime);
    }

    /**
     * Creates a new loader for each call; a null or empty reply yields an empty Optional,
     * otherwise the JSON parse result is returned as is.
     */
    private Optional<Map> fetchCorrelationData(Map<String, Object> queryParam) {
        ShortMemoryLoader shortMemoryLoader = new ShortMemoryLoader();

        String intentData = shortMemoryLoader.getWithMapArgs(header, queryParam);
        if (TextUtils.isEmpty(intentData)) {
            Logger.warn(logTag, "intentData is null");
            return Optional.empty();
        }
        return JsonUtils.jsonToBean(intentData, Map.class);
    }

    public String getCorrelation() {
        return correlation;
    }

    /**
     * Stores the time as a string under the given key; getStoredTime reads the same key back as a
     * long.
     */
    private void storeLastGeneratingTime(@NonNull String myCorrelation, @NonNull String time) {
        Logger.debug(logTag, "updateStartTime correlation:%s time:%s ", myCorrelation, time);
        ParameterUpdateHelper.saveValue(myCorrelation, time);
    }

    /**
     * query correlation data.
     *
     * @return correlation data.
     */
    public Optional<Map> queryCorrelationData() {
        // dataType must be non-null, since a switch on a null String throws NullPointerException.
        switch (this.dataType) {
            case trainingDataType:
                // 生成训练数据：结束时间为当前时间，起始时间为上次生成时间与一天前的较大者
                this.endTime = System.currentTimeMillis();
                this.startTime = computeLastGeneratingTime();
                break;
            case predictingDataType:
                this.endTime = System.currentTimeMillis();
                // 取 10分钟前的数据
                this.startTime = (endTime - TimeUnit.MINUTES.toMillis(10));
                break;
            case correlationDataType:
                // Keeps the configured endTime and starts one day earlier, e.g. endTime 90,000,000
                // gives startTime 3,600,000.
                this.startTime = this.endTime - TimeUnit.DAYS.toMillis(1);
                break;
            default:
                // Falls through with the constructor's times unchanged.
                Logger.warn(logTag, "unknown query type");
        }
        // Capacity three covers the correlation key and the two time keys.
        Map<String, Object> queryParam = new HashMap<>(3);
        queryParam.put(DataProcessConstants.correlationKey, this.correlation);

        // v3 接口查询 service_usage_info_predict 时不传时间参数
        if (!(DataProcessConstants.serviceUsagePredictType.equals(this.correlation)
                && CorrelationDataQuery.v3CorrelationPath.equals(this.header))) {
            // The window is sent for every other correlation and header pair, including the
            // predict correlation on the v2 path.
            queryParam.put(DataProcessConstants.startTimeKey, this.startTime);
            queryParam.put(DataProcessConstants.endTimeKey, this.endTime);
        }
        Logger.info(logTag, "query correlation interface: %s, params: %s", header, queryParam.toString());
        return fetchCorrelationData(queryParam);
    }

    /**
     * Persists endTime from the last query, not the current clock, so the next training window
     * starts where this one ended; called before any query, it stores the constructor's endTime.
     */
    void updateLastGeneratingTime() {
        storeLastGeneratingTime(this.correlation + lastGeneratingTimeSuffix, String.valueOf(endTime));
    }

    /**
     * Header values; only v3CorrelationPath is compared in the time-key check above.
     */
    public static final String v2CorrelationPath = "v2/get_correlation";
    public static final String v3CorrelationPath = "v3/get_correlation";
}
