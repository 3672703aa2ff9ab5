/*
 * Narrows a device list to the TVs that HiCall accepts, by posting the candidates through a
 * decision-flow callback and blocking until the answer arrives. filter calls
 * filterDeviceFromHiCall, which screens the host and the candidates and reuses the cached answer
 * when it covers every candidate; otherwise it calls postDevices, which waits on a static
 * semaphore. onHiCallFilterResult rewrites the static filteredDevices cache and frees that
 * semaphore, and release also frees it; the waiting call then copies the cache out.
 */
package com.huawei.agent.data;

import android.os.IBinder;

import androidx.annotation.NonNull;

import com.huawei.agent.HiPlay;
import com.huawei.atom.decisionflow.kernel.event.DecisionflowCallback;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.data.DeviceDiscoverWay;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.data.DeviceType;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Filter device type for HiCall scenario.
 */
@DecisionflowImportable
public class HiCallScene extends HiPlayScene {
    private static final String TAG = "HiCallScene";

    /**
     * Upper bound, in milliseconds, on how long postDevices blocks for the HiCall answer.
     */
    private static final long WAIT_HICALL_TIME = 5000L;

    /**
     * Last HiCall answer, shared by every scene instance: written in onHiCallFilterResult and
     * emptied by clearFilteredDevices; the copy-on-write list lets a reader stream over it while a
     * callback thread rewrites it.
     */
    private static List<DeviceInfo> filteredDevices = new CopyOnWriteArrayList<>();

    private static volatile Semaphore lock;

    public HiCallScene(String scenario, int priority, @NonNull List<Integer> priors) {
        super(scenario, priority, priors);
    }

    @DecisionflowImportable
    public static void clearFilteredDevices() {
        filteredDevices.clear();
    }

    /**
     * 排除非满足条件小屏，并调用HiCall过滤大屏
     */
    @NonNull
    public static List<DeviceInfo> filterDeviceFromHiCall(String scene, @NonNull List<DeviceInfo> allDevices) {
        DeviceType hostType = DeviceProfileCpt.getInstance()
            .getHostDeviceInfo()
            .map(DeviceInfo::getDeviceTypeEnum)
            .orElse(DeviceType.UNKNOWN);

        // Only a phone or tablet host goes on; an unknown host type, including an absent host
        // profile, yields an empty list.
        if (hostType != DeviceType.HW_PHONE && hostType != DeviceType.HW_TABLET) {
            Logger.warn(TAG, "Host type is not phone or pad " + scene);
            return Collections.emptyList();
        }

        DecisionflowCallback hicall = HiPlay.getInstance().getHicallCbk();
        if (hicall == null) {
            Logger.warn(TAG, "Hicall callback is null");
            return Collections.emptyList();
        }

        List<DeviceInfo> waitSend = allDevices.stream()
            .filter(it -> it.getDeviceTypeEnum() == DeviceType.HW_TV && it.isFindByWifi())
            .collect(Collectors.toList());

        if (waitSend.isEmpty()) {
            Logger.warn(TAG, "There is no tv devices or not find by wifi");
            return waitSend;
        }

        allDevices.forEach(it -> it.removeRule("09C_CALLTRANSFER_1"));

        // Example: cache [A, B, C] and candidates [A, C] give [A, C] in cache order with no post;
        // candidates [A, D] miss the cache and trigger a new post.
        if (!filteredDevices.isEmpty() && filteredDevices.containsAll(waitSend)) {
            // reuse the last HiCall filter result for these devices
            return filteredDevices.stream().filter(waitSend::contains).collect(Collectors.toList());
        }

        // devices found by soft bus are reported as found by wifi
        waitSend.forEach(dev -> {
            if (dev.getDevListType() == DeviceDiscoverWay.BY_SOFT_BUS.getWayType()) {
                dev.setDevListType(DeviceDiscoverWay.BY_WIFI.getWayType());
            }
        });

        if (!postDevices(waitSend, scene, hicall)) {
            return Collections.emptyList();
        }

        // Copies the whole cache as the callback left it, not only the posted candidates; after a
        // timeout this is whatever the cache already held.
        return filteredDevices.isEmpty() ? Collections.emptyList() : new LinkedList<>(filteredDevices);
    }

    @DecisionflowImportable
    public static void onHiCallFilterResult(Map filterResult) {
        Logger.debug(TAG, "onHiCallFilterResult");
        // A null map returns without releasing the lock, so the waiting post runs out its 5000 ms.
        if (filterResult == null) {
            return;
        }

        // 将 map 对象转化为 json 字符串后，再转化为 RecResult 对象
        String jsonStr = String.valueOf(filterResult.get("devices"));
        // A missing "devices" key becomes the text "null" through String.valueOf; whenever
        // jsonToBean yields no value, the cache below ends up empty.
        Optional<RecResult> recResult = JsonUtils.jsonToBean(jsonStr, RecResult.class);

        // RecResult 对象赋值给 filteredDevices
        filteredDevices.clear();

        List<HiPlayDeviceInfo> tempDevices = recResult.map(RecResult::getDevices).orElse(new LinkedList<>());

        List<String> deviceList = HiPlayDeviceInfo.getDeviceIds(tempDevices);

        // Keeps only devices the profile component currently knows whose ids HiCall returned, so
        // returned ids of absent devices are dropped.
        List<DeviceInfo> dmsDevicesList = DeviceProfileCpt.getInstance()
                .getCurrentDevices()
                .stream()
                .filter(device -> deviceList.contains(device.getDeviceId()))
                .collect(Collectors.toList());

        HiPlayDeviceInfo.updateExtras(dmsDevicesList, tempDevices);

        filteredDevices.addAll(dmsDevicesList);

        // release the waiting postDevices call
        if (lock != null) {
            lock.release();
        }
    }

    /**
     * Static and synchronized, so posts run one at a time on the class monitor and a second caller
     * can block up to 5000 ms behind the first; lock therefore belongs to the call now waiting.
     */
    private static synchronized boolean postDevices(
            @NonNull List<DeviceInfo> devices, String scene, DecisionflowCallback decisionflowCallback) {
        HashMap<String, Object> postResult = new HashMap<>();
        postResult.put("action", "huawei.intent.category.hicall.FILTER_DEVICES");
        postResult.put("scene", scene);
        postResult.put("devices", RecResult.build(devices, false));

        devices.forEach(dev -> {
            if (dev.getDevListType() == DeviceDiscoverWay.BY_WIFI.getWayType()) {
                dev.setDevListType(DeviceDiscoverWay.BY_SOFT_BUS.getWayType());
            }
        });

        try {
            // The semaphore is created before the post, so a callback that arrives early still
            // releases the semaphore this post waits on.
            Semaphore waitLock = new Semaphore(0);
            lock = waitLock;
            decisionflowCallback.hasPosted(postResult);

            // onHiCallFilterResult releases the lock; wait at most WAIT_HICALL_TIME
            // Waits at most WAIT_HICALL_TIME, 5000 ms, on the caller's thread.
            boolean ret = waitLock.tryAcquire(WAIT_HICALL_TIME, TimeUnit.MILLISECONDS);
            // A timeout is only logged and the method still returns true, so the caller copies out
            // the cache as it stands.
            if (!ret) {
                Logger.warn(TAG, "HiCall filter devices timeout");
            }
        } catch (Exception e) {
            // An exception from hasPosted or an interrupted wait gives false, and the caller then
            // returns an empty list.
            Logger.error(TAG, "exception in getHiCallCbk().onResult()");
            return false;
        }

        return true;
    }

    @DecisionflowImportable
    public static void release() {
        if (lock != null) {
            lock.release();
        }
    }

    @NonNull
    @Override
    protected List<DeviceInfo> filter(@NonNull List<DeviceInfo> devices) {
        List<DeviceInfo> filteredDevices = filterDeviceFromHiCall(super.getScene(), devices);
        // Marks each returned device with the rule name; the next call that finds TV candidates
        // strips that mark from all input devices first.
        filteredDevices.forEach(device -> device.addRule("09C_CALLTRANSFER_1"));
        return filteredDevices;
    }

    public static class DeathRecipient implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            Logger.info(TAG, "MeeTime video exited abnormally, need to notify control center.");
            // Sends a high-priority decision-flow event with category "hicall" and the binder-died
            // id when the watched binder's process ends.
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent(
                            "hicall", "huawei.intent.hicall.binderDied"))));
        }
    }
}
