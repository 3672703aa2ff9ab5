/*
 * Registers, updates and unregisters resources with the ids channel through IdsResourceHelper,
 * passing SUGGESTION_RECSYS_KEY as owner key on the registration calls and on the mobile
 * unregister call. It also keeps each resource's local version as a string in the
 * DecisionflowKeyValue component. registerResource chooses one of three paths from the version the
 * channel already holds: a first registration, an in-place update through the resource object, or
 * an unregister followed by a new registration. Registration and update paths end in
 * registerObserver, which records each attached ContentObserver in the static map
 * resourceObservers so that unregisterObserver can later detach it. A helper result code counts as
 * success only when it equals 0.
 */
package com.huawei.atom.idschannel;

import android.database.ContentObserver;
import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;
import com.huawei.polymeric.idschannel.ids.RegisterRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

/**
 * 共用场景ids注册/反注册
 *
 */
public class CommonResourceRegisterUtil {
    private static final String TAG = "CommonResourceRegisterUtil";

    private static final int REGISTER_VERSION_MOBILE = 2;

    /**
     * Sentinel for a missing, empty or unparsable version; registerResource also reads it as "the
     * channel has no register record".
     */
    private static final int INVALID_VERSION = -1;

    private static final String SUGGESTION_RECSYS_KEY = "suggestion_recsys";
    /**
     * Observers attached to the channel, keyed by resource id; a ConcurrentHashMap lets these
     * static methods read and write it from different threads without extra locking.
     */
    private static Map<String, ContentObserver> resourceObservers = new ConcurrentHashMap<>(2);

    private CommonResourceRegisterUtil() {

    }

    /**
     * 获取ids版本，取本地记录的版本
     *
     * @param resId 注册ids的resouceid
     * @return ids版本
     */
    public static int getIdsVersion(String resId) {
        // Reads the locally saved version, not the channel's record; getRegisteredVersion reads
        // the channel.
        return readLocalVersion(resId);
    }

    private static boolean isNewerVersion(int localVersion, int idsVersion) {
        return idsVersion > localVersion;
    }

    // 返回码0表示成功
    private static boolean isSuccessCode(int code) {
        return 0 == code;
    }

    /**
     * 从本地，获取指定resId的版本
     *
     * @return version
     */
    public static int readLocalVersion(String resId) {
        // The value setLocalVersion saved under resId as a decimal string, so "3" gives 3; null or
        // empty gives INVALID_VERSION.
        String versionStr = ComponentAware
            .getComponent(DecisionflowKeyValue.class).getValue(resId);
        if (TextUtils.isEmpty(versionStr)) {
            return INVALID_VERSION;
        }
        int version;
        try {
            version = Integer.parseInt(versionStr);
        } catch (NumberFormatException ignore) {
            Logger.error(TAG, "convert version to int");
            version = INVALID_VERSION;
        }
        return version;
    }

    /**
     * 从ids，获取指定resId的版本
     *
     * @param resourceId resourceId
     * @return 无记录返回INVALID_VERSION
     */
    public static int getRegisteredVersion(@NonNull String resourceId) {
        // Data version of the channel's register record for the id, or INVALID_VERSION when there
        // is no record.
        return IdsResourceHelper.queryRegisterRecordByResId(resourceId)
            .map(RegisterRecord::getDataVersion)
            .orElse(INVALID_VERSION);
    }

    /**
     * 将resourceId注册到IdsChannel,已注册，则更新资源或重新注册
     *
     * @param resId 注册ids的resouceid
     */
    public static void registerResource(@NonNull String resId, int resVersion, boolean supportMobile,
                                        IdsBaseResource idsResource) {
        int curIdsVersion = getRegisteredVersion(resId);
        // No record on the channel, so this is a first registration at resVersion.
        if (curIdsVersion == INVALID_VERSION) {
            registerResourceSupportMobile(resId, resVersion, supportMobile, idsResource);
        } else {
            // Arguments are (resVersion, curIdsVersion), so this holds when the channel's version
            // is above the requested one, e.g. resVersion 2 and channel 5, and the channel already
            // lists resources; the resource then refreshes itself without re-registering.
            if (isNewerVersion(resVersion, curIdsVersion) && !IdsResourceHelper.queryResourcesByResId(resId).isEmpty()) {
                updateResource(resId, idsResource);
            } else {
                // Otherwise the registration is rebuilt with the locally saved version, read
                // before unregistering, not resVersion; with nothing saved locally this is
                // INVALID_VERSION.
                int idsVersion = getIdsVersion(resId);
                unregisterResource(resId, supportMobile);
                registerResourceSupportMobile(resId, idsVersion, supportMobile, idsResource);
                // registerObserver returns early for an id already in the map, so this call after
                // a successful registration adds no second observer.
                registerObserver(resId, idsResource);
            }
        }
    }

    /**
     * 将resourceId注册ContentObserver
     *
     * @param resId 注册ids的resouceid
     */
    public static void registerObserver(@NonNull String resId, IdsBaseResource idsResource) {
        // One observer per resource id; a repeated call keeps the first one.
        if (resourceObservers.containsKey(resId)) {
            return;
        }
        ContentObserver contentObserver = idsResource.getContentObserver();
        // Without an observer nothing is registered and the id stays out of the map, so a later
        // call can try again.
        if (contentObserver == null) {
            Logger.warn(TAG, "contentObserver should not be null.");
            return;
        }
        IdsResourceHelper.registerObserverToIds(contentObserver, resId);
        resourceObservers.put(resId, contentObserver);

    }

    /**
     * The return value reflects only the main registration; a failed mobile registration is only
     * logged, and the observer is attached only after the main registration succeeds.
     */
    public static boolean registerResourceSupportMobile(@NonNull String resId, int resVersion,
                                                        boolean supportMobile, IdsBaseResource idsResource) {
        int resultSingle = IdsResourceHelper.registerResourceToIds(resId, resVersion, SUGGESTION_RECSYS_KEY);
        boolean isResourceSingleRegister = isSuccessCode(resultSingle);

        if (isResourceSingleRegister) {
            if (supportMobile) {
                int resultMobile = IdsResourceHelper.registerResourceToIdsSupportMobile(resId,
                    SUGGESTION_RECSYS_KEY);
                if (!isSuccessCode(resultMobile)) {
                    Logger.warn(TAG, "registerResourceToIdsSupportMobile error");
                }
            }
            registerObserver(resId, idsResource);
            return true;
        }
        return false;
    }

    /**
     * Performs a mobile registration call for resId and reports whether it returned 0.
     */
    public static boolean isSupportMobileRegistered(@NonNull String resId) {
        int code = IdsResourceHelper.registerResourceToIdsSupportMobile(resId,
            SUGGESTION_RECSYS_KEY);
        return isSuccessCode(code);
    }

    /**
     * 设置本地版本
     *
     * @param resId 注册ids的resouceid
     * @param version version
     */
    public static void setLocalVersion(String resId, int version) {
        // Saved as a decimal string, the format readLocalVersion parses back.
        ComponentAware.getComponent(DecisionflowKeyValue.class)
            .save(resId, String.valueOf(version));
    }

    /**
     * Performs a mobile unregistration call for resId and reports whether it returned 0.
     */
    public static boolean isResourceRegisteredOnMobile(@NonNull String resId) {
        int code = IdsResourceHelper.unregisterResourceToIdsSupportMobile(resId,
            SUGGESTION_RECSYS_KEY);
        return isSuccessCode(code);
    }

    public static void unregisterObserver(String resId) {
        // Only ids recorded by registerObserver have an observer to detach; others are logged and
        // skipped.
        if (!resourceObservers.containsKey(resId)) {
            Logger.debug(TAG, "resource %s has not register observer, don't unregister.", resId);
            return;
        }
        IdsResourceHelper.unregisterObserverToIds(resourceObservers.get(resId));
        resourceObservers.remove(resId);

    }

    /**
     * 数据资源反注册
     *
     * @param resId 注册ids的resouceid
     */
    public static boolean unregisterResource(@NonNull String resId, boolean supportMobile) {
        // The observer is detached first, even when the channel has no record.
        unregisterObserver(resId);
        if (IdsResourceHelper.queryRegisterRecordByResId(resId).isPresent()) {
            int resultSingle = IdsResourceHelper.unregisterResourceToIds(resId);
            if (supportMobile) {
                int resultMobile = IdsResourceHelper.unregisterResourceToIdsSupportMobile(resId,
                    SUGGESTION_RECSYS_KEY);
                if (!isSuccessCode(resultMobile)) {
                    Logger.warn(TAG, "unregisterResourceToIdsSupportMobile error");
                }
            }
            // Only the main unregister result decides the return value; a mobile failure is only
            // logged. With no record at all the call counts as success.
            return isSuccessCode(resultSingle);
        }
        return true;
    }

    /**
     * 调用资源的更新
     *
     * @param resId resouceid
     */
    public static void updateResource(@NonNull String resId, IdsBaseResource idsResource) {
        // The resource performs its own refresh, then its observer is attached if not yet present.
        idsResource.updateResource();
        registerObserver(resId, idsResource);
    }
}
