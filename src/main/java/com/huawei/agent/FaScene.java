/*
 * Defines the FA scene for HiPlay. From the candidate devices it keeps only those that Hosp
 * accepts under the sift filter registered for the app at the top of the screen. It yields no
 * devices when the list is empty, when the top app is not registered with FaServiceflow, when the
 * screen is locked, or when no FaInfo is found.
 */
package com.huawei.agent;

import androidx.annotation.NonNull;

import com.huawei.agent.data.FaInfo;
import com.huawei.agent.data.FeatureAbility;
import com.huawei.agent.data.HiPlayScene;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.hosp.Hosp;
import com.huawei.hosp.device.BaseDeviceAbility;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.profile.data.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@DecisionflowImportable
public class FaScene extends HiPlayScene {
    private static final String TAG = "FaScene";

    /**
     * Fixes the category to CATEGORY_FA; sceneId and filter are passed through to HiPlayScene.
     */
    @DecisionflowImportable
    public FaScene(int sceneId, @NonNull List<Integer> filter) {
        super("CATEGORY_FA", sceneId, filter);
    }

    /**
     * Keeps the caller's order and entries: a device stays if Hosp returns its id for the filter.
     * Duplicate ids in the input all stay.
     */
    private List<DeviceInfo> siftCurrentDevice(List<DeviceInfo> deviceInfos, String siftFilter) {
        List<String> deviceIds = deviceInfos.stream()
            .map(DeviceInfo::getDeviceId)
            .collect(Collectors.toList());
        List<? extends BaseDeviceAbility> currentDevice = Hosp.getInstance().siftDevice(deviceIds, siftFilter);
        List<DeviceInfo> firstShareInfos = new ArrayList<>(deviceIds.size());
        List<String> currentDeviceIds = currentDevice.stream()
            .map(BaseDeviceAbility::getDeviceId)
            .collect(Collectors.toList());
        for (DeviceInfo deviceInfo : deviceInfos) {
            if (currentDeviceIds.contains(deviceInfo.getDeviceId())) {
                firstShareInfos.add(deviceInfo);
            }
        }
        return firstShareInfos;
    }

    @NonNull
    @Override
    protected List<DeviceInfo> filter(@NonNull List<DeviceInfo> deviceInfos) {
        if (deviceInfos.isEmpty()) {
            Logger.warn(TAG, "deviceInfos is empty.");
            return Collections.emptyList();
        }
        if (!FaServiceflow.getInstance().isFaScene() || SystemSettings.isScreenLocked()) {
            Logger.warn(TAG, "not FaScene or Screen locked Now.");
            return Collections.emptyList();
        }
        // The top FA is stored as the current scene before the FaInfo lookup, so it is recorded
        // even when that lookup returns null.
        FeatureAbility currentFa = FaServiceflow.getInstance().getTopFa();
        FaServiceflow.getInstance().setCurrentFaScene(currentFa);
        FaInfo faInfo = FaServiceflow.getInstance().getFaInfo(currentFa);
        if (faInfo == null || deviceInfos.isEmpty()) {
            Logger.warn(TAG, "faInfo is null.");
            return Collections.emptyList();
        }
        return siftCurrentDevice(deviceInfos, faInfo.getSiftFilter());
    }
}
