/*
 * Reads installed-bundle information for a device through BundleAdapter and condenses it into a
 * FaBundle. The public getBundleInfo calls the private three-argument overload, which turns any
 * exception into an empty result. It then copies the version codes and asks
 * isInstallationFreeSupported whether any module is installation-free. All members are static and
 * the constructor is private, so the class is never instantiated.
 */
package com.huawei.hosp.device;

import com.huawei.common.util.Logger;
import com.huawei.ohos.localability.BundleAdapter;
import com.huawei.ohos.localability.base.BundleInfo;
import com.huawei.ohos.localability.base.HapModuleInfo;

import java.util.List;
import java.util.Optional;

public class BundleManager {
    private static final String TAG = "BundleManager";

    private BundleManager() {
    }

    private static Optional<BundleInfo> getBundleInfo(String deviceId, String bundleName, int flags) {
        try {
            return BundleAdapter.getBundleInfo(deviceId, bundleName, flags);
        } catch (Exception e) {
            Logger.error(TAG, "get bundle info Exception");
            return Optional.empty();
        }
    }

    /**
     * True as soon as any module is installation-free. A null bundle or a null module list counts as
     * unsupported.
     */
    private static boolean isInstallationFreeSupported(BundleInfo bundleInfo) {
        if (bundleInfo == null) {
            Logger.warn(TAG, "bundleInfo is null");
            return false;
        }
        List<HapModuleInfo> hapModuleInfos = bundleInfo.getHapModuleInfos();
        if (hapModuleInfos == null) {
            Logger.warn(TAG, "hapModuleInfos is null");
            return false;
        }
        for (HapModuleInfo info : hapModuleInfos) {
            if (info.isInstallationFree()) {
                return true;
            }
        }

        return false;
    }

    public static Optional<FaBundle> getBundleInfo(String deviceId, String bundleName) {
        Optional<BundleInfo> bundleInfoOp = getBundleInfo(deviceId, bundleName, 1);
        // An absent bundle gives an empty Optional rather than a FaBundle with zero versions.
        if (!bundleInfoOp.isPresent()) {
            return Optional.empty();
        }
        BundleInfo bundleInfo = bundleInfoOp.get();
        FaBundle faBundle = new FaBundle();
        // The device id comes from the argument, not from the bundle info.
        faBundle.setDeviceId(deviceId);
        faBundle.setVersionCode(bundleInfo.getVersionCode());
        faBundle.setMinCompatibleVersionCode(bundleInfo.getMinCompatibleVersionCode());
        faBundle.setInstallationFreeSupported(isInstallationFreeSupported(bundleInfo));

        return Optional.of(faBundle);
    }
}
