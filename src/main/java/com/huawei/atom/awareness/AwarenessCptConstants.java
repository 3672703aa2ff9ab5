/*
 * Holds the shared argument keys, fence category names, action and mode values, and integer tags
 * that the awareness helpers use when building and registering Context Awareness fences.
 * MotionStatusAwareness and SwingAwareness import their category, action and mode values from
 * here. The class holds only constants and cannot be instantiated.
 */
package com.huawei.atom.awareness;

/**
 * 描述：提供通用场景常量
 */
public class AwarenessCptConstants {
    /**
     * CA围栏所需参数的参数名
     */
    public static final String CA_FENCE_ARGS_KEY = "args";

    /**
     * decisionflow调用CAKIT所需的参数值
     */
    public static final String DECISIONFLOW_CA_FENCE_ARGS_KEY = "bundle";

    /**
     * 组件调用CAKIT所需的参数值
     */
    public static final String FENCE_KEY = "fenceKey";

    /**
     * CAKIT注册广播监听的mTag
     */
    public static final int GET_BROADCAST = 0;

    /**
     * CAKIT注册前台activity监听的mTag
     */
    public static final int GET_ACTIVITY = 1;

    /**
     * CAKIT注册前台服务监听的mTag
     */
    public static final int GET_FOREGROUND_SERVICE = 3;

    /**
     * CAKIT注册服务监听的mTag
     */
    public static final int GET_SERVICE = 2;

    public static final String PENDING_INTENT_TYPE = "PendingIntentType";

    public static final String ACTIVITY_LIFE_CYCLE_ENTER_FENCE = "ActivityLifeCycleEnterFence";

    public static final String ACTIVITY_LIFE_CYCLE_EXIT_FENCE = "ActivityLifeCycleExitFence";

    public static final String CLOSE_APP_FENCE_CATEGORY = "CloseAppFence";

    public static final String PERIODICITY_TIME_FENCE_CATEGORY = "PeriodicityFence";

    public static final String APP_LIFE_CYCLE_ENTER_FENCE = "AppLifeCycleEnterFence";

    public static final String APP_LIFE_CYCLE_EXIT_FENCE = "AppLifeCycleExitFence";

    public static final String EVENT_CATEGORY = "eventCategory";

    public static final String OPEN_APP_FENCE_CATEGORY = "OpenAppFence";

    public static final String ON_SUBWAY_FENCE_CATEGORY = "OnSubwayFence";

    public static final String OUT_SUBWAY_FENCE_CATEGORY = "OutSubwayFence";

    public static final String ON_HS_RAIL_FENCE_CATEGORY = "OnHsRailFence";

    public static final String OUT_HS_RAIL_FENCE_CATEGORY = "OutHsRailFence";

    public static final String ON_PLANE_FENCE_CATEGORY = "OnPlaneFence";

    public static final String OUT_PLANE_FENCE_CATEGORY = "OutPlaneFence";

    public static final String CALL_IN_FENCE_CATEGORY = "CallInFence";

    public static final String CALL_OUT_FENCE_CATEGORY = "CallOutFence";

    /**
     * MotionStatusAwareness passes each of its category names as both the fence identifier and the
     * event category. Renaming one therefore changes two values sent for that fence.
     */
    public static final String START_RUNNING_FENCE_CATEGORY = "StartRunningFence";

    public static final String STOP_RUNNING_FENCE_CATEGORY = "StopRunningFence";

    public static final String START_WALKING_FENCE_CATEGORY = "StartWalkingFence";

    public static final String STOP_WALKING_FENCE_CATEGORY = "StopWalkingFence";

    /**
     * Used with the "stay" state: the staying fence pairs it with the enter action, and
     * NON_STAYING_FENCE_CATEGORY pairs with the exit action.
     */
    public static final String STAYING_FENCE_CATEGORY = "StayingFence";

    public static final String NON_STAYING_FENCE_CATEGORY = "NonStayingFence";

    public static final String ENTER_LOCK_SCREEN_CATEGORY = "EnterLockScreenFence";

    public static final String EXIT_LOCK_SCREEN_CATEGORY = "ExitLockScreenFence";

    public static final String EARPHONE_CONNECT_FENCE_CATEGORY = "EarphoneConnectBluetoothFence";

    public static final String EARPHONE_DISCONNECT_FENCE_CATEGORY = "EarphoneDisconnectBluetoothFence";

    public static final String SCREEN_ON_FENCE_CATEGORY = "ScreenOnFence";

    public static final String SCREEN_OFF_FENCE_CATEGORY = "ScreenOffFence";

    public static final String APP_LIFE_FENCE_CALLBACK = "appLifeFenceCallback";

    /**
     * MotionStatusAwareness sends this action value for its start-running, start-walking and
     * staying fences. It has the same text as the private ENTER key in AppLifecycleFence.
     */
    public static final String FENCE_ACTION_ENTER = "enter";

    /**
     * Action value sent for the stop-running, stop-walking and non-staying fences, and the same
     * text as AppLifecycleFence's EXIT key.
     */
    public static final String FENCE_ACTION_EXIT = "exit";

    public static final String FENCE_MODE_NORMAL = "normal";

    /**
     * MotionStatusAwareness sends this value under "mode" for every movement fence it builds.
     * FENCE_MODE_NORMAL is the other mode value kept here.
     */
    public static final String FENCE_MODE_REALTIME = "realtime";

    /**
     * SwingAwareness uses this as the identifier, event category and business name of its
     * code-scan fence. It uses UNIVERSAL_PAY_FENCE_CATEGORY the same three ways for its pay fence.
     */
    public static final String UNIVERSAL_CODE_SCAN_FENCE_CATEGORY = "UniversalCodeScan";

    public static final String UNIVERSAL_PAY_FENCE_CATEGORY = "UniversalPaymentFence";

    /**
     * Same text as the argument key that AppLifecycleFence and MotionStatusAwareness use for the
     * fence action.
     */
    public static final String KEY_FENCE_ACTION = "action";

    public static final String FENCE_ACTION_LOCK = "lock";

    public static final String FENCE_ACTION_UNLOCK = "unlock";

    public static final String REGISTER_PERMANENT_AWARENESS_EVENT = "RegisterPermanentAwareness";

    /**
     * The private constructor stops the holder from being instantiated.
     */
    private AwarenessCptConstants() {
    }
}
