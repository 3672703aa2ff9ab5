package com.huawei.agent;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.agent.data.NotifyResult;
import com.huawei.agent.data.RecResult;
import com.huawei.agent.freqcontrol.BubbleRecController;
import com.huawei.agent.util.HiplayProviderOperator;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;

/**
 * Recommend bubble to HiPlay service.
 */
public class BubbleRecommend {
    private static final String TAG = "BubbleRecommend";

    private BubbleRecommend() {
    }

    private static String getTopPackageName() {
        String topPackage = SystemUtil.getTopPackage();
        Logger.debug(TAG, "topPackage: %s", topPackage);
        // The placeholder "#_#" is turned into an empty package name, so later checks and the
        // bundle never carry it.
        return "#_#".equals(topPackage) ? "" : topPackage;
    }

    /**
     * Get the recommend device list for the scene.
     *
     * @param sceneName scene name.
     * @param pipeline pipeline filtering the devices for the scene.
     * @return DeviceInfo list optimal devices.
     */
    private static List<DeviceInfo> getRecommendDevices(String sceneName, ScenePipeline pipeline) {
        // The FA scene uses the devices already known; every other scene syncs first, passing 12
        // as the sync way.
        List<DeviceInfo> devices = "CATEGORY_FA".equals(sceneName)
            ? DeviceProfileCpt.getInstance().getCurrentDevices()
            : DeviceProfileCpt.getInstance().syncInDevicesAndGetBySyncWay(12);
        return pipeline.getDevicesForScene(sceneName, devices);
    }

    /**
     * Build bundle to invoke operator interface.
     *
     * @param sceneName      scene name to be popped
     * @param packageName    top package name
     * @param deviceInfoList optimal devices
     * @return Bundle for operator interface
     */
    private static Bundle buildBubbleBundle(String sceneName, String packageName, List<DeviceInfo> deviceInfoList) {
        Bundle bundle = new Bundle();
        bundle.putString("scene", sceneName);
        bundle.putString("jsonDevices", RecResult.build(deviceInfoList, false));
        bundle.putString("packageName", packageName);
        // Assumes a current FA scene exists, since its token is read without a null check.
        bundle.putBinder("token", FaServiceflow.getInstance().getCurrentFaScene().getToken());
        return bundle;
    }

    /**
     * Clean the bubble record for all scene.
     */
    public static void cleanRecord() {
        BubbleRecController.cleanRecord();
    }

    /**
     * Notify HiPlay for UI update.
     *
     * @param sceneName Scene name for notifications.
     */
    public static void notifyHiplay(@NonNull String sceneName, @NonNull String applyScope,
        @NonNull List<DeviceInfo> deviceInfoList) {
        // Only a successful notify is logged; failure is silent.
        Bundle data = new Bundle();
        data.putString("message",
            new NotifyResult().buildNotifyMessage(sceneName, applyScope, deviceInfoList));
        if (HiplayProviderOperator.isNotifySuccess(HwRecSysApp.getInstance(), data)) {
            Logger.info(TAG, "Notify hiplay %s success for scene %s", applyScope, sceneName);
        }
    }

    /**
     * Notify HiPlay to show bubble with the scene name.
     *
     * @param sceneName scene name to be pop
     */
    public static synchronized void popBubble(String sceneName, ScenePipeline pipeline) {
        // Synchronized so that the frequency check and the popped-record update happen together
        // for concurrent calls.
        if (TextUtils.isEmpty(sceneName)) {
            Logger.warn(TAG, "sceneName is empty.");
            return;
        }
        if (pipeline == null) {
            Logger.warn(TAG, "scenePipeline is null.");
            return;
        }
        Logger.debug(TAG, "start to pop bubble for %s", sceneName);
        String packageName = getTopPackageName();
        // Frequency control is checked before the device lookup, so a blocked bubble never
        // triggers a device sync.
        if (!BubbleRecController.isAllowPopBubble(sceneName, packageName)) {
            Logger.info(TAG, "NOT allowed to pop the bubble for %s.", sceneName);
            return;
        }
        List<DeviceInfo> deviceInfoList = getRecommendDevices(sceneName, pipeline);
        // Nothing is shown when the pipeline filters out every device.
        if (deviceInfoList.isEmpty()) {
            Logger.warn(TAG, "No available devices to pop bubble for %s", sceneName);
            return;
        }
        Bundle bubbleBundle = buildBubbleBundle(sceneName, packageName, deviceInfoList);
        boolean success = HiplayProviderOperator.isShowPopupSuccess(HwRecSysApp.getInstance(), bubbleBundle);
        if (success) {
            Logger.info(TAG, "The bubble recommends successfully for %s", sceneName);
            // Only a shown popup counts against frequency control for the package.
            BubbleRecController.recordBubblePopped(packageName);
        }
    }

    /**
     * Notify BubbleRecommend for tapBubble feedback.
     *
     * @param packageName for tapBubble feedback
     */
    public static void onBubbleTapped(String packageName) {
        Logger.info(TAG, "tapBubble feedback %s", packageName);
        // A tap removes the popped record for the package.
        BubbleRecController.deRecordBubblePopped(packageName);
    }
}
