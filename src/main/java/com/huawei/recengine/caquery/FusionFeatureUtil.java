/*
 * Reads batch feature data through AwarenessRecordUtil and turns it into rows, click counts,
 * device feature lists and a cached top-app set. queryRawItemList splits a time window into at
 * most eight slices and queries each slice through queryFusionData, which zips the reply's columns
 * and data rows into maps. For the v3 API it also saves how many slice replies were not
 * list-shaped. queryUserOperationClicks counts serviceId clicks from those rows. getTopAppUsage
 * serves the top-app set from the key-value store and queries and caches it through
 * refreshTopAppUsage when nothing is stored.
 */
package com.huawei.recengine.caquery;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 特征工程工具类RecEngine特征工程核心方法和一些特征固定配置
 *
 */
public class FusionFeatureUtil {
    private static final String TAG = "FusionFeatureUtil";
    /**
     * topAppUsageKey
     */
    private static final String TOP_APP_USAGE_KEY = "topAppUsageKey";
    private static final int TOP_APP_USAGE_DAYS = 7;
    private static final int TOP_APP_USAGE_MAX_NUM = 10;
    /**
     * Counts v3 slice replies whose data or columns were not lists; it is static, reset at the
     * start of each v3 queryRawItemList and saved at its end.
     */
    private static int invalidResponseCount = 0;

    /**
     * RECBATCH_TRAINING_RESULT_KEY
     */
    public static final String RECBATCH_TRAINING_RESULT_KEY = "recBatchTrainingDataResultKey";

    /**
     * RECBATCH_PREDICT_RESULT_KEY
     */
    public static final String RECBATCH_PREDICT_RESULT_KEY = "recBatchPredictDataResultKey";

    private static final String USER_OPERATION = "userOperation";

    private static final String SERVICE_ID = "serviceId";


    /**
     * serviceId => 统计用的别名
     */
    private static final Map<String, String> SERVICE_ID_ALIASES = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("wallet_shoujichongzhi\\u0026instantAccess", "shoujichongzhi");
            put("shenghuojiaofei\\u0026instantAccess", "shenghuojiaofei");
            put("wallet_jiayou1\\u0026instantAccess", "fujinjiayou2");
            put("jiugongge_jiankang160\\u0026instantAccess", "guahao");
            put("jiugongge_58TongCheng\\u0026instantAccess", "58tongcheng");
            put("jiugongge_anjuke\\u0026instantAccess", "anjuke");
            put("jiugongge_didi\\u0026instantAccess", "didichuxing");
            put("TCLXhuochepiao1\\u0026instantAccess", "huochepiao");
            put("sibingTCLXjipiao\\u0026instantAccess", "jipiao");
            put("sibingTCLXjiudian\\u0026instantAccess", "jiudian");
            put("jiugongge_MeiTuan1\\u0026instantAccess", "meituanwaimai");
            put("jiugongge_huaweishangcheng\\u0026instantAccess", "huaweishangcheng_shouji");
            put("jiugongge_maoyan\\u0026instantAccess", "dianyingyanchu");
            put("wallet_jiedai1\\u0026instantAccess", "jieqian2");
            put("jiugongge_dongfangcaifu2\\u0026instantAccess", "dongfangcaifu2");
        }
    });

    /**
     * 通过CA兑换获取指定时间区间的数据
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param apiName 接口名
     * @return 如 :[key1=value1, key2=value2...]
     */
    private static List<Map<String, String>> queryFusionData(long startTime, long endTime, String apiName) {
        // Returns one map per data row, keyed by the columns list: columns [a,b] and data
        // [[1,2],[3,4]] give [{a=1,b=2},{a=3,b=4}]. An empty reply, non-list fields, empty
        // columns, or any row that is not a non-empty list makes the whole slice an empty list,
        // dropping rows already built.
        Logger.info(TAG, String.format(Locale.ENGLISH, "query fusion data in [%d, %d]", startTime, endTime));
        List<Map<String, String>> fusionFeatureMap;

        Optional<Map> value = queryIntentData(startTime, endTime, apiName);
        if (!value.isPresent()) {
            Logger.warn(TAG, "intentDataOpt is empty");
            fusionFeatureMap = new ArrayList<>(0);
            return fusionFeatureMap;
        }
        Object dataObj = value.get().get(AwarenessRecordUtil.DATA);
        Object keyObj = value.get().get(AwarenessRecordUtil.COLUMNS);
        if (!(dataObj instanceof List && keyObj instanceof List)) {
            Logger.debug(TAG, "dataObj or keyObj is not list");
            if (AwarenessRecordUtil.V3_GET_CORRELATION.equals(apiName)) {
                // Only non-list shapes increase the invalid count; an empty reply or empty columns
                // do not.
                ++invalidResponseCount;
            }
            fusionFeatureMap = new ArrayList<>(0);
            return fusionFeatureMap;
        }
        List<List<String>> rawValue = (List) dataObj;
        List<String> keyOri = (List) keyObj;
        if (keyOri.isEmpty()) {
            Logger.debug(TAG, "keys is null");
            fusionFeatureMap = new ArrayList<>(0);
            return fusionFeatureMap;
        }
        Logger.debug(TAG, String.format(Locale.ENGLISH, "keyOri:%s", keyOri));
        fusionFeatureMap = new ArrayList<>();
        for (Object subRawValue : rawValue) {
            List<String> valueList = (List) Optional.of(subRawValue).filter(FusionFeatureUtil::isListObject).map(FusionFeatureUtil::castToList).filter(FusionFeatureUtil::isNonEmptyList).orElse(new ArrayList<>(0));
            if (valueList.isEmpty()) {
                Logger.warn(TAG, "value is empty");
                fusionFeatureMap = new ArrayList<>(0);
                return fusionFeatureMap;
            }
            // A row whose length differs from the column count becomes an empty map but is still
            // added.
            fusionFeatureMap.add(zipToMap(keyOri, valueList));
        }
        return fusionFeatureMap;
    }

    /**
     * 查询指定时间内的原始数据
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param apiName 接口名
     * @return Object 如：[{key1=value1,key2=value2...},{key1=value1,key2=value2...}]
     */
    public static List<Map<String, String>> queryRawItemList(long startTime, long endTime, String apiName) {
        // Each slice spans three hours.
        long durationMillis = TimeUnit.HOURS.toMillis(3);
        List<Long> timeRangeList = buildTimeSlices(startTime, endTime, durationMillis);
        List<Map<String, String>> rawItemList;
        if (AwarenessRecordUtil.V3_GET_CORRELATION.equals(apiName)) {
            invalidResponseCount = 0;
        }
        // Fewer than two points happens only for an empty or reversed window; nothing is queried
        // and, for v3, the reset count of 0 is not saved.
        if (timeRangeList.size() < 2) {
            Logger.warn(TAG, "time range invalid for {%d, %d}", startTime, endTime);
            rawItemList = new ArrayList<>();
            return rawItemList;
        } else {
            // Starting lastTime at the first point makes the first iteration a no-op, so each
            // adjacent pair of points is queried once, oldest first.
            long lastTime = timeRangeList.get(0);
            rawItemList = new ArrayList<>();
            Iterator<Long> iterator = timeRangeList.iterator();

            while (iterator.hasNext()) {
                long timePoint = iterator.next();
                if (lastTime != timePoint) {
                    rawItemList.addAll(queryFusionData(lastTime, timePoint, apiName));
                    lastTime = timePoint;
                }
            }
            if (AwarenessRecordUtil.V3_GET_CORRELATION.equals(apiName)) {
                // Saved as a decimal string; queryCountOrState reads it back.
                ComponentAware.getComponent(DecisionflowKeyValue.class).save(RECBATCH_TRAINING_RESULT_KEY, String.valueOf(invalidResponseCount));
            }
            Logger.debug(TAG, String.format(Locale.ENGLISH, "rawItemList size: %d", rawItemList.size()));
            return rawItemList;
        }
    }

    /**
     * 根据时间窗口，构建时间轮训序列，oldest ...latest
     *
     * @param startTime 窗口开始时间
     * @param endTime 窗口结束时间
     * @param interval 轮训递减窗口
     * @return List
     */
    private static List<Long> buildTimeSlices(long startTime, long endTime, long interval) {
        // Walks back from endTime in steps of interval, prepending each point: start 0, end 10 h,
        // step 3 h gives 10, 7, 4, 1, then t reaches -2, so 0 is added, giving [0,1,4,7,10]. When
        // nine points are reached the loop breaks with t still above startTime, so startTime is
        // not added: a 27 h window gives 3, 6, … 27, and the span from 0 to 3 is not queried.
        if (endTime <= startTime) {
            return new ArrayList<>(0);
        } else if (interval == 0L) {
            return new ArrayList<>(0);
        } else {
            LinkedList<Long> timeRangeList = new LinkedList<>();
            int count = 0;
            long t = endTime;
            for (; t > startTime; t -= interval) {
                timeRangeList.add(0, t);
                ++count;
                if (count >= 9) {
                    break;
                }
            }
            if (t <= startTime) {
                // startTime becomes the oldest point, so the first slice can be shorter than the
                // interval.
                timeRangeList.add(0, startTime);
            }
            return timeRangeList;
        }
    }

    /**
     * 根据CA提供的设备周边环境特征日志获取周边环境的感知结果
     *
     * @return CA返回的会话数据
     */
    public static List<String> getDeviceFusionFeatures() {
        String fusionFeature =  AwarenessRecordUtil.queryDeviceFusionFeature();
        Logger.debug(TAG, String.format(Locale.ENGLISH, "fusionFeature：%s", fusionFeature));
        if (StringUtils.isEmpty(fusionFeature)) {
            return new ArrayList<>();
        }
        // Unparsable JSON becomes an empty map, which leads to an empty list.
        Map stringObjectMap = (Map) JsonUtils.jsonToBean(fusionFeature, Map.class).orElse(new HashMap<>());
        String deviceFusionFeature;
        if (stringObjectMap.get("deviceFusionFeature") != null) {
            deviceFusionFeature = stringObjectMap.get("deviceFusionFeature").toString();
        } else {
            deviceFusionFeature = "";
        }
        if (StringUtils.isEmpty(deviceFusionFeature)) {
            Logger.info(TAG, "deviceFusionFeature is empty");
            return new ArrayList<>();
        } else {
            // The -1 limit keeps trailing empty fields, so a|b| gives [a, b, ""]; Arrays.asList
            // returns a fixed-size list.
            List<String> fusionFeatureList = Arrays.asList(deviceFusionFeature.split("\\|", -1));
            Logger.info(TAG, "fusionFeatureList: %s", fusionFeatureList);
            return fusionFeatureList;
        }
    }

    /**
     * 获取App常用包
     *
     * @return 常用包的set
     */
    public static Set<String> getTopAppUsage() {
        DecisionflowKeyValue dfKv = ComponentAware.getComponent(DecisionflowKeyValue.class);
        String dbTopAppUsage = dfKv.getValue(TOP_APP_USAGE_KEY);
        // Any non-empty stored text is parsed and returned without a new query; only empty text
        // triggers refreshTopAppUsage, which also writes the store.
        if (!dbTopAppUsage.isEmpty()) {
            Logger.debug(TAG, "geTopAppUsage get from db:%s", dbTopAppUsage);
            return (Set) JsonUtils.jsonToBean(dbTopAppUsage, Set.class).orElse(new HashSet<>());
        } else {
            return refreshTopAppUsage();
        }
    }

    private static boolean isListObject(Object o) {
        return o instanceof List;
    }

    private static List castToList(Object o) {
        return (List) o;
    }

    private static boolean isNonEmptyList(List o) {
        return !o.isEmpty();
    }

    /**
     * Adds one to the count of the operation's serviceId after alias mapping, and skips operations
     * without a serviceId; two operations with an unmapped serviceId x give {x=2}.
     */
    private static void countServiceId(Map clickMap, Map o) {
        if (o.containsKey(SERVICE_ID)) {
            String serviceIdString = String.valueOf(o.get(SERVICE_ID));
            String key = SERVICE_ID_ALIASES.getOrDefault(serviceIdString, serviceIdString);
            // The int cast holds because only this method writes clickMap, and it always stores
            // Integer counts.
            clickMap.put(key, (int) clickMap.getOrDefault(key, 0) + 1);
        }
    }


    /**
     * 获取指定时间内用户发生配置中心卡片点击行为
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param useAPi useAPi
     * @return {@code Map<String, Integer>} 统计用户某个serviceId的点击情况
     */
    public static String queryUserOperationClicks(long startTime, long endTime, String useAPi) {
        // Each row's userOperation column holds a JSON array of operation objects, and rows
        // without that column pass an empty string to fromJsonArray. The result is the click map
        // as JSON, e.g. {"x":2}.
        List<Map<String, String>> rawItemList = queryRawItemList(startTime, endTime, useAPi);
        Map clickMap = new HashMap();
        for (int i = 0; i < rawItemList.size(); ++i) {
            Map map = rawItemList.get(i);
            List operations = JsonUtils.fromJsonArray((String) map.getOrDefault(USER_OPERATION, ""), Map.class);
            if (!operations.isEmpty()) {
                operations.forEach((o) -> {
                    countServiceId(clickMap, (Map) o);
                });
            }
        }
        Logger.debug(TAG, "userOperation clickMap is " + clickMap);
        return JsonUtils.beanToJson(clickMap);
    }

    /**
     * 获取用户点击配置中心的状况
     *
     * @param param param
     * @return 返回从CA获取的状态或次数
     */
    public static String queryCountOrState(String param) {
        String countOrState;
        if (StringUtils.isEmpty(param)) {
            Logger.error(TAG, "queryCountOrState has an empty param");
            return "";
        }
        // Only the two result keys can be read. The training key holds the v3 invalid-response
        // count, and the predict key holds the true or false state written by AwarenessRecordUtil.
        // Any other param returns the text unknown param value.
        switch (param) {
            case RECBATCH_TRAINING_RESULT_KEY:
                countOrState = ComponentAware.getComponent(DecisionflowKeyValue.class).getValue(RECBATCH_TRAINING_RESULT_KEY);
                return countOrState;
            case RECBATCH_PREDICT_RESULT_KEY:
                countOrState = ComponentAware.getComponent(DecisionflowKeyValue.class).getValue(RECBATCH_PREDICT_RESULT_KEY);
                return countOrState;
            default:
                countOrState = "unknown param value";
                Logger.warn(TAG, countOrState);
                return countOrState;
        }
    }

    /**
     * Empty reply text becomes an empty Optional; otherwise whatever jsonToBean yields is
     * returned.
     */
    private static Optional<Map> queryIntentData(long startTime, long endTime, String useAPi) {
        String str = AwarenessRecordUtil.queryBatchTrainingFeature(startTime, endTime, useAPi);
        return StringUtils.isEmpty(str) ? Optional.empty() : JsonUtils.jsonToBean(str, Map.class);
    }

    /**
     * 获取APP常用频率
     *
     * @return 常用包的set
     */
    public static Set<String> refreshTopAppUsage() {
        // The window is the seven days ending now, with at most TOP_APP_USAGE_MAX_NUM apps
        // requested.
        long currentTime = System.currentTimeMillis();
        // An empty result on a failed query is still cached.
        long startTime = currentTime - TimeUnit.DAYS.toMillis(TOP_APP_USAGE_DAYS);
        int maxNum = TOP_APP_USAGE_MAX_NUM;

        Set<String> topAppUsage =  AwarenessRecordUtil.parseTopAppPackages(AwarenessRecordUtil.queryDailyTopAppUsage(startTime, currentTime, maxNum));
        DecisionflowKeyValue dfKv = ComponentAware.getComponent(DecisionflowKeyValue.class);
        dfKv.saveObject(TOP_APP_USAGE_KEY, topAppUsage);

        Logger.info(TAG, "refreshTopAppUsage from CA: %s", topAppUsage);
        return topAppUsage;
    }

    /**
     * Mismatched sizes give an empty map rather than a partial one, and a duplicate column name
     * keeps its later value.
     */
    private static Map<String, String> zipToMap(List<String> keys, List<String> values) {
        Map<String, String> resultMap = new HashMap<>();
        if (keys.size() != values.size()) {
            Logger.warn(TAG, "keys size is not equal values size");
            return resultMap;
        }
        for (int i = 0; i < keys.size(); i++) {
            resultMap.put(keys.get(i), values.get(i));
        }
        return resultMap;
    }
}
