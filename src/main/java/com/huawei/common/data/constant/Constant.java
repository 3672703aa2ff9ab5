/*
 * Compile-time constants shared across the app: comparison results, tri-state flags, time unit
 * factors, system property keys, package and broadcast action names, rule file naming pieces and
 * language codes. Being an interface, every field is implicitly public static final, and the
 * fields tagged DecisionflowImportable carry that mark in addition to the interface itself.
 */
package com.huawei.common.data.constant;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public interface Constant {
    /**
     * 0
     */
    int COMPARE_EQUAL_RES = 0;

    /**
     * -1
     */
    int COMPARE_LESS_RES = -1;

    /**
     * 1
     */
    int COMPARE_MORE_RES = 1;

    /**
     * 2
     */
    int DELETE_RULES = 2;
    /**
     * Together with HOURS_PER_DAY and MINUTES_PER_HOUR this lets durations be built by
     * multiplying, e.g. 7 * 24 * 60 = 10080 minutes in a week.
     */
    int DAYS_PER_WEEK = 7;
    /**
     * DOWNLOAD_RULES (1) and DELETE_RULES (2) are distinct codes, so a single int can say which
     * rule operation is meant.
     */
    int DOWNLOAD_RULES = 1;

    /**
     * 1024
     */
    int BUFFER_SIZE = 1024;

    /**
     * 24
     */
    int HOURS_PER_DAY = 24;

    /**
     * 60
     */
    int MINUTES_PER_HOUR = 60;

    /**
     * -1
     */
    int ERROR_CPT_ID = -1;

    /**
     * -1
     */
    int INVALID_DEF = -1;

    /**
     * 0
     */
    int IS_FALSE = 0;

    /**
     * 1
     */
    int IS_TRUE = 1;

    /**
     * -1
     */
    int IS_UNKNOWN = -1;

    /**
     * Versions are three-digit ints so they compare numerically, e.g. 901 lies between 900 and
     * 910.
     */
    int EMUI_VERSION_900 = 900;

    int EMUI_VERSION_901 = 901;

    int EMUI_VERSION_910 = 910;

    /**
     * -1
     */
    long INVALID_TIME_IN_MILLS = -1L;

    /**
     * System property key names; the value is read elsewhere as a string.
     */
    String RO_BUILD_VERSION_EMUI = "ro.build.version.emui";

    String RO_BASE_VERSION_REAL = "ro.comp.hl.product_base_version.real";

    /**
     * harmonyos platform version
     */
    String HARMONY_OS_BUILD_VERSION = "hw_sc.build.platform.version";

    String STR_EMPTY = "";

    String DRL_SUFFIX = ".drl";

    String DS_ENGINE_PACKAGE = "com.huawei.recsys";

    String INTELLIGENT_PACKAGE = "com.huawei.intelligent";

    String INTELLIGENT_GET_DATA_ACTION = "com.huawei.intelligent.cardata";

    @DecisionflowImportable
    String PACKAGE_TIPS = "com.huawei.tips";

    @DecisionflowImportable
    String TIPS_BROADCAST_ACTION = "com.huawei.tips.QueryRulesVersionUri";

    /**
     * Built at compile time from DS_ENGINE_PACKAGE plus ".permission.NORMAL", so changing that
     * package constant changes this permission too.
     */
    String NORMAL_BROADCAST_PERMISSION = DS_ENGINE_PACKAGE + ".permission.NORMAL";

    String TIPS_BROADCAST_PERMISSION = "com.huawei.decision.permission.ACCESS_PERMISSION";

    @DecisionflowImportable
    String HISUGGESTION_VRC_ACTION = "com.huawei.intelligent.hisuggestion.videoReverseContinueCard";

    String TIPS_RULE_CONFIG_NAME = "Tips_rules.config";

    String INTELLIGENT_RULE_CONFIG_NAME = "Intelligent_rules.config";

    /**
     * SharedPrefsHelper.setRulesQuit splits rule ids on this separator into at most two parts and
     * compares only the head.
     */
    String RULE_FILENAME_SEP = "_";

    String ONLY_DRL_KEY = "_only";

    /**
     * Concatenates to "Tips_rules.config_only".
     */
    String TIPS_ONLY_DRL_KEY = TIPS_RULE_CONFIG_NAME + ONLY_DRL_KEY;

    String RECTYPE_DLG = "1";

    String RECTYPE_NOTIFY = "2";

    String RECTYPE_HIBOARD = "3";

    /**
     * 成功调用
     */
    String SUCCESSFUL_CALL = "1";

    /**
     * 调用失败
     */
    String FAILED_CALL = "0";

    String SINGLETON_MATHOD = "getInstance";

    @DecisionflowImportable
    String LANGUAGE_CHN = "zh";

    String LANGUAGE_ENG = "en";

    @DecisionflowImportable
    String LANGUAGE_SCRIPT_HANS ="Hans";

    /**
     * Sentinel for a factor that has no valid value.
     */
    float INVALID_FLOAT_FACTOR = -999.0f;
}
