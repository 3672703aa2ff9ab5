/*
 * Builds QueryObject requests for the ContextAwarenessImpl short-memory query and turns the
 * returned Bundle into a UTF-8 JSON string. Each public query method picks an API name and
 * arguments, buildQueryObject copies the typed arguments onto the request, and executeQuery waits
 * up to ten seconds for the reply, returning an empty string on any failure. For the device fusion
 * feature query only, executeQuery also records whether the call succeeded in the key-value store,
 * under the key that FusionFeatureUtil.queryCountOrState reads. parseTopAppPackages reads the
 * reply of queryDailyTopAppUsage, pulling package names out of the JSON through
 * DailyTopAppUsageFrequencyResult.
 */
package com.huawei.recengine.caquery;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.JsonUtils;
import com.huawei.hiai.awareness.client.QueryObject;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class AwarenessRecordUtil {
    /**
     * The v3 and v4 correlation API names differ in what they send: only v4 gets a businessName
     * argument in queryBatchTrainingFeature.
     */
    public static final String V3_GET_CORRELATION = "v3/get_correlation";
    public static final String V4_GET_CORRELATION = "v4/get_correlation";
    /**
     * Keys of the correlation reply map that FusionFeatureUtil reads: columns holds the column
     * names, and data holds one value list per row.
     */
    public static final String DATA = "data";
    public static final String COLUMNS = "columns";
    private static final String TAG = "AwarenessRecordUtil";
    private static final String CORRELATION = "correlation";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";
    private static final String SERVICE_USAGE_INFO_TRAIN = "service_usage_info_train";
    private static final String GET_RECORD = "get_record";
    private static final String RECORD = "record";
    private static final String DEVICE_FUSION_FEATURE = "deviceFusionFeature";
    private static final String MAX_NUM = "maxNum";
    /**
     * Bundle keys of the reply; a reply counts as successful only when its Code int equals
     * SUCCESS_CODE, 10000.
     */
    private static final String CODE = "Code";
    private static final String CONTENT = "Content";
    private static final int SUCCESS_CODE = 10000;
    private static final String BUSINESS_NAME = "businessName";

    private AwarenessRecordUtil() {
    }

    /**
     * 获取一段时间内的原始数据
     *
     * @param startTime 窗口开始时间
     * @param endTime 窗口结束时间
     * @param apiName apiName
     * @return Map {data：[["userOperation"...][...]];columns:["key1"...]} JSON串
     */
    public static String queryBatchTrainingFeature(long startTime, long endTime, String apiName) {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "getBatchTrainingFeatureBy start"));
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put(CORRELATION, SERVICE_USAGE_INFO_TRAIN);
        argsMap.put(START_TIME, startTime);
        argsMap.put(END_TIME, endTime);
        // Any apiName other than v4, including v3, sends only correlation, startTime and endTime.
        if (V4_GET_CORRELATION.equals(apiName)) {
            argsMap.put(BUSINESS_NAME, "com.huawei.intelligent");
        }
        // SERVICE_USAGE_INFO_TRAIN as the state key means storeQueryState records nothing for this
        // query.
        return executeQuery(buildQueryObject(apiName, argsMap), SERVICE_USAGE_INFO_TRAIN);
    }

    /**
     * 获取设备周边环境感知数据
     *
     * @return JSON串
     */
    public static String queryDeviceFusionFeature() {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "getBatchTrainingFeatureBy start"));
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put(RECORD, DEVICE_FUSION_FEATURE);
        return executeQuery(buildQueryObject(GET_RECORD, argsMap), DEVICE_FUSION_FEATURE);
    }

    /**
     * Blocks the calling thread for at most 10 seconds on queryShortMemory. It returns an empty
     * string when the query object is null, the bundle is null, the code is not 10000, the content
     * is null, or the wait fails, is interrupted or times out, so callers cannot tell these cases
     * apart from the return value.
     */
    public static String executeQuery(QueryObject awarenessQueryObject, String key) {
        if (awarenessQueryObject == null) {
            return "";
        }
        CompletableFuture<Bundle> future = ContextAwarenessImpl.getInstance().queryShortMemory(awarenessQueryObject);
        try {
            Bundle bundle = future.get(10, TimeUnit.SECONDS);
            if (bundle == null) {
                Logger.warn(TAG, "future result is null");
                storeQueryState(key, "false");
                return "";
            }
            if (bundle.getInt(CODE) != SUCCESS_CODE) {
                Logger.warn(TAG, "getShortMemoryDataBy result code is not success");
                storeQueryState(key, "false");
                return "";
            }
            // The state is stored as true as soon as the code succeeds, before the content is
            // checked, so a success with null content still records true.
            storeQueryState(key, "true");
            byte[] content = bundle.getByteArray(CONTENT);
            if (content == null) {
                Logger.warn(TAG, "getShortMemoryDataBy result content is null");
                return "";
            }
            Logger.debug(TAG, String.format(Locale.ENGLISH, "getRecordFromCa：%s", new String(content, StandardCharsets.UTF_8)));
            return new String(content, StandardCharsets.UTF_8);
        } catch (ExecutionException | InterruptedException | ArrayIndexOutOfBoundsException | TimeoutException e) {
            Logger.error(TAG, "failed to get result");
        }
        return "";
    }

    /**
     * 获取指定时间段内 top uageFre
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param maxNum 最大数目
     * @return JSON串
     */
    public static String queryDailyTopAppUsage(long startTime, long endTime, int maxNum) {
        // The record name serves as both the record argument and the state key, and
        // storeQueryState ignores that key.
        return executeQuery(QueryObject.create(GET_RECORD).putArg(RECORD, "DailyTopAppUsageFrequency")
                .putArg(START_TIME, startTime).putArg(END_TIME, endTime)
                .putArg(MAX_NUM, maxNum), "DailyTopAppUsageFrequency");
    }

    /**
     * Duplicate package names collapse into a single set entry.
     */
    private static Set toPackageNameSet(List<DailyTopAppUsageFrequencyResult.App> apps) {
        return (Set) apps.stream().map(DailyTopAppUsageFrequencyResult.App::getPackageName).collect(Collectors.toSet());
    }

    /**
     * Copies each map entry onto the request with the putArg overload that matches its runtime
     * type. A Float is widened to double. Any other type is skipped with a warning and is
     * therefore absent from the query.
     */
    private static QueryObject buildQueryObject(@NotNull String apiName, @NotNull Map<String, Object> argsMap) {
        QueryObject queryObject = QueryObject.create(apiName);
        // The @NotNull annotations do not stop a null map at run time; in that case the request
        // carries only the API name.
        if (argsMap == null) {
            Logger.warn(TAG, "buildQueryObject: input args is null");
            return queryObject;
        }
        for (Map.Entry<String, Object> entry : argsMap.entrySet()) {
            // Optional.map yields empty for a null key or value, so a null key becomes an empty
            // string and a null value becomes a plain Object that falls to the warning branch.
            String key = Optional.of(entry).map(Map.Entry::getKey).orElse("");
            Object value = Optional.of(entry).map(Map.Entry::getValue).orElse(new Object());
            if (value instanceof Integer) {
                queryObject.putArg(key, (int) value);
            } else if (value instanceof Long) {
                queryObject.putArg(key, (long) value);
            } else if (value instanceof Boolean) {
                queryObject.putArg(key, (boolean) value);
            } else if (value instanceof String) {
                queryObject.putArg(key, (String) value);
            } else if (value instanceof Float) {
                queryObject.putArg(key, (double) ((float) value));
            } else if (value instanceof Double) {
                queryObject.putArg(key, (double) value);
            } else if (value instanceof String[]) {
                queryObject.putArg(key, (String[]) value);
            } else if (value instanceof byte[]) {
                queryObject.putArg(key, (byte[]) value);
            } else if (value instanceof Byte) {
                queryObject.putArg(key, (byte) value);
            } else {
                Logger.warn(TAG, "invalid type in buildAwarenessSnapshot");
            }
        }
        return queryObject;
    }

    /**
     * 根据CA返回的DailyTopAppUsageFrequencyResult 的json串 解析出其中的 packageName 转换为 set
     *
     * @param result CA返回的DailyTopAppUsageFrequencyResult 的json串
     * @return Top Frequency 应用包封装成set，如果空则返回空集合
     */
    public static Set<String> parseTopAppPackages(String result) {
        // Unparsable JSON becomes an empty object, and a missing result member becomes an empty
        // string. The result member must be a JSON string holding nested JSON, e.g.
        // {"result":"{\"DailyTopAppUsageFrequency\":{\"value\":{\"apps\":[{\"packageName\":\"a\"}]}}}"}
        // gives {a}.
        JsonObject jsonObject = (JsonObject) JsonUtils.getJsonObject(result).orElse(new JsonObject());
        DailyTopAppUsageFrequencyResult value = (DailyTopAppUsageFrequencyResult) JsonUtils.jsonToBean(jsonObject.get("result") != null ? jsonObject.get("result").getAsString() : "", DailyTopAppUsageFrequencyResult.class).orElse(null);
        // A null at any step (the parsed bean, its frequency, the value or the apps list) ends the
        // chain with an empty HashSet rather than null.
        return Optional.ofNullable(value)
            .map(DailyTopAppUsageFrequencyResult::getDailyTopAppUsageFrequency)
            .filter(Objects::nonNull)
            .map(DailyTopAppUsageFrequencyResult.DailyTopAppUsageFrequency::getValue)
            .filter(Objects::nonNull)
            .map(DailyTopAppUsageFrequencyResult.FrequencyValue::getApps)
            .filter(Objects::nonNull)
            .map(AwarenessRecordUtil::toPackageNameSet)
            .orElse(new HashSet<>());
    }

    /**
     * Only the device fusion feature key is persisted, under RECBATCH_PREDICT_RESULT_KEY; any
     * other key is ignored. The key must not be null, because equals is called on it.
     */
    private static void storeQueryState(String key, String value) {
        if (key.equals(DEVICE_FUSION_FEATURE)) {
            DecisionflowKeyValue keyValue = ComponentAware.getComponent(DecisionflowKeyValue.class);
            keyValue.save(FusionFeatureUtil.RECBATCH_PREDICT_RESULT_KEY, value);
        }
    }
}
