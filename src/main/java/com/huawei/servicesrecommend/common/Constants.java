/*
 * Holds the shared constants for the recommendation code. These are string keys for the frequency,
 * intent, domain, label, package, time and weekday columns, a date pattern, a default version,
 * frequency bounds, configuration file and cache names, and feature-level values. The class
 * exposes only static final members and cannot be instantiated, so callers reference the constants
 * through the class name.
 */
package com.huawei.servicesrecommend.common;

/**
 * 常量
 */
public class Constants {
    /**
     * 一天频次字段的key
     */
    public static final String ONE_DAY_FREQUENCY_COLUMN = "one_day_frequency";
    /**
     * 三天频次字段的key
     */
    public static final String THREE_DAY_FREQUENCY_COLUMN = "three_day_frequency";
    /**
     * 七天频次字段的key
     */
    public static final String SEVEN_DAY_FREQUENCY_COLUMN = "seven_day_frequency";
    /**
     * 三十天频次字段的key
     */
    public static final String THIRTY_DAY_FREQUENCY_COLUMN = "thirty_day_frequency";
    /**
     * 意图id字段的key
     */
    public static final String APP_INTENT_COLUMN = "app_intent";
    /**
     * 域id字段的key
     */
    public static final String DOMAIN_ID_COLUMN = "domain_id";
    /**
     * 标签字段的key
     */
    public static final String LABEL_NAME_COLUMN = "label_name";
    /**
     * 包名字段的key
     */
    public static final String PACKAGE_NAME_COLUMN = "package_name";
    /**
     * 开始时间字段的key
     */
    public static final String TIME_START_COLUMN = "time_start";
    /**
     * 结束时间字段的key
     */
    public static final String TIME_END_COLUMN = "time_end";
    /**
     * 星期字段的key
     */
    public static final String WEEKDAY_COLUMN = "weekday";
    /**
     * 时间格式
     */
    public static final String DATE_PATTERN = "yyyyMMdd";
    /**
     * 默认版本号
     */
    public static final int INIT_VERSION = 1000;
    /**
     * string的空
     */
    public static final String STR_EMPTY = "";
    /**
     * string的null
     */
    public static final String NULL = "null";
    /**
     * 频次下界
     */
    public static final int LOWER_BOUND = 0;
    /**
     * 频次上界
     */
    public static final int UPPER_BOUND = 100;
    /**
     * -1
     */
    public static final int MINUS_ONE = -1;
    /**
     * string的true
     */
    public static final String TRUE = "true";
    /**
     * string的false
     */
    public static final String FALSE = "false";
    /**
     * 配置文件名字
     */
    public static final String RECALL_CONFIG_NAME = "ds_intent_recall_rule_config.json";
    /**
     * json文件读取的缓存key
     */
    public static final String INTENT_RECALL_PARAM_RESOURCE_ID = "ds_intent_recall_rule_config";
    /**
     * 同步数据的默认数量
     */
    public static final int SYNC_DATA_DEFAULT_AMOUNT = 0;
    /**
     * 部分特征value的LEVEL_1DAYS
     */
    public static final String LEVEL_1DAYS = "level_1days";
    /**
     * 部分特征value的LEVEL_7DAYS
     */
    public static final String LEVEL_7DAYS = "level_7days";
    /**
     * 小时分钟转换
     */
    public static final int MINUTES_HOUR = 60;
    /**
     * 用户习惯天数
     */
    public static final String HABITUAL_DAY_14DAYS = "habitual_day_14days";
    /**
     * The habitual day keys continue the 14-day key above with 30, 60, 90 and 180 day windows.
     * Each string ends with its window length, for example "habitual_day_90days".
     */
    public static final String HABITUAL_DAY_30DAYS = "habitual_day_30days";
    public static final String HABITUAL_DAY_60DAYS = "habitual_day_60days";
    public static final String HABITUAL_DAY_90DAYS = "habitual_day_90days";
    public static final String HABITUAL_DAY_180DAYS = "habitual_day_180days";
    /**
     * The habitual time keys cover the same five windows as the habitual day keys (14, 30, 60, 90
     * and 180 days). They differ from those keys only in the "time" segment of the string.
     */
    public static final String HABITUAL_TIME_14DAYS = "habitual_time_14days";
    public static final String HABITUAL_TIME_30DAYS = "habitual_time_30days";
    public static final String HABITUAL_TIME_60DAYS = "habitual_time_60days";
    public static final String HABITUAL_TIME_90DAYS = "habitual_time_90days";
    public static final String HABITUAL_TIME_180DAYS = "habitual_time_180days";
    /**
     * Plain string key whose value is the constant name in lower case, like most keys in this
     * class.
     */
    public static final String LEARNING_KEY = "learning_key";
    /**
     * The private constructor blocks instantiation, so every member is reached statically.
     */
    private Constants() {
    }
}
