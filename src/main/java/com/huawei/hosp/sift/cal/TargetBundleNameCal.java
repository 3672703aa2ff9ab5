/*
 * Checks whether a sender's bundle (the filter) and a receiver's bundle (the device) are
 * version-compatible, and records in filterCodeKey a reason code that extraData returns
 * afterwards. The checks run in order: missing sender info gives "UNKNOWN", then a missing
 * receiver bundle, then a sender version below the receiver's minimum compatible version, then a
 * receiver version below the sender's minimum. The first failing check sets the key, choosing
 * between two variants by whether the sender supports installation-free. A passing call leaves the
 * key unchanged, so extraData then returns the previous call's value, or null if no call has
 * failed.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;
import com.huawei.hosp.device.FaBundle;

/**
 * 判断设备属性 targetBundleName设置符合筛选值范围 发送跨设备可调度入口
 *
 */
public class TargetBundleNameCal extends ExpressionCalEx<FaBundle, FaBundle> {
    private static final String TAG = "TargetBundleNameCal";
    private String filterCodeKey;

    /**
     * keyTrue is chosen when the filter (sender) bundle reports installation-free support, and
     * keyFalse otherwise.
     */
    private void setInstallationFreeFilterKey(FaBundle filterFaBundle, String keyTrue, String keyFalse) {
        if (filterFaBundle.isInstallationFreeSupported()) {
            filterCodeKey = keyTrue;
        } else {
            filterCodeKey = keyFalse;
        }
    }

    @Override
    public String extraData() {
        return filterCodeKey;
    }

    /**
     * 判断设发送端应用信息是否符合要求
     *
     * @param deviceFaBundle 设备FaBundle信息,接收端
     * @param filterFaBundle 筛选FaBundle信息，发送端
     * @return true=符合要求,false=不符合要求
     */
    @Override
    public boolean calculate(FaBundle deviceFaBundle, FaBundle filterFaBundle) {
        Logger.info(TAG, "start compare, device value: %s , filter value: %s.", deviceFaBundle, filterFaBundle);
        // The empty placeholder bundle is detected by identity, the same as a null.
        if (filterFaBundle == null || filterFaBundle == FaBundle.EMPTY_FABUNDLE) {
            Logger.warn(TAG, "host bundle info is empty.");
            filterCodeKey = "UNKNOWN";
            return false;
        }
        if (deviceFaBundle == null || deviceFaBundle == FaBundle.EMPTY_FABUNDLE) {
            setInstallationFreeFilterKey(filterFaBundle, "NOT_INSTALLED_HARMONY_AND_SUPPORT_FREE_INSTALLATION", "NOT_INSTALLED_HARMONY_AND_NOT_SUPPORT_FREE_INSTALLATION");
            return false;
        }

        // Fails when the sender is too old for the receiver; for example, sender version 3 against
        // a receiver minimum of 5.
        if (filterFaBundle.getVersionCode() < deviceFaBundle.getMinCompatibleVersionCode()) {
            setInstallationFreeFilterKey(filterFaBundle,
                    "SENDER_HARMONY_VERSION_LOWER_AND_SUPPORT_FREE_INSTALLATION", "SENDER_HARMONY_VERSION_LOWER_AND_NOT_SUPPORT_FREE_INSTALLATION");
            return false;
        }

        // Fails when the receiver is too old for the sender; both directions must pass for the
        // call to return true.
        if (deviceFaBundle.getVersionCode() < filterFaBundle.getMinCompatibleVersionCode()) {
            setInstallationFreeFilterKey(filterFaBundle, "RECEIVER_VERSION_LOWER_AND_SUPPORT_FREE_INSTALLATION", "RECEIVER_VERSION_LOWER_AND_NOT_SUPPORT_FREE_INSTALLATION");
            return false;
        }
        return true;
    }
}
