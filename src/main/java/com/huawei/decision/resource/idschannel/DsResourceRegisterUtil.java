/*
 * Registers resource ids with the IDS channel through IdsResourceHelper and attaches each
 * IdsBaseResource as an observer through CommonResourceRegisterUtil. registerResource compares the
 * version IDS reports with the resource's own isSatisfyVersion: when IDS has no version it
 * registers fresh, when the version satisfies and resources exist it only asks
 * CommonResourceRegisterUtil to update, and otherwise it unregisters and registers again with the
 * locally stored version. refreshRegisterVersion registers a given version and observer without
 * the mobile-support step. IdsResourceHelper result codes count as success only when they equal 0.
 * The class holds no state.
 */
package com.huawei.decision.resource.idschannel;

import android.text.TextUtils;

import com.huawei.atom.idschannel.CommonResourceRegisterUtil;
import com.huawei.atom.idschannel.IdsBaseResource;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.polymeric.idschannel.ids.IdsResourceHelper;

import lombok.NonNull;

/**
 * use only for decision engine resource register<br>
 *
 */

public class DsResourceRegisterUtil {
    private static final String LOG_TAG = "DsResourceRegisterUtil";
    /**
     * Value of getIdsVersion that registerResource treats as "not yet registered with IDS",
     * leading to a first registration.
     */
    private static final int INVALID_VERSION = -1;
    private static final int RESULT_SUCCESS = 0;

    private DsResourceRegisterUtil() {
    }

    private static boolean isEmptyDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            Logger.warn(LOG_TAG, "domain should not be empty");
            return true;
        }
        return false;
    }

    private static boolean isEmptyResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(LOG_TAG, "resourceId should not be empty");
            return true;
        }
        return false;
    }

    private static boolean isNullResource(IdsBaseResource idsBaseResource) {
        if (idsBaseResource == null) {
            Logger.warn(LOG_TAG, "resource instance should not be null");
            return true;
        }
        return false;
    }

    private static boolean isNewerVersion(int localVersion, int idsVersion) {
        return (idsVersion > localVersion);
    }

    /**
     * IdsResourceHelper methods return an int code, and 0 is the only code accepted as success
     * here.
     */
    private static boolean isSuccess(int result) {
        return (result == RESULT_SUCCESS);
    }

    /**
     * regist decision engine resource
     *
     * @param domain resource register domain
     * @param resourceId resource id
     * @param resourceVersion resource version
     * @param recoverSupport support recover resource
     * @param idsBaseResource IdsBaseResource instance
     */
    public static void registerResource(String domain, String resourceId,
        int resourceVersion, boolean recoverSupport, IdsBaseResource idsBaseResource) {
        // The checks short-circuit, so only the first failing one is logged.
        if (isEmptyResourceId(resourceId) || isEmptyDomain(domain)
            || isNullResource(idsBaseResource)) {
            return;
        }
        int idsVersion = CommonResourceRegisterUtil.getIdsVersion(resourceId);
        Logger.info(LOG_TAG,
            "rec:%s register res to ids, currentVersion:%s, idsVersion:%s",
            resourceId, resourceVersion, idsVersion);
        if (idsVersion == INVALID_VERSION) {
            registerResourceToIds(domain, resourceId, resourceVersion, recoverSupport,
                idsBaseResource);
        } else {
            // Both conditions must hold. For example, a SceneConfigResource with local version 5
            // and IDS version 6 satisfies (6 > 5), and if the query finds resources, only
            // updateResource runs. If IDS reports 5, the strict comparison fails and control falls
            // through to re-registration.
            if (idsBaseResource.isSatisfyVersion(idsVersion)
                && !IdsResourceHelper.queryResourcesByResId(resourceId).isEmpty()) {
                Logger.debug(LOG_TAG,
                    "resource %s ids version satisfy and have resource.", resourceId);
                CommonResourceRegisterUtil.updateResource(resourceId, idsBaseResource);
                return;
            }
            // re-register with the locally stored version
            int localVersion = DecisionEngineResourceAs.getResourceVersion(resourceId);
            // Unregistering first detaches the old observer and removes any existing record before
            // the new registration adds them again.
            unregisterResourceFromIds(domain, resourceId, recoverSupport);
            registerResourceToIds(domain, resourceId, localVersion, recoverSupport, idsBaseResource);
        }
    }

    /**
     * regist decision engine resource version to ids
     *
     * @param domain resource register domain
     * @param resourceId resource id
     * @param resourceVersion resource version
     * @param idsBaseResource IdsBaseResource instance
     * @return boolean type, successful is true, else false
     */
    public static boolean refreshRegisterVersion(String domain, String resourceId,
        int resourceVersion, IdsBaseResource idsBaseResource) {
        if (isEmptyResourceId(resourceId) || isEmptyDomain(domain)
            || isNullResource(idsBaseResource)) {
            return false;
        }
        // No unregister is done first here, and no mobile-support registration is made even for
        // resources registered with recovery support.
        int registerResult = IdsResourceHelper.registerResourceToIds(resourceId, resourceVersion, domain);
        if (isSuccess(registerResult)) {
            // The observer is attached only when IDS accepts the registration, so a failed call
            // leaves the resource unobserved.
            CommonResourceRegisterUtil.registerObserver(resourceId, idsBaseResource);
            return true;
        }
        return false;
    }

    private static boolean registerResourceToIds(@NonNull String domain, @NonNull String resourceId,
        int localVersion, boolean recoverSupport, @NonNull IdsBaseResource baseResource) {
        int registerResult = IdsResourceHelper.registerResourceToIds(resourceId, localVersion, domain);
        if (isSuccess(registerResult)) {
            // A failed mobile-support registration is only logged; the method still attaches the
            // observer and returns true.
            if (recoverSupport) {
                int supportResult = IdsResourceHelper.registerResourceToIdsSupportMobile(resourceId, domain);
                if (!isSuccess(supportResult)) {
                    Logger.warn(LOG_TAG, "registerResourceToIdsSupportMobile error");
                }
            }
            CommonResourceRegisterUtil.registerObserver(resourceId, baseResource);
            return true;
        }
        return false;
    }

    /**
     * unregister resource from ids
     *
     * @param domain resource unregister domain
     * @param resourceId resource id
     * @param recoverSupport support recover resource
     * @return boolean type, successful is true, else false
     */
    public static boolean unregisterResourceFromIds(@NonNull String domain,
        @NonNull String resourceId, boolean recoverSupport) {
        // The observer is detached before the record lookup, so it is removed even when IDS has no
        // record for the id.
        CommonResourceRegisterUtil.unregisterObserver(resourceId);
        // With no register record there is nothing to undo at IDS, and the call counts as
        // successful.
        if (IdsResourceHelper.queryRegisterRecordByResId(resourceId).isPresent()) {
            int unregisterResult = IdsResourceHelper.unregisterResourceToIds(resourceId);
            if (recoverSupport) {
                int recoverResult = IdsResourceHelper.unregisterResourceToIdsSupportMobile(resourceId, domain);
                if (!isSuccess(recoverResult)) {
                    Logger.warn(LOG_TAG, "unregisterResourceToIdsSupportMobile error");
                }
            }
            // The result reflects only the main unregister call; a mobile-support failure is
            // logged but does not change it.
            return isSuccess(unregisterResult);
        }
        return true;
    }
}
