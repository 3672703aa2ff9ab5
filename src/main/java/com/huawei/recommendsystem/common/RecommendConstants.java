/*
 * Holds constants that the recommend system shares: scene ids, a page size cap, result and version
 * codes, feature names for app and quick-app usage counts within time windows, model result names
 * and two package names.
 */
package com.huawei.recommendsystem.common;

public class RecommendConstants {
    /**
     * Shared separator string. It is kept here so that every user joins or splits values with the
     * same character.
     */
    public static final String SEPARATOR = "-";

    /**
     * Upper bound for a page size. Callers compare against it rather than hard-coding 20.
     */
    public static final int MAX_PAGE_SIZE = 20;

    /**
     * Scene ids are held as strings, not ints, so callers must compare them with equals.
     */
    public static final String SCENE_ID_ONE = "10001";

    public static final String SCENE_ID_TWO = "10002";

    public static final String SCENE_ID_THREE = "10003";

    public static final int SUCCESS_CODE = 0;

    /**
     * 无效的版本号
     */
    public static final int INVALID_VERSION = -1;

    public static final int RECSYS_SERVICE_ID = 100000034;

    /**
     * 基于HiSearch数据的打开App情况 的特征名称 常量
     */
    //习惯周内天的各个App的时间周期内打开次数
    public static final String APP_USAGE_HABITUAL_WEEK_DAY_BY_COUNT_VIA_HISEARCH =
            "AppUsageHabitualWeekDayByCountViaHiSearch";

    //习惯时间的各个App的时间周期内打开次数
    public static final String APP_USAGE_HABITUAL_TIME_BY_COUNT_VIA_HISEARCH =
            "AppUsageHabitualTimeByCountViaHiSearch";

    //各个App的时间周期内打开次数
    public static final String APP_USAGE_COUNT_VIA_HISEARCH = "AppUsageCountViaHiSearch";

    //习惯周内天的各个快应用的时间周期内打开次数
    public static final String FA_USAGE_HABITUAL_WEEK_DAY_BY_COUNT_VIA_HISEARCH =
            "FaUsageHabitualWeekDayByCountViaHiSearch";

    //习惯时间的各个快应用的时间周期内打开次数
    public static final String FA_USAGE_HABITUAL_TIME_BY_COUNT_VIA_HISEARCH = "FaUsageHabitualTimeByCountViaHiSearch";

    //各个快应用的时间周期内打开次数
    public static final String FA_USAGE_COUNT_VIA_HISEARCH = "FaUsageCountViaHiSearch";

    //一天内的各个App中的最近30min内容器的打开次数
    public static final String APP_USAGE_EACH_30_MIN_1_DAY = "AppUsageEach30Min1Day";

    //一周内的各个App中的最近30min内容器的打开次数
    public static final String APP_USAGE_EACH_30_MIN_7_DAYS = "AppUsageEach30Min7Days";

    //一天内的各个快应用中的最近30min内容器的打开次数
    public static final String FA_USAGE_EACH_30_MIN_1_DAY = "FaUsageEach30Min1Day";

    //一周内的各个快应用中的最近30min内容器的打开次数
    public static final String FA_USAGE_EACH_30_MIN_7_DAYS = "FaUsageEach30Min7Days";

    //历史行为聚合的模型推荐结果
    public static final String COMBINE_ROUTINE = "CombineRoutine";

    //最近使用的模型推荐结果
    public static final String RECENTLY_USED = "RecentlyUsed";

    // 搜索的包名
    public static final String SEARCH_PACKAGE_NAME = "com.huawei.search";

    // HD PackageName
    public static final String INTELLIGENT_PACKAGE_NAME = "com.huawei.intelligent";

    /**
     * The private constructor blocks instances, so the class is used only through its static
     * fields.
     */
    private RecommendConstants() {
    }
}
