/*
 * Holds shared string constants, a set of key names and three file names, in one place so every
 * user spells them the same way.
 */
package com.huawei.ppsrecommend.common;

public class Constants {
    public static final String LEARNING_KEY = "learning_key";

    /**
     * LEVEL and the four keys below it share the level_ prefix; the four differ only in the day
     * count inside their value.
     */
    public static final String LEVEL = "level";

    public static final String LEVEL_1_DAYS = "level_1days";

    public static final String LEVEL_3_DAYS = "level_3days";

    public static final String LEVEL_7_DAYS = "level_7days";

    public static final String LEVEL_30_DAYS = "level_30days";

    /**
     * The three file names below are bare names with no directory part.
     */
    public static final String SIMILARITY_FILE = "ppsAdsTagsSimilarity.json";

    public static final String INTENT_SIMILARITY_FILE = "ppsAdsTagsIntentSimilarity.json";

    public static final String ADS_CONFIG_FILE = "ppsAds.config";

    public static final String CREATIVE_TAG = "creativeTag";

    public static final String CREATIVE_CATEGORY = "creativeCategory";

    public static final String INTENTS = "intents";

    public static final String UP_LABEL = "upLabel";

    public static final String SCHEMA = "schema";

    public static final String GENDER_NEWDEV_WISEDATA = "gendernewdev_wisedata";

    public static final String FORECAST_AGE_DEV_WISEDATA = "forecastagedev_wisedata";

    public static final String ADS_CONFIG = "ppsAdsConfig";

    public static final String MODEL_INFO_KEY = "modelInfoKey";

    public static final String MODEL_INFO_VALUE = "modelInfoValue";

    /**
     * The private constructor means the class is used only through its static fields and is never
     * instantiated.
     */
    private Constants() {
    }
}
