/*
 * Registers and removes movement-state fences for running, walking and staying. Each public method
 * fixes an action ("enter" or "exit"), a state ("running", "walking" or "stay") and a category
 * name. It then calls a private helper that builds a realtime "movement_fence" description and
 * hands it to the ContextAwareness singleton under the caller's interception event. Each start and
 * stop pair differs only in action. Each unregister method uses the same action, state and
 * category as its register counterpart, so both sides build identical descriptions.
 */
package com.huawei.atom.awareness;

import static com.huawei.atom.awareness.AwarenessCptConstants.FENCE_ACTION_ENTER;
import static com.huawei.atom.awareness.AwarenessCptConstants.FENCE_ACTION_EXIT;
import static com.huawei.atom.awareness.AwarenessCptConstants.FENCE_MODE_REALTIME;
import static com.huawei.atom.awareness.AwarenessCptConstants.NON_STAYING_FENCE_CATEGORY;
import static com.huawei.atom.awareness.AwarenessCptConstants.STAYING_FENCE_CATEGORY;
import static com.huawei.atom.awareness.AwarenessCptConstants.START_RUNNING_FENCE_CATEGORY;
import static com.huawei.atom.awareness.AwarenessCptConstants.START_WALKING_FENCE_CATEGORY;
import static com.huawei.atom.awareness.AwarenessCptConstants.STOP_RUNNING_FENCE_CATEGORY;
import static com.huawei.atom.awareness.AwarenessCptConstants.STOP_WALKING_FENCE_CATEGORY;

import androidx.annotation.NonNull;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.atom.awareness.ca.UnRegisterListener;

/**
 * 描述：提供经典场景运动状态识别的工具类
 */
public class MotionStatusAwareness {
    /**
     * Sent as "movement_state". The "stay" value below serves both the staying and the non-staying
     * fences.
     */
    private static final String STATE_TYPE_RUNNING = "running";

    private static final String STATE_TYPE_WALKING = "walking";

    private static final String STATE_TYPE_STAYING = "stay";

    private MotionStatusAwareness() {
    }

    /**
     * 构造一个新的移动状态围栏
     *
     * @param movementAction 移动行为类型
     * @param movementState 移动状态类型
     * @param fenceName 围栏标识
     * @param interceptionEvent 围栏事件分类
     * @param fenceType 围栏模式
     * @return 围栏构造器
     */
    private static AwarenessFenceFactory buildMovementStateFence(
        String movementAction, String movementState, String fenceName, String interceptionEvent, String fenceType) {
        // The fence name becomes the identifier and the interceptionEvent parameter becomes the
        // event category. Action, state and mode go in as named arguments.
        AwarenessFenceFactory fenceBuilder = new AwarenessFenceFactory("movement_fence");
        fenceBuilder.setIdentifier(fenceName);
        fenceBuilder.setEventCategory(interceptionEvent);
        fenceBuilder.putArg("action", movementAction);
        fenceBuilder.putArg("movement_state", movementState);
        fenceBuilder.putArg("mode", fenceType);
        return fenceBuilder;
    }

    /**
     * 注册移动状态围栏
     *
     * @param movementAction 移动行为类型
     * @param movementState 移动状态类型
     * @param fenceName 围栏名，同时用作围栏标识和事件分类
     * @param interceptionEvent 拦截事件
     * @param listener 注册回调监听器
     */
    private static void registerMovementStateFence(
        String movementAction, String movementState, String fenceName, String interceptionEvent,
        RegisterListener listener) {
        // fenceName is passed twice, so the identifier always equals the event category, and the
        // mode is always realtime. For example, registerStopWalkingFence("evt", l) gives action
        // "exit", movement_state "walking", identifier and category "StopWalkingFence" and mode
        // "realtime", registered under "evt".
        AwarenessFenceFactory fenceFactory = buildMovementStateFence(movementAction, movementState, fenceName,
            fenceName, FENCE_MODE_REALTIME);
        // interceptionEvent fills the registerFence slot that the other fence helpers fill with a
        // business name. The caller's listener receives the outcome.
        ContextAwareness.getInstance().registerFence(fenceFactory, interceptionEvent, listener);
    }

    /**
     * 注册非静止状态围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注册回调监听器
     */
    public static void registerNonStayingFence(@NonNull String interceptionEvent, RegisterListener listener) {
        // Leaving the stay state is expressed as action "exit" with state "stay".
        registerMovementStateFence(FENCE_ACTION_EXIT, STATE_TYPE_STAYING, NON_STAYING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 注册开始跑步围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注册回调监听器
     */
    public static void registerStartRunningFence(@NonNull String interceptionEvent, RegisterListener listener) {
        // Starting to run is action "enter" with state "running"; stopping is the same state with
        // "exit".
        registerMovementStateFence(FENCE_ACTION_ENTER, STATE_TYPE_RUNNING, START_RUNNING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 注册开始步行围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注册回调监听器
     */
    public static void registerStartWalkingFence(@NonNull String interceptionEvent, RegisterListener listener) {
        registerMovementStateFence(FENCE_ACTION_ENTER, STATE_TYPE_WALKING, START_WALKING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 注册静止状态围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注册回调监听器
     */
    public static void registerStayingFence(@NonNull String interceptionEvent, RegisterListener listener) {
        // Staying is action "enter" with state "stay", the counterpart of the non-staying fence.
        registerMovementStateFence(FENCE_ACTION_ENTER, STATE_TYPE_STAYING, STAYING_FENCE_CATEGORY, interceptionEvent,
            listener);
    }

    /**
     * 注册停止跑步围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注册回调监听器
     */
    public static void registerStopRunningFence(@NonNull String interceptionEvent, RegisterListener listener) {
        registerMovementStateFence(FENCE_ACTION_EXIT, STATE_TYPE_RUNNING, STOP_RUNNING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 注册停止步行围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注册回调监听器
     */
    public static void registerStopWalkingFence(@NonNull String interceptionEvent, RegisterListener listener) {
        registerMovementStateFence(FENCE_ACTION_EXIT, STATE_TYPE_WALKING, STOP_WALKING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 移出移动状态围栏
     *
     * @param movementAction 移动行为类型
     * @param movementState 移动状态类型
     * @param fenceName 围栏名，同时用作围栏标识和事件分类
     * @param interceptionEvent 拦截事件
     * @param listener 注销回调监听器
     */
    private static void unregisterMovementStateFence(
        String movementAction, String movementState, String fenceName, String interceptionEvent,
        UnRegisterListener listener) {
        // Builds the description exactly as registerMovementStateFence does. If one helper is
        // changed without the other, a register and unregister pair would send different
        // descriptions.
        AwarenessFenceFactory fenceFactory = buildMovementStateFence(movementAction, movementState, fenceName,
            fenceName, FENCE_MODE_REALTIME);
        // Unlike the other helpers' removal calls, this one forwards the caller's
        // UnRegisterListener.
        ContextAwareness.getInstance().unRegisterFence(fenceFactory, interceptionEvent, listener);
    }

    /**
     * 移出非静止状态围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注销回调监听器
     */
    public static void unregisterNonStayingFence(@NonNull String interceptionEvent, UnRegisterListener listener) {
        unregisterMovementStateFence(FENCE_ACTION_EXIT, STATE_TYPE_STAYING, NON_STAYING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 移出开始跑步围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注销回调监听器
     */
    public static void unregisterStartRunningFence(@NonNull String interceptionEvent, UnRegisterListener listener) {
        unregisterMovementStateFence(FENCE_ACTION_ENTER, STATE_TYPE_RUNNING, START_RUNNING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 移出开始步行围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注销回调监听器
     */
    public static void unregisterStartWalkingFence(@NonNull String interceptionEvent, UnRegisterListener listener) {
        unregisterMovementStateFence(FENCE_ACTION_ENTER, STATE_TYPE_WALKING, START_WALKING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 移出静止状态围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注销回调监听器
     */
    public static void unregisterStayingFence(@NonNull String interceptionEvent, UnRegisterListener listener) {
        unregisterMovementStateFence(FENCE_ACTION_ENTER, STATE_TYPE_STAYING, STAYING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 移出停止跑步围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注销回调监听器
     */
    public static void unregisterStopRunningFence(@NonNull String interceptionEvent, UnRegisterListener listener) {
        unregisterMovementStateFence(FENCE_ACTION_EXIT, STATE_TYPE_RUNNING, STOP_RUNNING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }

    /**
     * 移出停止步行围栏
     *
     * @param interceptionEvent 拦截事件
     * @param listener 注销回调监听器
     */
    public static void unregisterStopWalkingFence(@NonNull String interceptionEvent, UnRegisterListener listener) {
        unregisterMovementStateFence(FENCE_ACTION_EXIT, STATE_TYPE_WALKING, STOP_WALKING_FENCE_CATEGORY,
            interceptionEvent, listener);
    }
}
