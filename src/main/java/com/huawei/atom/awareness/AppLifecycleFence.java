/*
 * Registers and removes app lifecycle fences through the ContextAwareness singleton. The public
 * open methods choose the "enter" action and the close methods choose "exit". A shared private
 * builder turns the package list, event name and identifier into an "app_lifecycle_fence"
 * description. The result is passed to registerFence or unRegisterFence under the business name.
 * No fence object is kept between calls, so removal rebuilds the description from arguments the
 * caller passes again, and registration outcomes are only logged by a private listener.
 */
package com.huawei.atom.awareness;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.NonNull;

/**
 * 描述：提供打开关闭应用围栏的接口的工具类
 */
@DecisionflowImportable
public class AppLifecycleFence {
    /**
     * Log tag written by both registration callbacks.
     */
    private static final String TAG = "AppLifeStatusFence";

    private static final String ENTER = "enter";

    private static final String EXIT = "exit";

    private static final String APP_LIFECYCLE_FENCE = "app_lifecycle_fence";

    private static final String ACTION = "action";

    private static final String ALLOW_LIST = "whitelist";

    /**
     * Builds the fence description. A caller's eventName arrives here as fenceCategory and becomes
     * the event category, and the identifier arrives as interceptorName. The package array is
     * stored whole under the "whitelist" key, next to the action.
     */
    private static AwarenessFenceFactory buildAppLifecycleFence(String[] packageList, String action,
        String fenceCategory, String interceptorName) {
        AwarenessFenceFactory fenceBuilder = new AwarenessFenceFactory(APP_LIFECYCLE_FENCE);
        fenceBuilder.setIdentifier(interceptorName);
        fenceBuilder.setEventCategory(fenceCategory);
        fenceBuilder.putArg(ACTION, action);
        fenceBuilder.putArg(ALLOW_LIST, packageList);
        return fenceBuilder;
    }

    /**
     * 注册关闭应用围栏
     * @param packageList 应用包名
     * @param business 业务名
     * @param eventName 围栏事件名
     * @param identifier 围栏标识
     */
    public static void registerAppCloseFence(@NonNull String[] packageList, @NonNull String business,
        @NonNull String eventName, @NonNull String identifier) {
        // Close fences use the "exit" action. For example, packageList {"a.b"} with business "biz"
        // builds a fence with action "exit" and whitelist {"a.b"}, registered under "biz".
        registerAppLifecycleFence(packageList, EXIT, business, eventName, identifier);
    }

    private static void registerAppLifecycleFence(String[] packageList, String action, String business,
        String eventName, String identifier) {
        // A new listener is created for each registration. It only writes a warn or info log, so
        // callers get no success or failure signal back.
        ContextAwareness.getInstance()
            .registerFence(buildAppLifecycleFence(packageList, action, eventName, identifier), business,
                new AppLifecycleRegisterListener());
    }

    /**
     * 注册打开应用围栏
     * @param packageList 应用包名
     * @param business 业务名
     * @param eventName 围栏事件名
     * @param identifier 围栏标识
     */
    @DecisionflowImportable
    public static void registerAppOpenFence(@NonNull String[] packageList, @NonNull String business,
        @NonNull String eventName, @NonNull String identifier) {
        registerAppLifecycleFence(packageList, ENTER, business, eventName, identifier);
    }

    /**
     * 删除关闭应用围栏
     * @param packageList 应用包名
     * @param business 业务名
     * @param eventName 围栏事件名
     * @param identifier 围栏标识
     */
    public static void unregisterAppCloseFence(@NonNull String[] packageList, @NonNull String business,
        @NonNull String eventName, @NonNull String identifier) {
        unregisterAppLifecycleFence(packageList, EXIT, business, eventName, identifier);
    }

    private static void unregisterAppLifecycleFence(String[] packageList, String action, String business,
        String eventName, String identifier) {
        // No listener is passed on removal, so its outcome is not logged here.
        ContextAwareness.getInstance()
            .unRegisterFence(buildAppLifecycleFence(packageList, action, eventName, identifier), business);
    }

    /**
     * 删除打开应用围栏
     * @param packageList 应用包名
     * @param business 业务名
     * @param eventName 围栏事件名
     * @param identifier 围栏标识
     */
    @DecisionflowImportable
    public static void unregisterAppOpenFence(@NonNull String[] packageList, @NonNull String business,
        @NonNull String eventName, @NonNull String identifier) {
        unregisterAppLifecycleFence(packageList, ENTER, business, eventName, identifier);
    }

    /**
     * Logs the fence and event names, at warn level on failure and info level on success.
     */
    private static class AppLifecycleRegisterListener extends RegisterListener {
        @Override
        protected void failCallback(String fenceName, String eventName) {
            Logger.warn(TAG, "fence %s failed to register for %s.", fenceName, eventName);
        }

        @Override
        protected void successfulCallback(String fenceName, String eventName) {
            Logger.info(TAG, "fence %s is registered for %s successfully.", fenceName, eventName);
        }
    }
}
