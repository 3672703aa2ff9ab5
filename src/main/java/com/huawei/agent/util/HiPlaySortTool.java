/*
 * Ranks and logs HiPlay device choices using stored select-feedback records. getHiPlayMfuDevice
 * counts the records for a sub-scene per device id and orders the ids by count. getHiPlayMruDevice
 * returns the device of the first record the query gives. logUserAction routes a decision-flow
 * extras map either to select logging or to non-select logging through HiplayLogUtil.
 */
package com.huawei.agent.util;

import com.google.gson.reflect.TypeToken;
import com.huawei.agent.BubbleRecommend;
import com.huawei.agent.HiPlay;
import com.huawei.agent.data.NonSelectFeedback;
import com.huawei.agent.data.SelectFeedback;
import com.huawei.agent.database.HiplaySelectFeedbackDao;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.profile.data.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

@DecisionflowImportable
public final class HiPlaySortTool {
    private static final String TAG = HiPlaySortTool.class.getSimpleName();

    private HiPlaySortTool() {
    }

    /**
     * get hiplay mfuDevice
     *
     * @param subScene subScene
     * @return mfuDevice
     */
    public static List<DeviceInfo> getHiPlayMfuDevice(String subScene) {
        // The result stays empty when the query gives no result or no records.
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        Optional<List<SelectFeedback>> opt = HiplaySelectFeedbackDao.queryBySubScene(subScene);
        if (!opt.isPresent()) {
            return deviceInfos;
        }

        List<SelectFeedback> feedback = opt.get();
        if (feedback.isEmpty()) {
            return deviceInfos;
        }

        // Tallies records per device id; for example, feedback for ids A, B, A gives A=2 and B=1.
        HashMap<String, Integer> map = new HashMap<>();
        for (SelectFeedback f : feedback) {
            int count = Optional.ofNullable(map.get(f.getDeviceId())).orElse(0);
            map.put(f.getDeviceId(), count + 1);
        }

        map.forEach((deviceId, count) -> {
            // Each DeviceInfo gets the id and an empty type. The count is kept as the
            // HiPlayUsedCount string extra, which the sort below reads back.
            DeviceInfo deviceInfo = new DeviceInfo(deviceId, "");
            // 存储使用次数
            deviceInfo.setExtraKeyValue("HiPlayUsedCount",
                    String.valueOf(count));
            deviceInfos.add(deviceInfo);
        });

        if (deviceInfos.isEmpty()) {
            return deviceInfos;
        }

        // Orders the devices by count, highest first, by parsing the extras back. With A=2 and
        // B=1, comparing A to B returns 1-2=-1, so A comes first. Ties keep the unspecified order
        // in which the HashMap filled the list.
        deviceInfos.sort((d1, d2) -> {
            try {
                int count2 = Integer.parseInt(d2.getStringExtraKey("HiPlayUsedCount",
                        ""));
                int count1 = Integer.parseInt(d1.getStringExtraKey("HiPlayUsedCount",
                        ""));
                return count2 - count1;
            } catch (NumberFormatException exception) {
                return 0;
            }
        });

        return deviceInfos;
    }

    /**
     * getHiPlayMruDevice
     *
     * @param subScene subscene
     * @return MruDevice
     */
    public static Optional<DeviceInfo> getHiPlayMruDevice(String subScene) {
        // Nothing is counted here: the first record's id and type become the result.
        Optional<List<SelectFeedback>> opt = HiplaySelectFeedbackDao.queryBySubScene(subScene);
        if (!opt.isPresent()) {
            return Optional.empty();
        }

        List<SelectFeedback> feedback = opt.get();
        DeviceInfo deviceInfo = null;
        if (!feedback.isEmpty()) {
            SelectFeedback f = feedback.get(0);
            deviceInfo = new DeviceInfo(f.getDeviceId(), f.getDeviceType());
            Logger.info(TAG, "[time] MRU sort end");
        }
        // Empty when the record list was empty.
        return Optional.ofNullable(deviceInfo);
    }

    private static boolean logNonSelect(String subScene) {
        // The scene is derived from the sub-scene by HiPlay.convertScene; the result is whether
        // HiplayLogUtil accepted the record.
        NonSelectFeedback nonSelectFeedback = NonSelectFeedback.builder()
                .scene(HiPlay.convertScene(subScene)).subScene(subScene).build();
        return HiplayLogUtil.logNonSelectData(nonSelectFeedback);
    }

    private static boolean logStartAction(String deviceJson, String subScene) {
        // The device argument is JSON for a DeviceInfo; if parsing yields null, nothing is logged
        // and false is returned.
        final DeviceInfo deviceInfo = JsonUtil.json2Bean(deviceJson, new TypeToken<DeviceInfo>() {
        }.getType());
        if (deviceInfo == null) {
            return false;
        }
        SelectFeedback selectFeedback = SelectFeedback.builder()
                .scene(HiPlay.convertScene(subScene)).subScene(subScene)
                .deviceId(deviceInfo.getDeviceId()).deviceType(deviceInfo.getDeviceType()).build();

        return HiplayLogUtil.logSelectData(selectFeedback);
    }

    /**
     * logUserAction
     *
     * @param extras extras
     * @return whether success
     */
    @DecisionflowImportable
    public static boolean logUserAction(Map extras) {
        if (extras == null) {
            Logger.warn(TAG, "logUserAction extras is null");
            return false;
        }

        // String.valueOf turns a missing key into the text null, so absent entries cause no
        // NullPointerException and simply fail to match the action names below.
        String action = String.valueOf(extras.get("action"));
        String subScene = String.valueOf(extras.get("scene"));
        String device = String.valueOf(extras.get("device"));
        String clickSource = String.valueOf(extras.get("clickSource"));

        // The bubble tap is reported before the action is checked, so it happens even when the
        // action is unknown and false is returned.
        if ("bubble".equals(clickSource)) {
            BubbleRecommend.onBubbleTapped(String.valueOf(extras.get("packageName")));
        }

        // start-action logs a selection of the given device, and non-select logs that no device
        // was chosen; any other action is warned about and returns false.
        if ("start-action".equals(action)) {
            return logStartAction(device, subScene);
        }
        if ("non-select".equals(action)) {
            return logNonSelect(subScene);
        }
        Logger.warn(TAG, "unknown log action.");
        return false;
    }
}
