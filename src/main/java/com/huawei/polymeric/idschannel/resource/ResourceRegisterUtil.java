package com.huawei.polymeric.idschannel.resource;

import android.database.ContentObserver;

import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.util.Logger;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.polymeric.idschannel.ids.RegisterRecord;
import com.huawei.recsys.HwRecSysApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

public class ResourceRegisterUtil {
    private static final String TAG = "ResourceRegisterUtil";

    private static final String RECSYS_SOURCE = "RECSYS";
    private static final int FLAG_ENABLED = 1;
    private static final int INVALID_VALUE = -1;

    /**
     * Maps a resource id to its registered observer, so each id is observed at most once;
     * concurrent map because registration can come from several threads.
     */
    private static Map<String, ContentObserver> observers = new ConcurrentHashMap<>(1);

    private ResourceRegisterUtil() {
    }

    public static int readIntPreference(String prefKey, String settingsFile) {
        return SharedPrefsUtils.getIntegerPreference(HwRecSysApp.getInstance(), settingsFile, prefKey, INVALID_VALUE);
    }

    public static int getRegisteredValue(@NonNull String resourceId) {
        return IdsResourceHelper.queryRegisterRecordByResId(resourceId)
                .map(RegisterRecord::getDataVersion).orElse(-1);
    }

    /**
     * Register resource to IDS.
     *
     * @param resourceId    META-ID of resource in IDS
     * @param defaultValue  the value used when registering for the first time
     * @param enableMobile  whether support mobile
     * @param settingFile   the file of shared preferences
     * @param targetRes     the instance of current TargetResource
     */
    public static void registerResource(@NonNull String resourceId, int defaultValue, boolean enableMobile,
                                        String settingFile, BaseResource targetRes) {
        int localDataVersion = getRegisteredValue(resourceId);
        // -1 means no register record yet: register with the default value, which also registers
        // the observer.
        if (localDataVersion == -1) {
            registerToIds(resourceId, defaultValue, enableMobile, targetRes);
            return;
        }
        // Note the argument order: this is true when the stored version is greater than
        // defaultValue, and a refresh is scheduled only if IDS already lists items for the
        // resource.
        if (isNewerThan(defaultValue, localDataVersion) && !IdsResourceHelper.queryResourcesByResId(resourceId).isEmpty()) {
            refreshResource(resourceId, targetRes);
        }
        // An existing registration is dropped and redone with the version kept in shared
        // preferences; if that key is missing the new version is -1.
        unregisterResource(resourceId, enableMobile);
        int newVersion = readIntPreference(resourceId, settingFile);
        registerToIds(resourceId, newVersion, enableMobile, targetRes);
        registerObserver(resourceId, targetRes);
    }

    /**
     * Register observer to an existing resource.
     *
     * @param resourceId  META-ID of resource in IDS
     * @param targetRes   the instance of current TargetResource
     */
    public static void registerObserver(@NonNull String resourceId, BaseResource targetRes) {
        // Repeat calls for the same id are ignored, so only the first observer registered for an
        // id is kept.
        if (observers.containsKey(resourceId)) {
            return;
        }
        ContentObserver contentObserver = targetRes.getObserver();
        if (contentObserver == null) {
            Logger.warn(TAG, "contentObserver should not be null.");
            return;
        }
        IdsResourceHelper.registerObserverToIds(contentObserver, resourceId);
        observers.put(resourceId, contentObserver);
    }

    /**
     * Register resource into ids.
     *
     * @param resourceId    META-ID of resource in IDS
     * @param defaultValue  the value used when registering for the first time
     * @param isSupportMobile  whether support mobile
     * @param notifyClass   the concrete implementation of BaseResource
     * @return true: if registration success;  false: if failure
     */
    public static boolean registerToIds(@NonNull String resourceId, int defaultValue,
                                        boolean isSupportMobile, BaseResource notifyClass) {
        // A result of 0 is success; on failure neither the mobile flag nor the observer is
        // registered.
        int result = IdsResourceHelper.registerResourceToIds(resourceId, defaultValue, RECSYS_SOURCE);
        if (!isSuccessCode(result)) {
            return false;
        }
        if (isSupportMobile) {
            // Failing to enable mobile support is only logged; the resource still counts as
            // registered.
            int rescode = IdsResourceHelper.registerResourceToIdsSupportMobile(resourceId, RECSYS_SOURCE);
            if (!isSuccessCode(rescode)) {
                Logger.warn(TAG, "registerResourceToIdsSupportMobile error");
            }
        }
        registerObserver(resourceId, notifyClass);
        return true;
    }

    private static void unregisterObserver(String metaId) {
        if (!observers.containsKey(metaId)) {
            Logger.debug(TAG, "resource %s has not register observer, don't unregister.", metaId);
        }
        ContentObserver contentObserver = observers.get(metaId);
        // Runs even when no observer was stored, in which case a null observer is passed on.
        IdsResourceHelper.unregisterObserverToIds(contentObserver);
        observers.remove(metaId);
    }

    /**
     * Unregister resource from IDS.
     *
     * @param resourceId       META-ID of resource in IDS
     * @param isSupportMobile  whether support mobile
     * @return true: if unregistration success;  false: if failure
     */
    public static boolean unregisterResource(@NonNull String resourceId, boolean isSupportMobile) {
        unregisterObserver(resourceId);
        // Without a register record there is nothing to remove from IDS, and that counts as
        // success.
        if (!IdsResourceHelper.queryRegisterRecordByResId(resourceId).isPresent()) {
            return true;
        }
        int result = IdsResourceHelper.unregisterResourceToIds(resourceId);
        if (isSupportMobile) {
            int rescode = IdsResourceHelper.unregisterResourceToIdsSupportMobile(resourceId, RECSYS_SOURCE);
            if (!isSuccessCode(rescode)) {
                Logger.warn(TAG, "unregisterResourceToIdsSupportMobile error");
            }
        }
        // Only the main unregister result decides the return value; the mobile one is just logged.
        return isSuccessCode(result);
    }

    /**
     * Refresh a resource.
     *
     * @param resourceId  META-ID of resource in IDS
     * @param targetRes the instance of current TargetResource
     */
    public static void refreshResource(@NonNull String resourceId, BaseResource targetRes) {
        // The update runs later on the scheduler; the observer is registered right away so changes
        // during the update are not missed.
        targetRes.scheduleUpdate();
        ResourceRegisterUtil.registerObserver(resourceId, targetRes);
    }

    private static boolean isNewerThan(int oldValue, int newValue) {
        return newValue > oldValue;
    }

    private static boolean isSuccessCode(int code) {
        return code == 0;
    }
}
