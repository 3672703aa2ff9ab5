/*
 * Maps each trace outcome to a numeric report code and a severity string, "warning", "error", or
 * null for outcomes such as success or a completed registration. Constants are looked up by code
 * through getErrorLevelByCode, which walks values() in declaration order. The enum holds no
 * mutable state.
 */
package com.huawei.atom.awareness.ca.trace;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public enum TraceReportCode {

    // 回流的delayed状态主要包括：
    // 1. 延迟围栏注册成功 20006
    // 2. 延迟围栏注册失败 20007

    SUCCEED(20000, null),

    /**
     * 公共检测失败原因
     */

    // 围栏不存在
    NOT_REGISTERED(20001, "warning"),

    // 入参无效
    INVALID_NOTIFY_PARAM(20002, "error"),

    // 推送消息失败
    NOTIFY_FAILED(20003, "warning"),

    // 退出围栏注册失败
    EXIT_FENCE_REGISTER_FAILED(20004, "warning"),

    // 已经触发过一次
    ALREADY_TRIGGERED(20005, "warning"),

    // 围栏延迟注册成功
    DELAY_FENCE_REGISTERED(20006, null),

    // 延迟围栏注册失败
    DELAY_FENCE_REGISTER_FAILED(20007, "error"),

    // 无定位权限
    NO_LOCATION_PERMISSION(20101, "error"),

    // bundle状态无效
    INVALID_BUNDLE_STATE(20102, "error"),

    // 未满足频控报错
    FREQUENCY_CONTROL_UNSATISFIED(20103, "warning"),

    // 停留时长不满足
    INSUFFICIENT_STAY_TIME(20104, "warning"),

    // 不在场景往返期
    NOT_IN_SCENE_PERIOD(20105, "warning"),

    // CA内部解析配置项错误
    CA_PARAMS_PARSER_JSON_STR_FAILED(20106, "warning"),

    // 当前没有配置交通出行的支付类应用
    NO_TRANSPORT_PAYMENT_APP(20201, "warning"),

    // 作为公交应用时，需要看是否配置的NFC应用
    PREFER_NFC_PAYMENT(20202, "warning"),

    // 没有蓝牙snapshot
    NO_BLUETOOTH_SNAPSHOT(20203, "warning"),

    // 蓝牙状态为已断开
    BLUETOOTH_DISCONNECTED(20204, "warning"),

    // 用户口播通过已经触发直接提醒
    ALREADY_ENTER_BY_CODE(20205, "warning"),

    // 用户口播通过仍未触发蓝牙提醒
    NOT_YET_TRIGGERED(20206, "warning"),

    // 蓝牙间歇断连回执
    BLUETOOTH_INTERMITTENT_DISCONNECTION_AND_RECONNECTION(20207, "warning"),

    // 用户口播通过已进站、已开启乘车
    ALREADY_ENTER_AND_ENABLE_COMMUTE(20208, "warning"),

    // 用于记录在外围栏、内围栏等一些没有上下班产品诉求的报错原因
    INVALID_FENCE_PARAM(20301, "error"),

    // 家位置和公司位置均为空
    FIRST_STATE(20401, "warning"),

    // 常驻城市为空或常驻城市存在多个且非最近到达
    RESIDENT_CITY_OR_RECENT_ARRIVALS(20402, "warning"),

    // 跨地区多次触发
    CROSS_REGION_MULTIPLE_TRIGGERS(20403, "warning"),

    // 查询snapshot失败/异常
    CITY_SNAPSHOT_ERROR(20404, "warning"),

    // 当前省市非中国
    CITY_SNAPSHOT_NOT_MATCH(20405, "warning"),

    // 查询up label异常
    UP_LABEL_QUERY_EXCEPTION(20406, "warning"),

    // 非国内 上海的落地检查
    NON_OUTSIDE_CHINA(20411, "warning"),

    // 国家码 为 CN 或者 上海的落地检查
    INVALID_COUNTRY_CODE(20412, "error"),

    // 用户无短信权限
    NO_SMS_PERMISSION(20420, "error"),

    // 用户未开启再次提醒功能
    NOT_RE_REMINDER(20421, "warning"),

    // 首次查询飞常准返回异常
    FIRST_QUERY_FLIGHT_SNAPSHOT_FAILED(20423, "warning"),

    // 二次查询飞常准数据不满足出行提醒条件
    SECOND_QUERY_FLIGHT_SNAPSHOT_FAILED(20424, "error"),

    // 二次查询 息屏
    INVALID_SECOND_QUERY_SCREEN_ON(20425, "warning"),

    // 飞常准的短信不是出票短信
    SMS_NOT_FLIGHT_EVENT(20426, "error"),

    // 飞常准的短信不是确认短信
    SMS_NOT_FLIGHT_DETAIL_EVENT(20427, "error"),

    // 出远门提醒与行李提醒，短信结构不够完善
    INVALID_SMS_FLIGHT_DETAIL_INFO(20428, "error"),

    // 出远门提醒窗口报错 出远门snapshot信息有误
    FLIGHT_SNAPSHOT_INFO_ERROR(20429, "error"),

    // 出远门提醒窗口报错 当前航班出发或已结束
    FLIGHT_CAN_ONT_NOTIFY_OUT(20430, "error"),

    // CA补偿：非通过智慧全局搜索安装
    NOT_INSTALL_BY_GLOBAL_SEARCH(20441, "warning"),

    // 智慧全局搜索补偿 查询ca snapshot异常
    GS_QUERY_CA_SNAPSHOT_ERROR(20442, "error"),

    // CA补偿 CA存在，protrait找不到
    INVALID_BUNDLE_PKG_NAME(20443, "error"),

    // 水电燃的短信不是缴费短信
    SMS_NOT_CARRIER_EVENT(20450, "error"),

    // 水电燃的短信不是确认短信
    SMS_NOT_CARRIER_DETAIL_EVENT(20451, "error"),

    // 水电燃收到短信时处于锁屏态
    RECEIVE_SMS_SCREEN_LOCKED(20452, "warning"),

    // 无开机时间snapshot
    NO_FIRST_BOOT_TIME_SNAPSHOT(20460, "error"),

    // 在解锁主屏重试开机3小时以后重启
    FIRST_BOOT_TIME_OVER_3_HOUR(20461, "warning"),

    // 重试获取开机时间snapshot失败
    RETRY_FIRST_BOOT_TIME_SNAPSHOT_FAILED(20462, "error"),

    // 非收到缴费短信和欠费短信的事件
    LIFE_PAYMENT_SMS_EVENT_TYPE_INVALID(20471, "warning"),

    // 非缴费详情和账号欠费提醒
    LIFE_PAYMENT_SMS_DETAIL_EVENT_TYPE_INVALID(20472, "warning"),

    // 非缴费短信的围栏详情
    LIFE_PAYMENT_SMS_FENCE_CONTENT_ERROR(20473, "warning"),

    // 恶劣天气通知的围栏详情错误
    SHORT_RANGE_WEATHER_CONTENT_ERROR(20480, "warning"),

    // 收到围栏信息时 当前时间大于父业务失效时间
    CURRENT_TIME_GREATER_THEN_EXPIRATION_TIME(20481, "warning"),

    // 非当前围栏
    NOT_CUR_ENTITY(20490, "warning"),

    // 当前进度非检修 非取车
    ENTITY_STARTED(20491, "warning"),

    // 非到家通知或离家通知的场景围栏
    NOTIFY_TYPE_ERROR(20492, "warning"),

    // 长时间未收到用车任务，缺少最近使用用车服务信息
    NO_RECENT_ENTITY(20493, "warning"),

    // 非预订、待用车、已下单、行程中
    CONTENT_STATUS_NOT_SUPPORT(20494, "warning"),

    // 进度和出发时间不匹配
    STATUS_AND_TRAVEL_TIME_NOT_MATCH(20495, "warning"),

    // 当前进度不支持到达通知
    NOT_SUPPORT_ARRIVED_REMIND(20496, null),

    // 已完成进度不支持易检提醒
    NOT_SUPPORT_EASY_CHECK(20497, "warning"),

    /**
     * 到家到公司检测失败原因
     */
    // 非工作日
    NOT_WORKDAY(20510, "warning"),
    // 无home_or_workplace label信息
    NO_HOME_OR_WORKPLACE_LOCATION(20511, "warning"),
    // home_or_workplace label是null经纬度
    HOME_OR_WORKPLACE_LOCATION_INVALID(20512, "warning"),

    // home与workplace间距不满足
    HOME_AND_WORKPLACE_DISTANCE_UNSATISFIED(20513, "warning"),

    // 城市列表为空 or 常驻城市信息为空
    CURRENT_OR_RESIDENT_CITY_EMPTY(20514, "warning"),

    // 用户当前城市不在常驻城市
    CURRENT_NOT_RESIDENT_CITY(20515, "warning"),

    // 当前位置不在家区域内且在公司区域内/当前位置不在公司区域内且在公司区域内
    NOT_IN_HOME_OR_COMPANY(20516, "warning"),

    /**
     * 围栏，场景注册相关
     */
    SCENE_REGISTER_SUCCESS(20501, null),
    /**
     * FENCE_REGISTER_FAIL through SCENE_HAS_BEEN_REGISTERED take consecutive codes 20502 to 20505,
     * right after SCENE_REGISTER_SUCCESS at 20501. They are declared after the 2051x
     * home-and-company group, so declaration order does not follow code order.
     */
    FENCE_REGISTER_FAIL(20502, "error"),
    SCENE_NOT_EXIST(20503, "error"),
    INSERT_TO_SCENE_DATABASE_FAIL(20504, "error"),
    /**
     * A scene that was already registered carries a null level, so getErrorLevelByCode(20505)
     * returns null, just as it does for a code that matches no constant.
     */
    SCENE_HAS_BEEN_REGISTERED(20505, null),
    /**
     * The only code outside the 2xxxx range; getErrorLevelByCode(10000) finds this constant and
     * returns null because its level is null.
     */
    FENCE_REGISTER_SUCCESS(10000, null),

    /**
     * 快报触发相关
     */
    FENCE_REGISTER_TIMEOUT(20601, "error"),

    CAN_NOT_CONNECTED_TO_CA(20602, "error"),

    MODEL_REJECT_REC(20603, "error"),


    DEFAULT_REGISTER_RES_CODE(20998, "warning"),

    // 家或公司位置为空
    HOME_OR_WORKSPACE_LABEL_EMPTY(29101, "warning"),

    /**
     * Declared last although HOME_OR_WORKSPACE_LABEL_EMPTY above uses the larger 29101; the
     * semicolon here ends the constant list before the constructor and fields.
     */
    DEFAULT_RES_CODE(20999, "warning");


    /**
     * Stores the code and level unchanged; a null level stays null and is not replaced by a
     * default.
     */
    TraceReportCode(int errCode, String errorLevel) {
        this.errCode = errCode;
        this.errorLevel = errorLevel;
    }

    /**
     * Linear scan over all constants that compares getCode() with errorCode and returns the level
     * of the first match, e.g. 20002 gives "error" and 20001 gives "warning". A code with no
     * constant, such as 12345, falls through to null, which callers cannot tell apart from a
     * matching constant whose level is null, like SUCCEED at 20000.
     */
    public static String getErrorLevelByCode(int errorCode) {
        for (TraceReportCode codeEnum : TraceReportCode.values()) {
            if (codeEnum.getCode() == errorCode) {
                return codeEnum.getErrorLevel();
            }
        }

        return null;
    }

    /**
     * Returns the numeric report code, not the enum ordinal; FENCE_REGISTER_SUCCESS, for instance,
     * returns 10000.
     */
    public int getCode() {
        return errCode;
    }

    /**
     * Returns "warning", "error" or null; no constant here carries any other value.
     */
    public String getErrorLevel() {
        return errorLevel;
    }


    /**
     * Both fields are final and set only in the constructor, so every constant keeps its code and
     * level for the life of the process.
     */
    private final int errCode;
    private final String errorLevel;

}
