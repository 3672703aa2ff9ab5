/*
 * Turns a snapshot of healthy devices into an ordered recommendation list for the active scenes.
 * Scenes are registered into sceneMap by id, and setCurrentScenes chooses which ones apply, in
 * priority order. updateWhenChange has filterDevicesByScenes filter and sort the devices scene by
 * scene, tagging each chosen device with its scene in its "HiplayExtraInfo" JSON. It then appends
 * the devices the scenes left out and returns an empty list when nothing differs from
 * cachedDevices. The public methods that touch currentScenes or cachedDevices are synchronized;
 * registerScenes is not, and it only uses the concurrent sceneMap and the scene callbacks.
 */
package com.huawei.agent;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.agent.data.HiPlayScene;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.recsys.dfx.log.EventLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Scene Pipeline Manager
 */
public class ScenePipeline {
    private static final String logTag = "ScenePipeline";
    private static final int mapCapacity = 8;

    /**
     * Scene ids in priority order. Only the first is reported by getCurrentSceneName. The field is
     * null until setCurrentScenes runs and again after releaseScenes or resetState.
     */
    private volatile List<String> currentScenes;

    /**
     * The last list returned by updateDeviceList. Null means no recommendation has been made yet,
     * which makes the next update count as a change.
     */
    private volatile List<DeviceInfo> cachedDevices;

    /**
     * Registered scenes, keyed by HiPlayScene.getScene(). A second scene with the same id replaces
     * the first in the map.
     */
    private Map<String, HiPlayScene> sceneMap = new ConcurrentHashMap<>(mapCapacity);

    /**
     * Appends to mergedDevices, in place, each device of newDevices that it does not already hold
     * by equals, and returns that same list. The shortcut compares only sizes, so equal sizes
     * return mergedDevices untouched. Example: selection [A, B] and id-sorted snapshot [A, B, C]
     * give [A, B, C], so devices no scene chose trail at the end in id order.
     */
    private static List<DeviceInfo> mergeDevices(List<DeviceInfo> mergedDevices, List<DeviceInfo> newDevices) {
        if (newDevices.size() == mergedDevices.size()) {
            // 成员数量相等，直接返回即可
            return mergedDevices;
        }

        for (DeviceInfo snapshotDevice : newDevices) {
            if (!mergedDevices.contains(snapshotDevice)) {
                mergedDevices.add(snapshotDevice);
            }
        }

        return mergedDevices;
    }

    /**
     * Writes sceneId into the device's "HiplayExtraInfo" JSON under "targetScenes". An existing
     * array is appended to, and a missing or non-array member is replaced by a new one-element
     * array. When the extra value is missing or is not a JsonObject, a fresh object is stored in
     * its place.
     */
    private static void addTargetScene(@NonNull DeviceInfo device, String sceneId) {
        Optional<Object> extraInfoOp = device.getExtraKey("HiplayExtraInfo");
        if (extraInfoOp.isPresent() && extraInfoOp.get() instanceof JsonObject) {
            JsonObject extraInfo = (JsonObject) extraInfoOp.get();

            // 非空判断和目标类型为数组的判断
            Optional<JsonArray> tgtSceneArrayOp = Optional.of(extraInfo)
                    .map(jsonObject -> jsonObject.get("targetScenes"))
                    .filter(JsonElement::isJsonArray)
                    .map(JsonElement::getAsJsonArray);

            if (tgtSceneArrayOp.isPresent()) {
                JsonArray tgtSceneArray = tgtSceneArrayOp.get();
                tgtSceneArray.add(sceneId);
            } else {
                // 如果没有目标场景，则新创建
                JsonArray tgtSceneArray = new JsonArray(1);
                tgtSceneArray.add(sceneId);
                extraInfo.add("targetScenes", tgtSceneArray);
            }

            return;
        }

        // extraInfo不存在的话新创建即可
        JsonObject extraInfo = new JsonObject();
        JsonArray tgtSceneArray = new JsonArray();
        tgtSceneArray.add(sceneId);
        extraInfo.add("targetScenes", tgtSceneArray);
        device.setExtraKeyValue("HiplayExtraInfo", extraInfo);
    }

    private void addSceneToDevices(@NonNull List<DeviceInfo> sortedDevices, String sceneId) {
        sortedDevices.forEach(device -> addSceneToDevice(sceneId, device));
    }

    /**
     * Empties "targetScenes" only when the extra info is a JsonObject that already has that key.
     * Otherwise the device is left as is, and addTargetScene creates the array later.
     */
    private void clearTargetScenes(@NonNull DeviceInfo device) {
        Optional<Object> extraInfoOp = device.getExtraKey("HiplayExtraInfo");
        if (extraInfoOp.isPresent() && extraInfoOp.get() instanceof JsonObject) {
            JsonObject extraInfo = (JsonObject) extraInfoOp.get();
            if (extraInfo.has("targetScenes")) {
                extraInfo.remove("targetScenes");
                extraInfo.add("targetScenes", new JsonArray(1));
            }
        }
    }

    private void clearTargetScenesOf(@NonNull List<DeviceInfo> rawDevices) {
        rawDevices.forEach(this::clearTargetScenes);
    }

    /**
     * Returns the first non-null element of rawDevice that equals healthDevice. The result is the
     * element from rawDevice, not healthDevice itself, which is how mergeWithCachedDevices picks
     * up the newer instance of a device.
     */
    private Optional<DeviceInfo> findMatchingDevice(DeviceInfo healthDevice, List<DeviceInfo> rawDevice) {
        if (healthDevice == null || rawDevice == null) {
            return Optional.empty();
        }

        for (DeviceInfo d : rawDevice) {
            if (d != null && healthDevice.equals(d)) {
                return Optional.of(d);
            }
        }
        return Optional.empty();
    }

    @NonNull
    private List<DeviceInfo> filterDevicesByScenes(List<String> sceneList, List<DeviceInfo> healthDevices) {
        // An empty input is returned as the same list object, not a copy.
        if (healthDevices.isEmpty()) {
            return healthDevices;
        }

        // Names with no registered scene are skipped without a log. Only when none of them match
        // is an empty list returned.
        List<HiPlayScene> scenes = getScenesByNames(sceneList);
        if (scenes.isEmpty()) {
            Logger.warn(logTag, sceneList.toString() + " is not register");
            return new ArrayList<>();
        }

        EventLog.record("start clear rule");
        // Rules are cleared on every input device before any scene sorts them.
        healthDevices.forEach(DeviceInfo::clearRule);

        List<DeviceInfo> rawDevices = sortDevicesById(healthDevices);
        List<DeviceInfo> selectedDevices = new ArrayList<>(rawDevices.size());

        // Scenes run in sceneList order, and removeAll drops the devices already selected, so an
        // earlier scene has first claim on a device. Example: with scenes [S1, S2] and devices [A,
        // B, C], if S1 keeps [B] then S2 only sees [A, C].
        for (HiPlayScene scene : scenes) {
            String log = String.format(Locale.ENGLISH, "Start filter and sort devices for %s", scene.getScene());
            EventLog.record(log);
            Logger.info(logTag, log);
            List<DeviceInfo> filteredDevices = sortAndFilterForScene(scene, rawDevices);
            selectedDevices.addAll(filteredDevices);
            rawDevices.removeAll(selectedDevices);
        }

        return selectedDevices;
    }

    @NonNull
    private List<DeviceInfo> sortAndFilterForScene(@NonNull HiPlayScene scene, @NonNull List<DeviceInfo> rawDevices) {
        String sceneId = scene.getScene();
        // scene.sort narrows and orders the devices for this scene, then HiPlaySort applies its
        // ordering for this scene id to that list.
        List<DeviceInfo> sorted = scene.sort(rawDevices);
        HiPlaySort.sortDevices(sceneId, sorted);
        // 重置目标场景后写入当前场景
        clearTargetScenesOf(sorted);
        // Because the array is cleared first, a selected device keeps only this scene's id and
        // none left from earlier calls.
        addSceneToDevices(sorted, sceneId);
        return sorted;
    }

    /**
     * Reorders updateDevices against cachedDevices, which must be non-null. Devices also in the
     * cache come first, in cached order, each as the instance from updateDevices; devices not in
     * the cache follow in update order. Example: cached [A, B, C] and update [C2, D, A2], where A2
     * equals A and C2 equals C, give [A2, C2, D], and B is dropped.
     */
    private List<DeviceInfo> mergeWithCachedDevices(@NonNull List<DeviceInfo> updateDevices) {
        if (updateDevices.isEmpty()) {
            return updateDevices;
        }

        List<DeviceInfo> sameDevices = cachedDevices.stream()
                .filter(updateDevices::contains)
                .collect(Collectors.toList());

        // 相同元素，取最新的
        List<DeviceInfo> mergedDevices = new LinkedList<>();
        for (DeviceInfo sameDeviceCached : sameDevices) {
            if (sameDeviceCached == null) {
                continue;
            }
            Optional<DeviceInfo> matched = findMatchingDevice(sameDeviceCached, updateDevices);
            matched.ifPresent(mergedDevices::add);
        }

        // 不同元素，就是新进的
        List<DeviceInfo> newDevices = updateDevices.stream()
                .filter(rd -> isNewDevice(rd))
                .collect(Collectors.toList());
        Logger.info(logTag, "Contrast to previous recommend, new added devices %s", newDevices);
        mergedDevices.addAll(newDevices);
        return mergedDevices;
    }

    /**
     * Any of these counts as a change: no cache yet, the host device's id among the changed ids, a
     * different size, a device that differs by equals at the same index, or an equal device whose
     * id is in healthDevicesId. Positions are compared, so the same devices in a new order also
     * count as a change.
     */
    private boolean isDeviceStateChanged(@NonNull List<DeviceInfo> currentDevices,
                                         @NonNull List<String> healthDevicesId) {
        // 名单有变化
        if (cachedDevices == null) {
            return true; // 首次推荐
        }

        String hostId = DeviceProfileCpt.getInstance().getHostDeviceInfo()
                .map(DeviceInfo::getDeviceId)
                .orElse("");
        if (healthDevicesId.contains(hostId)) {
            Logger.debug(logTag, "Host device info has changed");
            return true; // 主机信息发生变化
        }

        int currSize = currentDevices.size();
        int cache = cachedDevices.size();

        if (cache != currSize) {
            Logger.debug(logTag, "New list size: %d, cached size: %d.", currSize, cache);
            return true;
        }

        for (int i = 0; i < currSize; i++) {
            DeviceInfo cur = currentDevices.get(i);
            DeviceInfo cached = cachedDevices.get(i);

            // 按照算法定义的状态来更新
            if (!cur.equals(cached)) {
                return true;
            }

            // 非算法定义的信息但希望响应变化
            if (healthDevicesId.contains(cached.getDeviceId())) {
                Logger.debug(logTag, "Device %s info has changed.", CommonUtil.anonymous(cached.getDeviceId()));
                return true;
            }
        }

        return false;
    }

    private void addSceneToDevice(String sceneId, DeviceInfo device) {
        addTargetScene(device, sceneId);
    }

    /**
     * Relies on cachedDevices being non-null; mergeWithCachedDevices only runs after
     * updateDeviceList has checked it.
     */
    private boolean isNewDevice(DeviceInfo deviceInfo) {
        return !cachedDevices.contains(deviceInfo);
    }

    /**
     * Returns a new list sorted by device id, leaving the input order alone. Null devices or ids
     * compare as an empty id, so they sort first.
     */
    private List<DeviceInfo> sortDevicesById(List<DeviceInfo> snapshotDevices) {
        Comparator<DeviceInfo> comparator = (device1, device2) -> {
            String deviceId1 = Optional.ofNullable(device1).map(DeviceInfo::getDeviceId).orElse("");
            String deviceId2 = Optional.ofNullable(device2).map(DeviceInfo::getDeviceId).orElse("");
            return deviceId1.compareTo(deviceId2);
        };
        return snapshotDevices.stream().sorted(comparator).collect(Collectors.toList());
    }

    @NonNull
    private List<HiPlayScene> getScenesByNames(@NonNull List<String> sceneList) {
        List<HiPlayScene> scenes = new ArrayList<>(sceneList.size());
        for (String sceneId : sceneList) {
            if (sceneMap.containsKey(sceneId)) {
                scenes.add(sceneMap.get(sceneId));
            }
        }

        return scenes;
    }

    /**
     * Steps of one update: scene selection, then mergeDevices adds the snapshot devices the
     * selection lacks, then the change check against the cache. An unchanged result returns an
     * immutable empty list and leaves the cache alone. Otherwise the list is reordered against the
     * previous cache, stored and returned.
     */
    @NonNull
    private List<DeviceInfo> updateDeviceList(@NonNull List<String> currScenes, @NonNull List<DeviceInfo> healthDevices,
                                              @NonNull List<String> healthDevicesId) {
        // 合并设备列表
        List<DeviceInfo> deviceList = filterDevicesByScenes(currScenes, healthDevices);
        List<DeviceInfo> snapshotDevices = sortDevicesById(healthDevices);
        List<DeviceInfo> mergedDevices = mergeDevices(deviceList, snapshotDevices);

        // 校验一下是否需要更新
        if (!isDeviceStateChanged(mergedDevices, healthDevicesId)) {
            Logger.info(logTag, "Devices List is same with last time");
            return Collections.emptyList();
        }

        // mergedDevices与缓存去重
        if (cachedDevices != null) {
            // On the first update there is no cache, so the merged list is stored in its own
            // order.
            mergedDevices = mergeWithCachedDevices(mergedDevices);
        }

        // 更新本地缓存的设备
        cachedDevices = mergedDevices;

        return mergedDevices;
    }

    /**
     * 当设备状态变化，此类不需要声明为单例类即可解决。
     * 因为有不同地方的变量在操作此类函数，所以用synchronized避免变量值在不同线程间发生变化
     *
     * @param snapshotDevices device list with profile information
     * @param healthDeviceID ids of devices whose information has changed
     * @return recommendation devices
     */
    public synchronized List<DeviceInfo> updateWhenChange(@NonNull List<DeviceInfo> snapshotDevices,
            @NonNull List<String> healthDeviceID) {
        // With no current scenes there is nothing to filter for, so the update is skipped and the
        // cache is kept.
        if (currentScenes == null) {
            Logger.warn(logTag, "current scene is null in updateWhenChange");
            return Collections.emptyList();
        }

        return updateDeviceList(currentScenes, snapshotDevices, healthDeviceID);
    }

    public synchronized String getCurrentSceneName() {
        // Reports only the first, highest-priority scene, or "CATEGORY_DEFAULT" when no scenes are
        // set.
        return currentScenes == null || currentScenes.isEmpty() ? "CATEGORY_DEFAULT" : currentScenes.get(0);
    }

    /**
     * regist scene to scene pipeline
     *
     * @param scenes scene list
     */
    public void registerScenes(@NonNull List<HiPlayScene> scenes) {
        // Each scene's onInit runs right after it is stored, even when it replaces one with the
        // same id. HiPlaySort.initSort runs once, after the whole batch.
        for (HiPlayScene scene : scenes) {
            sceneMap.put(scene.getScene(), scene);
            scene.onInit();
        }

        HiPlaySort.initSort();
    }

    /**
     * 获取场景需要显示的设备列表
     *
     * @param typeId        场景标识符
     * @param originalDeviceList 原始设备列表
     * @return 场景需要显示的设备列表
     */
    @NonNull
    public synchronized List<DeviceInfo> getDevicesForScene(@NonNull String typeId, @NonNull List<DeviceInfo> originalDeviceList) {
        if (TextUtils.isEmpty(typeId) || originalDeviceList.isEmpty()) {
            Logger.warn(logTag, "current scene or origin devices is null in cacheSceneNames");
            return Collections.emptyList();
        }

        // Leaves currentScenes and the cache alone. It still clears rules and rewrites
        // targetScenes on the devices passed in.
        return filterDevicesByScenes(Collections.singletonList(typeId), originalDeviceList);
    }

    public synchronized void setCurrentScenes(@NonNull List<String> currentSceneList) {
        // An empty list is ignored, so the previous scenes stay in force. The list is stored as
        // the given object.
        if (!currentSceneList.isEmpty()) {
            currentScenes = currentSceneList;
        }
    }

    /**
     * This method is synchronized, like resetState, and clears the same fields.
     */
    public synchronized void releaseScenes() {
        // Each scene gets unInit before the map is emptied, so scenes must be registered again
        // before any filtering finds them.
        for (HiPlayScene scene : sceneMap.values()) {
            scene.unInit();
        }
        sceneMap.clear();
        cachedDevices = null;
        currentScenes = null;
    }

    /**
     * 清空缓存
     */
    public synchronized void resetState() {
        // Unlike releaseScenes, this keeps the registered scenes. The next update needs only
        // setCurrentScenes and is treated as a first recommendation.
        cachedDevices = null;
        currentScenes = null;
    }
}
