/*
 * Builds fence descriptions for system events (bluetooth earphone connected or disconnected,
 * screen lock entered or exited, screen turned on or off) and hands them to the ContextAwareness
 * singleton for registration or unregistration under a caller-supplied business string. Each
 * public method fixes the fence type, its arguments, and one constant that serves as both
 * identifier and event category. It then goes through buildGeneralFence and a per-kind builder.
 * Unregistration never reuses a stored object: it rebuilds the description from the same
 * constants, so each register/unregister pair must keep identical type, arguments, identifier and
 * category. The class holds no state of its own.
 */
package com.huawei.atom.awareness;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;

import java.util.List;

import lombok.NonNull;

/**
 * 系统状态相关围栏
 *
 * 1、屏幕锁屏/解屏围栏
 * 2、耳机连接/断开围栏
 *
 **/
public class SystemStatusAwareness {
    /**
     * Written into the "device" argument of both earphone fences and shared by their register and
     * unregister paths, so those descriptions stay identical.
     */
    private static final String DEVICE_TYPE_EARPHONE = "earphone";
    /**
     * Values written into the "screen_state" argument by buildScreenStateFence; register and
     * unregister for the same state use the same constant.
     */
    private static final String SCREEN_OFF_STATE = "screen_off";
    private static final String SCREEN_ON_STATE = "screen_on";

    /**
     * Private constructor: the class has only static members and is never instantiated.
     */
    private SystemStatusAwareness() {

    }

    /**
     * Adds the "state" and "device" arguments to a general "bluetooth_device_fence". Earphone
     * callers pass the same string as identifier and businessTag, e.g.
     * "EarphoneConnectBluetoothFence" for both.
     */
    private static AwarenessFenceFactory buildBluetoothDeviceFence(String state, String device, String identifier,
        String businessTag) {
        AwarenessFenceFactory factory = buildGeneralFence("bluetooth_device_fence", identifier, businessTag);
        factory.putArg("state", state);
        factory.putArg("device", device);
        return factory;
    }

    /**
     * Common first step of every builder here: it creates a factory for the given fence type, sets
     * identifier and event category, and leaves the arguments to the caller.
     */
    private static AwarenessFenceFactory buildGeneralFence(String type, String identifier, String businessTag) {
        AwarenessFenceFactory awarenessFenceFactory = new AwarenessFenceFactory(type);
        awarenessFenceFactory.setIdentifier(identifier);
        awarenessFenceFactory.setEventCategory(businessTag);
        return awarenessFenceFactory;
    }

    /**
     * Builds a "screen_lock_state_fence" whose "states" argument is the given array as passed.
     */
    private static AwarenessFenceFactory buildScreenLockStateFence(String identifier, String businessTag,
        String[] whitelist) {
        AwarenessFenceFactory factory = buildGeneralFence("screen_lock_state_fence", identifier, businessTag);
        factory.putArg("states", whitelist);
        return factory;
    }

    /**
     * The type parameter is not the fence type. The fence type is fixed to "screen_state_fence"
     * and type becomes the "screen_state" argument, e.g. SCREEN_OFF_STATE with identifier and
     * category "ScreenOffFence".
     */
    private static AwarenessFenceFactory buildScreenStateFence(String type, String identifier, String businessTag) {
        AwarenessFenceFactory factory = buildGeneralFence("screen_state_fence", identifier, businessTag);
        factory.putArg("screen_state", type);
        return factory;
    }

    /**
     * Passing a zero-length array lets toArray allocate a String array of exactly the list's size,
     * in list order.
     */
    private static String[] listToArray(List<String> list) {
        return list.toArray(new String[0]);
    }

    /**
     * Shared by both earphone register methods; business goes to registerFence separately from the
     * identifier and category set on the factory.
     */
    private static void registerBluetoothDeviceFence(String state, String device, String identifier, String businessTag,
        String business) {
        ContextAwareness.getInstance().registerFence(buildBluetoothDeviceFence(state, device, identifier, businessTag),
            business);
    }

    /**
     * 注册耳机连接态围栏
     *
     * @param business 业务标识
     */
    public static void registerEarphoneConnectFence(@NonNull String business) {
        // Trace: type "bluetooth_device_fence", state "connected", device "earphone", identifier
        // and category "EarphoneConnectBluetoothFence"; unregisterEarphoneConnectFence rebuilds
        // these same values.
        registerBluetoothDeviceFence("connected", DEVICE_TYPE_EARPHONE, "EarphoneConnectBluetoothFence",
            "EarphoneConnectBluetoothFence", business);
    }

    /**
     * 注册耳机非连接态围栏
     *
     * @param business 业务标识
     */
    public static void registerEarphoneDisconnectFence(@NonNull String business) {
        registerBluetoothDeviceFence("disconnected", DEVICE_TYPE_EARPHONE, "EarphoneDisconnectBluetoothFence",
            "EarphoneDisconnectBluetoothFence", business);
    }

    /**
     * 注册进入锁屏围栏
     *
     * @param business 业务标识
     */
    public static void registerEnterLockScreenFence(@NonNull String business) {
        registerLockScreenFence("enter", "EnterLockScreenFence", "EnterLockScreenFence", business);
    }

    /**
     * 注册退出锁屏围栏
     *
     * @param business 业务标识
     */
    public static void registerExitLockScreenFence(@NonNull String business) {
        registerLockScreenFence("exit", "ExitLockScreenFence", "ExitLockScreenFence", business);
    }

    /**
     * Builds the "lock_screen_fence" inline rather than through a named builder.
     * unRegisterLockScreenFence repeats these exact steps, so any change to the arguments here
     * must be mirrored there.
     */
    private static void registerLockScreenFence(String action, String identifier, String businessTag, String business) {
        AwarenessFenceFactory factory = buildGeneralFence("lock_screen_fence", identifier, businessTag);
        factory.putArg("action", action);
        ContextAwareness.getInstance().registerFence(factory, business);
    }

    /**
     * 注册屏幕熄灭围栏
     *
     * @param business 业务标识
     */
    public static void registerScreenOff(@NonNull String business) {
        // Each call builds a new factory; unRegisterScreenOff builds an equal one from the same
        // constant, identifier and category.
        ContextAwareness.getInstance().registerFence(
            buildScreenStateFence(SCREEN_OFF_STATE, "ScreenOffFence", "ScreenOffFence"), business);
    }

    /**
     * 注册屏幕点亮围栏
     *
     * @param business 业务标识
     */
    public static void registerScreenOn(@NonNull String business) {
        ContextAwareness.getInstance().registerFence(
            buildScreenStateFence(SCREEN_ON_STATE, "ScreenOnFence", "ScreenOnFence"), business);
    }

    /**
     * 解注册进入锁屏围栏
     *
     * @param business 业务标识
     */
    public static void unRegisterEnterLockScreenFence(@NonNull String business) {
        unRegisterLockScreenFence("enter", "EnterLockScreenFence", "EnterLockScreenFence", business);
    }

    /**
     * 解注册退出锁屏围栏
     *
     * @param business 业务标识
     */
    public static void unRegisterExitLockScreenFence(@NonNull String business) {
        unRegisterLockScreenFence("exit", "ExitLockScreenFence", "ExitLockScreenFence", business);
    }

    /**
     * Mirror of registerLockScreenFence with the same type and "action" argument, but it ends in
     * unRegisterFence.
     */
    private static void unRegisterLockScreenFence(String action, String identifier, String businessTag,
        String business) {
        AwarenessFenceFactory factory = buildGeneralFence("lock_screen_fence", identifier, businessTag);
        factory.putArg("action", action);
        ContextAwareness.getInstance().unRegisterFence(factory, business);
    }

    /**
     * 解注册屏幕熄灭围栏
     *
     * @param business 业务标识
     */
    public static void unRegisterScreenOff(@NonNull String business) {
        ContextAwareness.getInstance().unRegisterFence(
            buildScreenStateFence(SCREEN_OFF_STATE, "ScreenOffFence", "ScreenOffFence"), business);
    }

    /**
     * 解注册屏幕点亮围栏
     *
     * @param business 业务标识
     */
    public static void unRegisterScreenOn(@NonNull String business) {
        ContextAwareness.getInstance().unRegisterFence(
            buildScreenStateFence(SCREEN_ON_STATE, "ScreenOnFence", "ScreenOnFence"), business);
    }

    /**
     * Mirror of registerBluetoothDeviceFence; it uses the same builder so the description matches
     * the registered one.
     */
    private static void unregisterBluetoothDeviceFence(String state, String device, String identifier,
        String businessTag, String business) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildBluetoothDeviceFence(state, device, identifier, businessTag), business);
    }

    /**
     * 解注册耳机连接态围栏
     *
     * @param business 业务标识
     */
    public static void unregisterEarphoneConnectFence(@NonNull String business) {
        unregisterBluetoothDeviceFence("connected", DEVICE_TYPE_EARPHONE, "EarphoneConnectBluetoothFence",
            "EarphoneConnectBluetoothFence", business);
    }

    /**
     * 解注册耳机非连接态围栏
     *
     * @param business 业务标识
     */
    public static void unregisterEarphoneDisconnectFence(@NonNull String business) {
        unregisterBluetoothDeviceFence("disconnected", DEVICE_TYPE_EARPHONE, "EarphoneDisconnectBluetoothFence",
            "EarphoneDisconnectBluetoothFence", business);
    }
}
