/*
 * Groups constants shared by the decision utilities: identifiers of configuration resources, a
 * switch key, a version key and two default timing values. It also holds column names for POI rule
 * records, and three enums that pair an outcome, an operation kind or a failure cause with a
 * numeric string code.
 */
package com.huawei.decision.util;

public class ResourceConstants {
    /**
     * poi uuid
     */
    public static final String POI_RESOURCE_ID = "poi_rules_config";
    /**
     * 场景配置uuid
     */
    public static final String SCENES_RESOURCE_ID = "ds_scenes_config";

    /**
     * 推荐引擎uuid
     */
    public static final String REC_ENGINE_RESOURCE_ID = "rec_engine_config";

    /**
     * 小e送票过滤配置资源文件uuid
     */
    public static final String FLIGHT_EASY_CHECK_CONFIG_RES_ID = "flight_easy_check_config";

    /**
     * 推荐引擎开关
     */
    public static final String REC_ENGINE_SWITCH = "recEngineSwitch";

    /**
     * This is the key name for the POI rules configuration version, distinct from POI_RESOURCE_ID,
     * which names the resource itself.
     */
    public static final String POI_RULES_CONFIG_VERSION_KEY = "poi_rules_config_version";

    /**
     * The default exit and stay times are bare ints with no unit attached here; the unit is set by
     * the code that reads them.
     */
    public static final int DEFAULT_EXIT_TIME = 120;
    public static final int DEFAULT_STAY_TIME = 0;

    /**
     * poi type column
     */
    public static final String POI_TYPE_COLUMN = "poiType";

    /**
     * sub poi rule name column
     */
    public static final String SUB_POI_RULE_NAME_COLUMN = "subPoiRuleName";

    /**
     * recall ability column
     */
    public static final String RECALL_ABILITY_COLUMN = "recallAbility";

    /**
     * package names column
     */
    public static final String PACKAGE_NAMES_COLUMN = "packageNames";

    /**
     * sub poi rule id column
     */
    public static final String SUB_POI_RULE_ID_COLUMN = "subPoiRuleId";

    /**
     * maxNumber column
     */
    public static final String MAX_NUMBER_COLUMN = "maxNumber";

    /**
     * extras column
     */
    public static final String EXTRAS_COLUMN = "extras";

    /**
     * 结果
     */
    public enum Result {
        /**
         * 成功
         */
        SUCCESS("1"),
        /**
         * 失败
         */
        FAIL("2");

        /**
         * The code is assigned only by the constructor and read only through getCode. The two
         * codes differ, so a code identifies exactly one constant.
         */
        private String code;

        Result(String code) {
            this.code = code;
        }

        /**
         * getCode
         *
         * @return String
         */
        public String getCode() {
            return code;
        }
    }

    /**
     * 操作类型
     */
    public enum OperateType {
        /**
         * 1 注册更新
         */
        REGISTER_TYPE("1"),
        /**
         * 2 升级更新
         */
        UPDATE_TYPE("2");

        /**
         * As in Result, the code is set once in the constructor. "1" marks a registration update
         * and "2" an upgrade update.
         */
        private String code;

        OperateType(String code) {
            this.code = code;
        }

        /**
         * getCode
         *
         * @return String
         */
        public String getCode() {
            return code;
        }
    }

    /**
     * 失败原因
     */
    public enum FailedReason {
        /**
         * 1 版本不满足
         */
        VERSION_NOT_SATISFY("1"),
        /**
         * 2 来源为空
         */
        ORIGINS_EMPTY("2"),
        /**
         * 3 文件更新失败
         */
        UPDATE_FILE_FAIL("3");

        /**
         * Each of the three constants carries a distinct code from "1" to "3", so a code maps back
         * to a single failure cause.
         */
        private String code;

        FailedReason(String code) {
            this.code = code;
        }

        /**
         * getCode
         *
         * @return String
         */
        public String getCode() {
            return code;
        }
    }
}
