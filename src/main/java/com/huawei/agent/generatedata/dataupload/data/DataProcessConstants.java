/*
 * Holds shared constants: query map keys, correlation names and a few fixed strings and numbers;
 * the private constructor prevents instantiation.
 */
package com.huawei.agent.generatedata.dataupload.data;

/**
 * intent and key value constants.
 *
 */
public final class DataProcessConstants {
    // Correlation
    public static final String correlationKey = "correlation";
    // 查询关联数据起始时间
    public static final String startTimeKey = "startTime";
    // 查询关联数据结束时间
    public static final String endTimeKey = "endTime";

    /**
     * Plain named integers whose names state their values.
     */
    public static final int constantZero = 0;
    public static final int constantTwelve = 12;
    public static final int constantEight = 8;
    public static final int constantFifteen = 15;
    public static final int constantFourteen = 14;
    public static final int constantSixteen = 16;
    /**
     * Comma separator, distinct from the "|" that SeRecData uses to join row values.
     */
    public static final String fieldSeparator = ",";

    /**
     * correlation name.
     */

    public static final String serviceDislikeInfoType = "service_dislike_info";
    public static final String serviceInfoType = "service_info";
    public static final String serviceUsageTrainType = "service_usage_info_train";
    /**
     * CorrelationDataQuery checks this name together with the v3 header to leave the time keys out
     * of the query.
     */
    public static final String serviceUsagePredictType = "service_usage_info_predict";
    public static final String serviceExposureType = "service_exposure";
    public static final String searchUsageInfoType = "search_usage_info";
    public static final String searchInfoType = "search_info";
    public static final String poiInfoType = "poi_info";
    public static final String poiSwitchInfoType = "poi_switch_info";

    /**
     * Same string as serviceDislikeInfoType.
     */
    public static final String serviceDislikeInfoTag = "service_dislike_info";

    /**
     * Numbers held as strings.
     */
    public static final String stringZero = "0";
    public static final String stringTwo = "2";
    public static final String xiaoYiImprovePlanName = "xiaoYiImprovePlan";
    public static final String faCenterImprovePlanName = "faCenterImprovePlan";
    /**
     * An Android package name string.
     */
    public static final String launcherPackageName = "com.huawei.android.launcher";

    private DataProcessConstants() {
    }
}
