/*
 * Caches host capability checks made once, when the singleton is first requested: whether the
 * sharing or PC-explorer packages are installed and whether pad or PC joint modes are supported.
 * Values are read in the private constructor and never refreshed, so a package installed or
 * removed later is not reflected for the life of the process.
 */
package com.huawei.agent.data;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;

/**
 * host info cache
 */
public class HostCheckHolder {
    private static final String TAG = "HostCheckHolder";

    private static final String AIR_SHARE_PACKAGE = "com.huawei.android.airsharing";

    private static final String MIRROR_SHARE_PACKAGE = "com.huawei.android.mirrorshare";

    private static final String PC_EXPLORER_PACKAGE = "com.huawei.desktop.explorer";

    private static final String PC_ASSISTANT_PACKAGE = "com.huawei.pcassistant";

    private boolean isAirSharingExist;

    private boolean isPcExplorerExist;

    private boolean isSurpportPadJoint;

    private boolean isSurpportPcJoint;

    /**
     * The holder class is initialised on the first call, which the JVM does once and
     * thread-safely, so the checks run lazily and only once.
     */
    public static HostCheckHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private boolean isEmuiCastModeSurpport() {
        boolean isSurpportPcJointTemp = false;
        try {
            // Falls back to false both when the property is unset and when the extension API is
            // unavailable.
            isSurpportPcJointTemp = SystemPropertiesEx.getBoolean("ro.config.hw_emui_cast_mode", false);
        } catch (NoExtAPIException e) {
            Logger.error(TAG, "getIsSurpportPcJoint() SystemPropertiesEx method not support.");
            // SystemPropertiesEx method不支持，保持默认值false
        }
        return isSurpportPcJointTemp;
    }

    private boolean isPadCollaborationValueSupport() {
        int padCollaborationValue = 3;
        try {
            // A missing API also leaves 3, so only an explicit 0 turns the support off.
            padCollaborationValue = SystemPropertiesEx.getInt("hw_mc.multiscreen.padcollaboration.value", 3);
        } catch (NoExtAPIException e) {
            Logger.error(TAG, "isPadCollaborationValueSupport() SystemPropertiesEx method not support.");
        }

        // 0:表示不支持Connect to your pad功能; 未配置时默认值为3
        return padCollaborationValue != 0;
    }

    public boolean isAirSharingExist() {
        return isAirSharingExist;
    }

    public boolean isPcExplorerExist() {
        return isPcExplorerExist;
    }

    public boolean isSurpportPadJoint() {
        return isSurpportPadJoint;
    }

    public boolean isSurpportPcJoint() {
        return isSurpportPcJoint;
    }

    private HostCheckHolder() {
        // Either of the two sharing packages is enough.
        isAirSharingExist = SystemSettings.checkApkExist(AIR_SHARE_PACKAGE)
                || SystemSettings.checkApkExist(MIRROR_SHARE_PACKAGE);

        isPcExplorerExist = SystemSettings.checkApkExist(PC_EXPLORER_PACKAGE);

        boolean paAvailable = isEmuiCastModeSurpport();
        boolean padCollaborationValueSupport = isPadCollaborationValueSupport();
        // Pad joint needs all three: cast mode, a non-zero collaboration value and the PC
        // assistant package; PC joint needs cast mode alone.
        isSurpportPadJoint = paAvailable
                && padCollaborationValueSupport
                && SystemSettings.checkApkExist(PC_ASSISTANT_PACKAGE);

        isSurpportPcJoint = paAvailable;

        Logger.debug(TAG, "Host check isAirSharingExist:%b, isPcExplorerExist:%b, "
                        + "isSurpportPadJoint:%b, isSurpportPcJoint:%b.",
                isAirSharingExist, isPcExplorerExist, isSurpportPadJoint, isSurpportPcJoint);
    }

    private static class SingletonHolder {
        private static final HostCheckHolder INSTANCE = new HostCheckHolder();
    }
}
