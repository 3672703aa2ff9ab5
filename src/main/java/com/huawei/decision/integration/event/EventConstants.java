/*
 * String names of the events that rules and decision flows match on. Each constant's value is the
 * event name itself. Most values follow the constant's name in camel case with an Event suffix,
 * but some do not: SMART_SUGGESTION_EVER_USED_EVENT and HI_CALL_BINDER_DIED_EVENT hold
 * intent-action style strings, FEEDBACK_FROM_TIPS_CLICK_EVENT is just FeedbackEvent, and
 * DO_RECOMMEND has no suffix. Matching is by the string value, so renaming a constant is harmless,
 * but changing a value changes which events line up. ScreenOnEvent and ScreenOffEvent pass the
 * same literals as SCREEN_ON_EVENT and SCREEN_OFF_EVENT, so those pairs must change together.
 */
package com.huawei.decision.integration.event;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * The interface carries DecisionflowImportable as a whole, and BUSINESS_SUBSCRIPTION_INIT_EVENT
 * carries it again on its own field. Interface fields are implicitly public static final
 * compile-time constants, so Java copies their values into the classes that use them. After a
 * value changes, every user has to be recompiled, or it keeps the old string.
 */
@DecisionflowImportable
public interface EventConstants {
    /**
     * Launcher 开启
     */
    String LAUNCHER_OPEN_EVENT = "LauncherOpenEvent";

    /**
     * Launcher 退出
     */
    String LAUNCHER_CLOSE_EVENT = "LauncherCloseEvent";

    /**
     * Activity 开启
     */
    String ACTIVITY_OPEN_EVENT = "ActivityOpenEvent";

    /**
     * Activity 关闭
     */
    String ACTIVITY_CLOSE_EVENT = "ActivityCloseEvent";

    /**
     * App started
     */
    String APP_OPEN_EVENT = "AppOpenEvent";

    /**
     * App exit
     */
    String APP_CLOSE_EVENT = "AppCloseEvent";

    /**
     * Headset plug
     */
    String HEADSET_PLUG_EVENT = "HeadsetPlugEvent";

    /**
     * Screen unlock
     */
    String SCREEN_UNLOCK_EVENT = "ScreenUnlockEvent";

    /**
     * Face unlock
     */
    String FACE_UNLOCK_EVENT = "FaceUnlockEvent";

    /**
     * Screen bright screen
     */
    String SCREEN_ON_EVENT = "ScreenOnEvent";

    /**
     * Screen off
     */
    String SCREEN_OFF_EVENT = "ScreenOffEvent";

    /**
     * Enter the fence event
     */
    String ENTER_GEOFENCE_EVENT = "EnterGeoFenceEvent";

    /**
     * Location change over a distance threshold
     */
    String LOCATION_CHANGES_500_METERS_EVENT = "LocationChange100MetersEvent";

    /**
     * Location change event
     */
    String LOCATION_CHANGES_EVENT = "LocationChangesEvent";

    /**
     * Time arrives.
     */
    String TIME_CHANGES_1_HOUR_EVENT = "TimeChanges1HourEvent";

    /**
     * 10:00
     */
    String TIME_CHANGES_10_CLOCK_EVENT = "TimeChanges10ClockEvent";

    /**
     * Backup and restore complete events
     */
    String BACKUP_RECOVER_COMPLETE_EVENT = "BackupRecoverCompleteEvent";

    /**
     * 12:00
     */
    String TIME_CHANGES_12_CLOCK_EVENT = "TimeChanges12ClockEvent";

    /**
     * business subscribe init event
     */
    @DecisionflowImportable
    String BUSINESS_SUBSCRIPTION_INIT_EVENT = "BusinessSubscriptionInitEvent";

    /**
     * Daily time change
     */
    String TIME_CHANGES_1_DAY_EVENT = "TimeChanges1DayEvent";

    /**
     * Start x hours X hours after booting.
     */
    String TIME_CHANGES_X_HOURS_AFTER_BOOTING_EVENT = "TimeChangesXHoursAfterBootingEvent";

    /**
     * 铃声切换
     */
    String RINGER_MODE_CHANGED_EVENT = "RingerModeChangedEvent";

    /**
     * 在车机连接手机蓝牙
     */
    String CAR_BLUETOOTH_CONNECTED = "CarBluetoothConnected";

    /**
     * 车机与手机蓝牙断开
     */
    String CAR_BLUETOOTH_DISCONNECTED = "CarBluetoothDisconnected";

    /**
     * 设备克隆
     */
    String DEVICE_CLONE = "DeviceCloneEvent";

    /**
     * 规则生命周期检查
     */
    String RULE_LIFECYCLE_CHECK_EVENT = "RuleLifeCycleCheckEvent";

    /**
     * 已经到家
     */
    String GET_HOME_EVENT = "GetHomeEvent";

    /**
     * 离开家
     */
    String LEAVE_HOME_EVENT = "LeaveHomeEvent";

    /**
     * 已经到达公司
     */
    String GET_COMPANY_EVENT = "GetCompanyEvent";

    /**
     * 离开公司
     */
    String LEAVE_COMPANY_EVENT = "LeaveCompanyEvent";

    /**
     * 功能使用事件
     */
    String FEATURE_USED = "FeatureUsedEvent";


    /**
     * 执行推荐事件
     */
    String DO_RECOMMEND = "DoRecommend";

    /**
     * 手机设备总使用时长超过阈值
     */
    String DEVICE_TOTAL_USETIME_EXCEEDTHRESHOLD = "DeviceTotalUsetimeExceedThresholdEvent";

    /**
     * 单次解锁事件
     */
    String SCREEN_SINGLE_UNLOCK = "ScreenSingleUnlockEvent";

    /**
     * 注册广播事件
     */
    String REGISTER_BROADCAST_EVENT = "RegisterBroadcastEvent";

    /**
     * 设备注册数据库监控事件
     */
    String REGISTER_DATABASE_MONITOR = "DatabaseMonitorEvent";

    /**
     * 出国事件
     */
    String GET_OVERSEA_EVENT = "GetOverseaEvent";

    /**
     * 到非家所在城市事件
     */
    String GET_NOT_RESIDENCE_EVENT = "GetNotResidenceEvent";

    /**
     * 地图信息上报围栏事件
     */
    String MAP_INFO_REPORT_FENCE_EVENT = "MapInfoReportFenceEvent";

    /**
     * 设备画像数据更新事件
     */
    String DEVICE_PROFILE_UPDATE_DATA_EVENT = "DeviceProfileUpdateDataEvent";

    /**
     * 静止运动状态事件
     */
    String MOVEMENT_STILL_EVENT = "MSDPMovementTypeStillEvent";

    /**
     * 相对静止运动状态事件
     */
    String MOVEMENT_RELATIVE_STILL_EVENT = "MSDPMovementTypeRelativeStillEvent";

    /**
     * 步行运动状态事件
     */
    String MOVEMENT_WALKING_EVENT = "MSDPMovementTypeWalkingEvent";

    /**
     * 跑步运动状态事件
     */
    String MOVEMENT_RUNNING_EVENT = "MSDPMovementTypeRunningEvent";

    /**
     * 骑自行车运动状态事件
     */
    String MOVEMENT_ON_BICYCLE_EVENT = "MSDPMovementTypeOnBicycleEvent";

    /**
     * 车内运动状态事件
     */
    String MOVEMENT_IN_VEHICLE_EVENT = "MSDPMovementTypeInVehicleEvent";

    /**
     * 高铁运动状态事件
     */
    String MOVEMENT_HIGH_SPEED_RAIL_EVENT = "MSDPMovementTypeHighSpeedRailEvent";

    /**
     * 电梯运动状态事件
     */
    String MOVEMENT_ELEVATOR_EVENT = "MSDPMovementTypeElevatorEvent";

    /**
     * 多天手机设备总使用时长超过阈值
     */
    String MULTIDAY_DEVICE_TOTAL_USETIME_EXCEEDTHRESHOLD = "MultiDayDeviceTotalUsetimeExceedThresholdEvent";

    /**
     * 解锁次数超过阈值
     */
    String SCREEN_UNLOCK_TIMES_EXCEEDTHRESHOLD = "ScreenUnlockTimesExceedThresholdEvent";

    /**
     * 单类型应用总使用时长超过阈值
     */
    String SINGLE_APP_TOTAL_USETIME_EXCEEDTHRESHOLD = "SingleAppTotalUsetimeExceedThresholdEvent";

    /**
     * 单类型应用连续使用时长超过阈值
     */
    String SINGLE_APP_CONTINUOUS_USETIME_EXCEEDTHRESHOLD = "SingleAppContinuousUsetimeExceedThresholdEvent";

    /**
     * 智慧建议使用事件
     */
    String SMART_SUGGESTION_EVER_USED_EVENT = "com.huawei.vassistant.intent.action.SmartSuggestion";

    /**
     * 读信提醒推荐事件
     */
    String RECOMMEND_READ_REMIND_EVENT = "RecommendReadRemindEvent";

    /**
     * 智慧屏 读信提醒事件
     */
    String SMART_SCREEN_READ_REMIND_EVENT = "SmartScreenReadRemindEvent";

    /**
     * 智慧屏 读信提醒使用事件
     */
    String SMART_SCREEN_READ_REMIND_USED_EVENT = "SmartScreenReadRemindUsedEvent";

    /**
     * 停留在聊天应用时的推荐事件
     */
    String RECOMMEND_STAY_IN_CHAT_APP_EVENT = "RecommendStayInChatAppEvent";

    /**
     * 智慧屏使用事件
     */
    String SMART_SCREEN_USED_EVENT = "SmartScreenUsedEvent";

    /**
     * 智慧屏 停留在聊天应用事件
     */
    String SMART_SCREEN_STAY_IN_CHAT_APP_EVENT = "SmartScreenStayInChatAppEvent";

    /**
     * 超时事件
     */
    String TIME_OUT = "TimeOutEvent";

    /**
     * 闹钟提醒事件
     */
    String ALARM_ALERT_EVENT = "AlarmAlertEvent";

    /**
     * 来自提示的反馈事件
     */
    String FEEDBACK_FROM_TIPS_EVEN = "FeedBackFormTipsEvent";

    /**
     * 指关节截屏推荐事件
     */
    String KNUCK_SCREEN_SHOT_RECOMMEND_EVENT = "KnuckScreenShotRecommendEvent";

    /**
     * 指关节截屏使用
     */
    String KNUCK_SCREEN_SHOT_USED_EVENT = "KnuckScreenShotUsedEvent";

    /**
     * 动态卡片更新完整消息事件
     */
    String HIACTION_CARDUPDATE_EVENT = "HiActionCardUpdateEvent";

    /**
     * HiAction 快递事件
     */
    String HIACTION_EXPRESS_EVENT = "HiActionExpressEvent";

    /**
     * 指关节截屏
     */
    String KNUCK_SCREEN_SHOT_EVENT = "KnuckScreenShotEvent";

    /**
     * 提示点击反馈事件
     */
    String FEEDBACK_FROM_TIPS_CLICK_EVENT = "FeedbackEvent";

    /**
     * 电源模式改变
     */
    String POWER_MODE_CHANGED_EVENT = "PowerModeChangedEvent";

    /**
     * 网络阶段发生变化事件
     */
    String NETWORK_STAGE_CHANGED_EVENT = "NetworkStageChangedEvent";

    /**
     * wifi状态变化事件
     */
    String WIFI_STAGE_CHANGED_EVENT = "WifiStageChangedEvent";

    /**
     * 系统升级事件
     */
    String SYSTEM_UPDATE = "SystemUpdateEvent";

    /**
     * 手势解锁事件
     */
    String GESTURE_UNLOCK_EVENT = "GestureUnlockEvent";

    /**
     * 数字健康
     */
    String DIGITAL_HEALTH_EVENT = "DigitalHealthEvent";

    /**
     * 休息时间
     */
    String REST_TIME_EVENT = "RestTimeEvent";

    /**
     * 状态栏可见性变化
     */
    String STATUSBAR_VISIBLE_CHANGE_EVENT = "StatusbarVisibleChangeEvent";

    /**
     * 系统设备绑定CA
     */
    String BIND_CA_EVENT = "BindCaEvent";

    /**
     * 智能电视 场景指导--执行引擎规则存储
     */
    String TV_SCENE_GUIDE_RULE_SAVE_EVENT = "TvSceneGuideRuleSaveEvent";

    /**
     * 查询个性化推荐规则
     */
    String QUERY_TIPS_RULES_EVENT = "QueryTipsRulesEvent";

    /**
     * 短信接收
     */
    String TELEPHONY_SMS_RECEIVED_EVENT = "TelephonySMSReceivedEvent";

    /**
     * 剪贴板复制推荐事件
     */
    String RECOMMEND_CLIP_BOARD_COPY_EVENT = "RecommendClipBoardCopyEvent";

    /**
     * HiCall binder 死亡事件
     */
    String HI_CALL_BINDER_DIED_EVENT = "huawei.intent.hicall.binderDied";

    /**
     * The value is NewDayEvent, which is distinct from TIME_CHANGES_1_DAY_EVENT and from the
     * TIME_ARRIVAL_ONCE and TIME_ARRIVAL_PERIODIC names below. Code that compares event names must
     * use the exact constant, because these daily and timed names never match each other.
     */
    String NEW_DAY = "NewDayEvent";

    /**
     * 单次定时到达事件
     */
    String TIME_ARRIVAL_ONCE = "TimeArrivalOnceEvent";

    /**
     * 周期定时到达事件
     */
    String TIME_ARRIVAL_PERIODIC = "TimeArrivalPeriodicEvent";

    /**
     * 功能使用推荐通知
     */
    String RECOMMEND_FEATURE_USED_NOTIFICATION = "RecommendFeatureUsedNotification";

    // 系统启动完成事件
    String SYSTEM_READY_EVENT = "SystemReadyEvent";
}
