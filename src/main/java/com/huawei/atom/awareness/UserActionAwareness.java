/*
 * Builds fence descriptions for user actions (entering or exiting an activity or app, incoming and
 * outgoing calls) and passes them to the ContextAwareness singleton to register or unregister
 * under a caller's business string. Each builder starts from buildGeneralFence, which sets type,
 * identifier and event category. It then adds an "action" or "scenes" argument and, for lifecycle
 * fences, optional whitelist and blacklist arrays. Lifecycle methods come in two forms: one sends
 * no lists, and a List form skips empty lists and delegates to a private array overload with a
 * null blacklist. Unregistration rebuilds the same description from the same constants.
 */
package com.huawei.atom.awareness;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;

import java.util.List;

/**
 * 用户行为相关围栏
 *
 * 1、打开特定APP 注册&解注册围栏
 * 2、关闭特定APP 注册&解注册围栏
 * 3、来电 注册&解注册围栏
 * 4、呼出 注册&解注册围栏
 *
 **/
public class UserActionAwareness {


    /**
     * Private constructor: the class has only static members and is never instantiated.
     */
    private UserActionAwareness() {

    }

    /**
     * The only public builder in the class, with fence type "activity_lifecycle_fence". A null
     * whitelist or blacklist leaves that argument out entirely, so passing null for both, as the
     * ForAll methods do, yields a fence with only an "action" argument.
     */
    public static AwarenessFenceFactory buildActivityLifeCycleFence(String identifier, String businessTag,
        String action, String[] whitelist, String[] blacklist) {
        AwarenessFenceFactory aAwarenessFenceFactory =
            buildGeneralFence("activity_lifecycle_fence", identifier, businessTag);
        aAwarenessFenceFactory.putArg("action", action);
        // The null check keeps putArg from receiving a null array; an empty non-null array is
        // still added.
        if (whitelist != null) {
            aAwarenessFenceFactory.putArg("whitelist", whitelist);
        }
        if (blacklist != null) {
            aAwarenessFenceFactory.putArg("blacklist", blacklist);
        }
        return aAwarenessFenceFactory;
    }

    /**
     * Same shape as buildActivityLifeCycleFence but with fence type "app_lifecycle_fence"; the two
     * differ only in that string.
     */
    private static AwarenessFenceFactory buildAppLifeCycleFence(String identifier, String businessTag, String action,
        String[] whitelist, String[] blacklist) {
        AwarenessFenceFactory aAwarenessFenceFactory =
            buildGeneralFence("app_lifecycle_fence", identifier, businessTag);
        aAwarenessFenceFactory.putArg("action", action);
        if (whitelist != null) {
            aAwarenessFenceFactory.putArg("whitelist", whitelist);
        }
        if (blacklist != null) {
            aAwarenessFenceFactory.putArg("blacklist", blacklist);
        }
        return aAwarenessFenceFactory;
    }

    /**
     * Adapter with a different argument order: the first parameter becomes the "action" argument,
     * not the fence type, and both lists are null. Example: ("enter", "OpenAppFence",
     * "OpenAppFence") gives an app_lifecycle_fence with action "enter" and no whitelist or
     * blacklist.
     */
    private static AwarenessFenceFactory buildAppLifecycleFence(String type, String identifier, String businessTag) {
        return buildAppLifeCycleFence(identifier, businessTag, type, null, null);
    }

    /**
     * Builds a "package_removed_fence"; unlike the lifecycle builders, it puts the whitelist
     * argument without a null check.
     */
    private static AwarenessFenceFactory buildAppUnloadFench(String identifier, String businessTag,
        String[] whitelist) {
        AwarenessFenceFactory awarenessFenceFactory =
            buildGeneralFence("package_removed_fence", identifier, businessTag);
        awarenessFenceFactory.putArg("whitelist", whitelist);
        return awarenessFenceFactory;
    }


    /**
     * Creates the factory for the given fence type and sets identifier and event category; every
     * builder in this class goes through it.
     */
    private static AwarenessFenceFactory buildGeneralFence(String type, String identifier, String businessTag) {
        AwarenessFenceFactory awarenessFenceFactory = new AwarenessFenceFactory(type);
        awarenessFenceFactory.setIdentifier(identifier);
        awarenessFenceFactory.setEventCategory(businessTag);
        return awarenessFenceFactory;
    }

    /**
     * Parameter roles differ from their names: businessTag becomes the "scenes" argument and type
     * becomes the event category. registerCallIn passes ("incoming", "CallInFence",
     * "CallInFence"), which gives scenes "incoming" with identifier and category both
     * "CallInFence".
     */
    private static AwarenessFenceFactory buildPhoneCallFence(String businessTag, String identifier, String type) {
        AwarenessFenceFactory awarenessFenceFactory = buildGeneralFence("phone_call_fence", identifier, type);
        awarenessFenceFactory.putArg("scenes", businessTag);
        return awarenessFenceFactory;
    }

    /**
     * Converts to an array sized exactly to the list, keeping list order.
     */
    private static String[] listToArray(List<String> list) {
        return list.toArray(new String[0]);
    }

    /**
     * 注册来电围栏
     * @param business 业务标识
     */
    public static void registerCallIn(@NonNull String business) {
        // Builds a new phone-call fence on each call; unRegisterCallIn rebuilds one with the same
        // scenes, identifier and category.
        ContextAwareness.getInstance()
            .registerFence(buildPhoneCallFence("incoming", "CallInFence", "CallInFence"), business);
    }

    /**
     * 注册呼出围栏
     * @param business 业务标识
     */
    public static void registerCallOut(@NonNull String business) {
        ContextAwareness.getInstance()
            .registerFence(buildPhoneCallFence("outgoing", "CallOutFence", "CallOutFence"), business);
    }

    /**
     * Private array overload behind the public List form. It shares identifier and category
     * "ActivityLifeCycleEnterFence" with registerEnterActivityLifeCycleForAll, and the two
     * descriptions differ only in the whitelist and blacklist arguments.
     */
    private static void registerEnterActivityLifeCycle(@NonNull String business, @Nullable String[] whitelist,
        @Nullable String[] blacklist) {
        ContextAwareness.getInstance()
            .registerFence(buildActivityLifeCycleFence("ActivityLifeCycleEnterFence", "ActivityLifeCycleEnterFence",
                "enter", whitelist, blacklist), business);
    }


    /**
     * 注册进入activity生命周期围栏
     *
     * @param business 业务标识
     */
    public static void registerEnterActivityLifeCycleForAll(@NonNull String business) {
        // Passing null for both lists means neither list argument is added, so the fence carries
        // only action "enter".
        ContextAwareness.getInstance()
            .registerFence(buildActivityLifeCycleFence("ActivityLifeCycleEnterFence", "ActivityLifeCycleEnterFence",
                "enter", null, null), business);
    }

    /**
     * 注册打开APP围栏
     *
     * @param business 业务标识
     */
    public static void registerEnterApp(@NonNull String business) {
        // Uses identifier and category "OpenAppFence" with action "enter" and no package lists.
        ContextAwareness.getInstance()
            .registerFence(buildAppLifecycleFence("enter", "OpenAppFence", "OpenAppFence"), business);
    }

    /**
     * Array form for app entry, with identifier and category "AppLifeCycleEnterFence". This
     * differs from the "OpenAppFence" used by registerEnterApp, although both build an
     * app_lifecycle_fence with action "enter".
     */
    private static void registerEnterAppLifeCycle(@NonNull String business, @Nullable String[] whitelist,
        @Nullable String[] blacklist) {
        ContextAwareness.getInstance()
            .registerFence(buildAppLifeCycleFence("AppLifeCycleEnterFence", "AppLifeCycleEnterFence", "enter",
                whitelist, blacklist), business);
    }

    /**
     * Exit counterpart of registerEnterActivityLifeCycle, with action "exit" and identifier and
     * category "ActivityLifeCycleExitFence".
     */
    private static void registerExitActivityLifeCycle(@NonNull String business, @Nullable String[] whitelist,
        @Nullable String[] blacklist) {
        ContextAwareness.getInstance()
            .registerFence(buildActivityLifeCycleFence("ActivityLifeCycleExitFence", "ActivityLifeCycleExitFence",
                "exit", whitelist, blacklist), business);
    }

    /**
     * 注册退出activity生命周期围栏
     *
     * @param business 业务标识
     */
    public static void registerExitActivityLifeCycleForAll(@NonNull String business) {
        ContextAwareness.getInstance()
            .registerFence(buildActivityLifeCycleFence("ActivityLifeCycleExitFence", "ActivityLifeCycleExitFence",
                "exit", null, null), business);
    }

    /**
     * 注册关闭APP围栏
     * @param business 业务标识
     */
    public static void registerExitApp(@NonNull String business) {
        // Identifier and category "CloseAppFence", action "exit" and no package lists;
        // unRegisterExitApp rebuilds the same description.
        ContextAwareness.getInstance()
            .registerFence(buildAppLifecycleFence("exit", "CloseAppFence", "CloseAppFence"), business);
    }

    /**
     * Array form for app exit, with identifier and category "AppLifeCycleExitFence", separate from
     * the "CloseAppFence" used by registerExitApp.
     */
    private static void registerExitAppLifeCycle(@NonNull String business, @Nullable String[] whitelist,
        @Nullable String[] blacklist) {
        ContextAwareness.getInstance()
            .registerFence(buildAppLifeCycleFence("AppLifeCycleExitFence", "AppLifeCycleExitFence", "exit", whitelist,
                blacklist), business);
    }

    /**
     * 解注册来电围栏
     * @param business 业务标识
     */
    public static void unRegisterCallIn(@NonNull String business) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildPhoneCallFence("incoming", "CallInFence", "CallInFence"), business);
    }

    /**
     * 解注册呼出围栏
     * @param business 业务标识
     */
    public static void unRegisterCallOut(@NonNull String business) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildPhoneCallFence("outgoing", "CallOutFence", "CallOutFence"), business);
    }

    /**
     * Rebuilds the registration description from the given arrays; the whitelist passed here
     * becomes the whitelist argument exactly as it did on registration.
     */
    private static void unRegisterEnterActivityLifeCycle(@NonNull String business, @Nullable String[] whitelist,
        @Nullable String[] blacklist) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildActivityLifeCycleFence("ActivityLifeCycleEnterFence", "ActivityLifeCycleEnterFence",
                "enter", whitelist, blacklist), business);
    }


    /**
     * 解注册进入activity生命周期围栏
     *
     * @param business 业务标识
     */
    public static void unRegisterEnterActivityLifeCycleForAll(@NonNull String business) {
        // Same null-list description as registerEnterActivityLifeCycleForAll, so it carries only
        // action "enter".
        ContextAwareness.getInstance()
            .unRegisterFence(buildActivityLifeCycleFence("ActivityLifeCycleEnterFence", "ActivityLifeCycleEnterFence",
                "enter", null, null), business);
    }

    /**
     * 解注册打开APP围栏
     * @param business 业务标识
     */
    public static void unRegisterEnterApp(@NonNull String business) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildAppLifecycleFence("enter", "OpenAppFence", "OpenAppFence"), business);
    }

    private static void unRegisterEnterAppLifeCycle(@NonNull String business, @Nullable String[] whitelist,
        @Nullable String[] blacklist) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildAppLifeCycleFence("AppLifeCycleEnterFence", "AppLifeCycleEnterFence", "enter",
                whitelist, blacklist), business);
    }

    /**
     * Exit counterpart of unRegisterEnterActivityLifeCycle, with the same identifier and category
     * as registerExitActivityLifeCycle.
     */
    private static void unRegisterExitActivityLifeCycle(@NonNull String business, @Nullable String[] whitelist,
        @Nullable String[] blacklist) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildActivityLifeCycleFence("ActivityLifeCycleExitFence",
                "ActivityLifeCycleExitFence", "exit", whitelist, blacklist), business);
    }

    /**
     * 解注册退出activity生命周期围栏
     *
     * @param business 业务标识
     */
    public static void unRegisterExitActivityLifeCycleForAll(@NonNull String business) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildActivityLifeCycleFence("ActivityLifeCycleExitFence",
                "ActivityLifeCycleExitFence", "exit", null, null), business);
    }

    /**
     * 解注册关闭APP围栏
     * @param business 业务标识
     */
    public static void unRegisterExitApp(@NonNull String business) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildAppLifecycleFence("exit", "CloseAppFence", "CloseAppFence"), business);
    }

    /**
     * Mirror of registerExitAppLifeCycle's array form, ending in unRegisterFence.
     */
    private static void unRegisterExitAppLifeCycle(@NonNull String business, @Nullable String[] whitelist,
        @Nullable String[] blacklist) {
        ContextAwareness.getInstance()
            .unRegisterFence(buildAppLifeCycleFence("AppLifeCycleExitFence", "AppLifeCycleExitFence", "exit", whitelist,
                blacklist), business);
    }

    /**
     * 注册进入Activity生命周期围栏-列表
     *
     * @param business 业务标识
     * @param whitelist 包列表
     */
    public static void registerEnterActivityLifeCycle(@NonNull String business, @NonNull List<String> whitelist) {
        // An empty list returns without calling ContextAwareness at all, so nothing is registered.
        // A null list would throw here on size().
        if (whitelist.size() == 0) {
            return;
        }
        // Resolves to the private String[] overload because the converted array no longer matches
        // List; this public form always passes a null blacklist.
        registerEnterActivityLifeCycle(business, listToArray(whitelist), null);
    }

    /**
     * 注册进入App生命周期围栏-列表
     *
     * @param business 业务标识
     * @param whiteList 包列表
     */
    public static void registerEnterAppLifeCycle(@NonNull String business, @NonNull List<String> whiteList) {
        if (whiteList.size() == 0) {
            return;
        }
        // Same guard and conversion as the activity form, delegating to the app-lifecycle array
        // overload.
        registerEnterAppLifeCycle(business, listToArray(whiteList), null);
    }

    /**
     * 注册退出Activity生命周期围栏-列表
     *
     * @param business 业务标识
     * @param whitelist 包列表
     */
    public static void registerExitActivityLifeCycle(@NonNull String business, @NonNull List<String> whitelist) {
        if (whitelist.size() == 0) {
            return;
        }
        // The whitelist array goes in as given, with a null blacklist, under identifier
        // "ActivityLifeCycleExitFence".
        registerExitActivityLifeCycle(business, listToArray(whitelist), null);
    }

    /**
     * 注册退出App生命周期围栏-列表
     * @param business 业务标识
     * @param whiteList 包列表
     */
    public static void registerExitAppLifeCycle(@NonNull String business, @NonNull List<String> whiteList) {
        if (whiteList.size() == 0) {
            return;
        }
        registerExitAppLifeCycle(business, listToArray(whiteList), null);
    }

    /**
     * 解除注册进入Activity生命周期围栏-列表
     *
     * @param business 业务标识
     * @param whitelist 包列表
     */
    public static void unRegisterEnterActivityLifeCycle(@NonNull String business, @NonNull List<String> whitelist) {
        // An empty list likewise returns without unregistering anything.
        if (whitelist.size() == 0) {
            return;
        }
        unRegisterEnterActivityLifeCycle(business, listToArray(whitelist), null);
    }

    /**
     * 解除注册进入App生命周期围栏-列表
     *
     * @param business 业务标识
     * @param whiteList 包列表
     */
    public static void unRegisterEnterAppLifeCycle(@NonNull String business, @NonNull List<String> whiteList) {
        if (whiteList.size() == 0) {
            return;
        }
        // Converts and delegates like registerEnterAppLifeCycle, so the same list yields the same
        // description.
        unRegisterEnterAppLifeCycle(business, listToArray(whiteList), null);
    }

    /**
     * 解除注册退出Activity生命周期围栏-列表
     *
     * @param business 业务标识
     * @param whitelist 包列表
     */
    public static void unRegisterExitActivityLifeCycle(@NonNull String business, @NonNull List<String> whitelist) {
        if (whitelist.size() == 0) {
            return;
        }
        unRegisterExitActivityLifeCycle(business, listToArray(whitelist), null);
    }

    /**
     * 解除注册退出App生命周期围栏-列表
     *
     * @param business 业务标识
     * @param whiteList 包列表
     */
    public static void unRegisterExitAppLifeCycle(@NonNull String business, @NonNull List<String> whiteList) {
        if (whiteList.size() == 0) {
            return;
        }
        // As with the other List forms, an empty list does nothing and the blacklist stays null.
        unRegisterExitAppLifeCycle(business, listToArray(whiteList), null);
    }
}
