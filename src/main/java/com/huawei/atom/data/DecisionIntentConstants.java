/*
 * Gathers the names of database tables and columns, SharedPreferences files, dimension labels and
 * sentinel values shared by the data classes. EventRegister and Intent use the column names when
 * building ContentValues, and FormTools returns the dimension labels, so changing a value changes
 * the column, file or label those classes use. Some constants share the same text:
 * SCENE_ID_COLUMNS and INSERT_SCENE_ID_COLUMNS are both "scene_id".
 */
package com.huawei.atom.data;

/**
 * 记录常量
 */
public class DecisionIntentConstants {
    /**
     * 多语言描述列名字
     */
    public static final String MULTI_LANGDESC_COLUMNS = "multi_Language_Desc";

    /**
     * 包名列名字
     */
    public static final String PACKAGE_NAME_COLUMNS = "package_name";

    /**
     * 场景类型列名字
     */
    public static final String SCENE_TYPE_COLUMNS = "scene_type";

    /**
     * 版本号列名字
     */
    public static final String VERSION_COLUMNS = "version_code";

    /**
     * 事件类列名字
     */
    public static final String EVENT_NAME_COLUMNS = "event_name";

    /**
     * 业务id列名字
     */
    public static final String BUSINESS_ID_COLUMNS = "business_id";

    /**
     * 广播参数列名字
     */
    public static final String NOTIFY_PARAMS_COLUMNS = "notify_params";

    /**
     * 事件参数列名字
     */
    public static final String EVENT_EXTRAS_COLUMNS = "event_extras";

    /**
     * 会话列名字
     */
    public static final String SESSION_COLUMNS = "session";

    /**
     * id列名字
     */
    public static final String ID_COLUMNS = "id";

    /**
     * 版本列名字
     */
    public static final String CONTENT_VERSION_COLUMNS = "contentVersion";

    /**
     * 场景id列名字
     */
    public static final String SCENE_ID_COLUMNS = "scene_id";

    /**
     * 优先级列名字
     */
    public static final String PRIORITY_COLUMNS = "priority";

    /**
     * 场景名称列名字
     */
    public static final String SCENE_NAME_COLUMNS = "scene_name";

    /**
     * 类型列名字
     */
    public static final String SERVICE_TYPE_COLUMNS = "service_type";

    /**
     * 能力列名字
     */
    public static final String ABILITY_NAME_COLUMNS = "ability_name";

    /**
     * 内容id列名字
     */
    public static final String CONTENT_ID_COLUMNS = "content_id";

    /**
     * 维度列名
     */
    public static final String DIMENSION_COLUMNS = "dimensions";

    /**
     * 发布时间列name
     */
    public static final String RELEASE_TIME_COLUMNS = "release_time";

    /**
     * 模块名列名
     */
    public static final String MODEL_NAME_COLUMNS = "module_name";

    /**
     * 是否需要校验状态列名
     */
    public static final String NEED_TO_CHECK_STATE = "need_to_check_state";

    /**
     * These table names are used as literal SQL identifiers. A changed value no longer matches
     * tables already created under the old name.
     */
    public static final String SCENE_TABLE_NAME = "tbl_sys_scene";
    public static final String SERVICE_TABLE_NAME = "tbl_sys_service";
    public static final String INTENT_TABLE_NAME = "tbl_sys_intent";
    public static final String SCENE_SERVICE_TABLE_NAME = "tbl_sys_service_priority";
    /**
     * Mapping tables that link scene, intent and service rows, going by their names.
     */
    public static final String INTENT_SCENE_TABLE_NAME = "tbl_sys_scene_to_intent_mapping";
    public static final String INTENT_SERVICE_TABLE_NAME = "tbl_sys_intent_to_service_mapping";
    /**
     * This is not a column or table name but a fixed identifier string kept with them.
     */
    public static final String SCENE_REC_ID = "DSxiaoYiSuggestionRec";

    /**
     * 深度链接列名
     */
    public static final String DEEP_LINK_COLUMNS = "deep_link";

    /**
     * 应用名称列名字
     */
    public static final String APP_NAME_COLUMNS = "app_name";

    /**
     * trace id
     */
    public static final String TRACE_ID = "trace_id";

    /**
     * shortcut id
     */
    public static final String SHORTCUT_ID = "shortcut_id";
    /**
     * activity名称列名字
     */
    public static final String ACTIVITY_NAME_COLUMNS = "activity_name";

    /**
     * 配置列名
     */
    public static final String COLUMN_CONFIGS = "configs";

    /**
     * Spelled in camelCase, unlike SCENE_ID_COLUMNS ("scene_id"), so the two constants name
     * different keys and cannot be swapped.
     */
    public static final String COLUMN_SCENE_ID = "sceneId";

    /**
     * 手机形式所支持的尺寸
     */
    public static final String DIMENSION_1X1 = "1*1";
    /**
     * Together with DIMENSION_1X1 above, these are the only labels FormTools.getCardDimension
     * returns apart from the empty string.
     */
    public static final String DIMENSION_1X2 = "1*2";
    public static final String DIMENSION_2X2 = "2*2";

    /**
     * sharedPreference name
     */
    public static final String SCENE_REGISTER_INFO = "sceneRegisterInfo";
    /**
     * SharedPreferences file names, as is SCENE_REGISTER_INFO above. A new name opens a different
     * preferences file, so values saved under the old name are not found.
     */
    public static final String SP_NAME = "DsXiaoYiIntentInfo";
    public static final String SUPPORT_MOBILE_SP_NAME = "DsXiaoYiIntentInfoSupportMobile";

    /**
     * The two FENCE_MAPPING keys share the prefix of SCENE_FENCE_MAPPING_TABLE_NAME below.
     */
    public static final String FENCE_MAPPING_FENCE_KEY = "fence_key";

    public static final String FENCE_MAPPING_TASK_ID_KEY = "task_id";

    public static final String NEED_DOWNLOAD = "need_download";

    /**
     * 表名
     */
    public static final String TABLE_NAME_SCENE_REGISTER = "tbl_sys_scene_register";
    /**
     * Paired with TABLE_NAME_SCENE_REGISTER. EventRegister.toContentValues fills the columns named
     * above, but the caller chooses which table receives them.
     */
    public static final String TABLE_NAME_EVENT_REGISTER = "tbl_data_event_register";

    /**
     * 非法时间
     */
    public static final int INVALID_TIME = -1;

    /**
     * 非法version
     */
    public static final int INVALID_VERSION = -1;

    /**
     * 插入场景的默认时间辍
     */
    public static final long DEFAULT_INSERT_SCENE_TIME = 0;

    /**
     * 记录场景插入时间的表名
     */
    public static final String SCENE_TIME_NAME = "tbl_scene_time";

    /**
     * 记录场景插入时间，值列名字
     */
    public static final String SCENE_TIME_VALUE_COLUMN = "extras";

    /**
     * 插入时间列名字
     */
    public static final String INSERT_TIME_COLUMNS = "insert_time";

    /**
     * 插入场景的场景id列名字
     */
    public static final String INSERT_SCENE_ID_COLUMNS = "scene_id";

    /**
     * 场景和围栏映射表名
     */
    public static final String SCENE_FENCE_MAPPING_TABLE_NAME = "tbl_scene_fence_mapping";

    /**
     * 意图id列名
     */
    public static final String INTENT_ID_COLUMNS = "intent_id";

    /**
     * 意图名列名
     */
    public static final String INTENT_NAME_COLUMNS = "intent_name";

    /**
     * 意图类型列名
     */
    public static final String INTENT_TYPE_COLUMNS = "intent_type";

    /**
     * 注册类型
     */
    public static final String REG_TYPE_COLUMNS = "reg_type";

    /**
     * form名称列名字
     */
    public static final String FORM_NAME_COLUMNS = "form_name";
}
