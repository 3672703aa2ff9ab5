/*
 * Builds "transport_fence" descriptions for getting on or off a subway, high-speed rail or
 * airplane. It passes them to the ContextAwareness singleton to register or unregister with a
 * listener, or to query whether subway detection is supported. Every public register or unregister
 * method gives a private helper an action ("enter" or "exit"), a transport value and a constant
 * identifier, and that helper builds the fence in "realtime" mode. The identifier constant serves
 * as both fence identifier and event category, while the caller's business string goes to
 * ContextAwareness separately. Unregistration rebuilds the description from the same values.
 */
package com.huawei.atom.awareness;

import androidx.annotation.NonNull;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.atom.awareness.ca.UnRegisterListener;

/**
 * 交通出行围栏
 *
 * 1、地铁上 注册 & 解注册
 * 2、地铁下 注册 & 解注册
 * 3、飞机上 注册 & 解注册
 * 4、飞机下 注册 & 解注册
 * 5、高铁上 注册 & 解注册
 * 6、高铁下 注册 & 解注册
 *
 **/
public class TransportationAwareness {
    /**
     * 交通工具: 飞机
     */
    private static final String VEHICLE_TYPE_AIRPLANE = "airplane";
    /**
     * 交通工具: 高铁
     */
    private static final String VEHICLE_TYPE_RAILWAY = "high_speed_rail";
    /**
     * 交通工具: 地铁
     */
    private static final String VEHICLE_TYPE_SUBWAY = "subway";

    /**
     * Private constructor: the class has only static members and is never instantiated.
     */
    private TransportationAwareness() {

    }

    /**
     * Support-query builder. Despite its name, the third parameter is written to the "mode"
     * argument. Unlike buildTransportStateFence, it sets no identifier or event category.
     */
    private static AwarenessFenceFactory buidSupportAwareness(String action, String type, String businessTag) {
        AwarenessFenceFactory factory = new AwarenessFenceFactory("transport_fence");
        factory.putArg("action", action);
        factory.putArg("transport", type);
        factory.putArg("mode", businessTag);
        return factory;
    }

    /**
     * Sets identifier and event category from separate parameters, though every caller here passes
     * the same value for both; action, transport and mode go in as arguments.
     */
    private static AwarenessFenceFactory buildTransportStateFence(String action, String type, String identifier,
        String businessTag, String mode) {
        AwarenessFenceFactory awarenessFenceFactory = new AwarenessFenceFactory("transport_fence");
        awarenessFenceFactory.setIdentifier(identifier);
        awarenessFenceFactory.setEventCategory(businessTag);
        awarenessFenceFactory.putArg("action", action);
        awarenessFenceFactory.putArg("transport", type);
        awarenessFenceFactory.putArg("mode", mode);
        return awarenessFenceFactory;
    }

    /**
     * 术语
     * OnSubway/InSubway ： 地铁上/地铁中
     * OnHsRail ： 高铁上
     * OnPlane ： 飞机上
     * OutSubway ： 地铁下
     * OutHsRail ： 高铁下
     * OutPlane ： 飞机下
     */

    public static boolean isSupportSubway(@NonNull String business) {
        // Queries with action "enter", transport "subway" (the same text as VEHICLE_TYPE_SUBWAY)
        // and mode "realtime", and returns whatever queryIsSupport reports for this business.
        return ContextAwareness.getInstance()
            .queryIsSupport(buidSupportAwareness("enter", "subway", "realtime"), business);
    }

    /**
     * 注册上高铁围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void registerOnHsRailFence(@NonNull String business, RegisterListener listener) {
        registerTransportStateFence("enter", VEHICLE_TYPE_RAILWAY, "OnHsRailFence", business, listener);
    }

    /**
     * 注册上飞机围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void registerOnPlaneFence(@NonNull String business, RegisterListener listener) {
        // Uses the literal "airplane", which equals VEHICLE_TYPE_AIRPLANE; unregisterOnPlaneFence
        // passes the same text, so the two descriptions match.
        registerTransportStateFence("enter", "airplane", "OnPlaneFence", business, listener);
    }

    /**
     * 注册上地铁围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void registerOnSubwayFence(@NonNull String business, RegisterListener listener) {
        // Transport "subway" with action "enter"; unregisterOnSubwayFence uses the same action,
        // transport and identifier "OnSubwayFence".
        registerTransportStateFence("enter", VEHICLE_TYPE_SUBWAY, "OnSubwayFence", business, listener);
    }

    /**
     * 注册下高铁围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void registerOutHsRailFence(@NonNull String business, RegisterListener listener) {
        // Same transport as registerOnHsRailFence but with action "exit" and its own identifier
        // "OutHsRailFence", so entry and exit are separate fences.
        registerTransportStateFence("exit", VEHICLE_TYPE_RAILWAY, "OutHsRailFence", business, listener);
    }

    /**
     * 注册下飞机围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void registerOutPlaneFence(@NonNull String business, RegisterListener listener) {
        registerTransportStateFence("exit", "airplane", "OutPlaneFence", business, listener);
    }

    /**
     * 注册下地铁围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void registerOutSubwayFence(@NonNull String business, RegisterListener listener) {
        registerTransportStateFence("exit", VEHICLE_TYPE_SUBWAY, "OutSubwayFence", business, listener);
    }

    /**
     * Here businessTag carries the caller's business string to registerFence, while identifier
     * fills both the fence identifier and category. Trace for registerOnHsRailFence("b", l):
     * action "enter", transport "high_speed_rail", identifier and category "OnHsRailFence", mode
     * "realtime", registered for "b" with listener l.
     */
    private static void registerTransportStateFence(String action, String type, String identifier, String businessTag,
        RegisterListener listener) {
        ContextAwareness.getInstance()
            .registerFence(buildTransportStateFence(action, type, identifier, identifier, "realtime"), businessTag,
                listener);
    }

    /**
     * Same as registerTransportStateFence except that the mode argument is "normal" instead of
     * "realtime".
     */
    private static void registerTransportStateNormalFence(String action, String type, String identifier,
        String businessTag, RegisterListener listener) {
        ContextAwareness.getInstance()
            .registerFence(buildTransportStateFence(action, type, identifier, identifier, "normal"), businessTag,
                listener);
    }

    /**
     * 解注册上高铁围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void unregisterOnHsRailFence(@NonNull String business, UnRegisterListener listener) {
        // Rebuilds the registerOnHsRailFence description (action "enter", "high_speed_rail",
        // "OnHsRailFence", realtime) and reports through an UnRegisterListener.
        unregisterTransportStateFence("enter", VEHICLE_TYPE_RAILWAY, "OnHsRailFence", business, listener);
    }

    /**
     * 解注册上飞机围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void unregisterOnPlaneFence(@NonNull String business, UnRegisterListener listener) {
        unregisterTransportStateFence("enter", "airplane", "OnPlaneFence", business, listener);
    }

    /**
     * 解注册上地铁围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void unregisterOnSubwayFence(@NonNull String business, UnRegisterListener listener) {
        unregisterTransportStateFence("enter", VEHICLE_TYPE_SUBWAY, "OnSubwayFence", business, listener);
    }

    /**
     * 解注册下高铁围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void unregisterOutHsRailFence(@NonNull String business, UnRegisterListener listener) {
        unregisterTransportStateFence("exit", VEHICLE_TYPE_RAILWAY, "OutHsRailFence", business, listener);
    }

    /**
     * 解注册下飞机围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void unregisterOutPlaneFence(@NonNull String business, UnRegisterListener listener) {
        unregisterTransportStateFence("exit", "airplane", "OutPlaneFence", business, listener);
    }

    /**
     * 解注册下地铁围栏
     *
     * @param business 业务标识
     * @param listener 回调
     */
    public static void unregisterOutSubwayFence(@NonNull String business, UnRegisterListener listener) {
        unregisterTransportStateFence("exit", VEHICLE_TYPE_SUBWAY, "OutSubwayFence", business, listener);
    }

    /**
     * Mirror of registerTransportStateFence with "realtime" mode; it calls unRegisterFence and
     * takes an UnRegisterListener.
     */
    private static void unregisterTransportStateFence(String action, String type, String identifier, String businessTag,
        UnRegisterListener listener) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildTransportStateFence(action, type, identifier, identifier, "realtime"), businessTag,
                listener);
    }

    /**
     * Mirror of registerTransportStateNormalFence with "normal" mode, ending in unRegisterFence.
     */
    private static void unregisterTransportStateNormalFence(String action, String type, String identifier,
        String businessTag, UnRegisterListener listener) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildTransportStateFence(action, type, identifier, identifier, "normal"), businessTag,
                listener);
    }
}
