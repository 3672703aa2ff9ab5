/*
 * Base scene that filters devices through a rule set and orders the survivors by per-type
 * priority. sort calls filter, which subclasses may override or feed through assembleRules, then
 * insertion-sorts the result using devicePriors indexed by each device's type index; unInit clears
 * the flag set by onInit and drops the name and priority list.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.agent.rule.DeviceFilterRule;
import com.huawei.agent.rule.FilterRule;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.recsys.dfx.log.EventLog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@DecisionflowImportable
public class HiPlayScene {
    private static final String TAG = "HiPlayScene";

    private boolean isInited;

    private String sceneName;

    private int priority;

    private List<Integer> devicePriors;

    public HiPlayScene(String sceneName, int priority, @NonNull List<Integer> priors) {
        this.sceneName = sceneName;
        this.priority = priority;
        this.devicePriors = priors;
    }

    private DeviceFilterRule buildFilterRule() {
        return new DeviceFilterRule(assembleRules(), getScene());
    }

    private int getPriorOfDevice(@NonNull DeviceInfo device) {
        int index = device.getDevTypeIndex();
        // A type index past the end of the priority list ranks lowest, with -1.
        return index >= devicePriors.size() ? -1 : devicePriors.get(index);
    }

    /**
     * Returns an immutable empty list, so a subclass that appends must build its own list rather
     * than add to this one.
     */
    protected List<FilterRule> assembleRules() {
        return Collections.emptyList();
    }

    @NonNull
    protected List<DeviceInfo> filter(@NonNull List<DeviceInfo> allDevices) {
        return buildFilterRule()
                .filter(allDevices);
    }

    @NonNull
    public List<Integer> getDevicePriors() {
        return devicePriors;
    }

    public int getPriority() {
        return priority;
    }

    public String getScene() {
        return sceneName;
    }

    boolean isInited() {
        return this.isInited;
    }

    public void onInit() {
        isInited = true;
    }

    @NonNull
    public List<DeviceInfo> sort(@NonNull List<DeviceInfo> allDevices) {
        List<DeviceInfo> filteredDevices = filter(allDevices);

        String filteredDevicesLog = String.format(Locale.ENGLISH, "In %s, filtered devices list = %s",
                sceneName, filteredDevices);
        EventLog.record(filteredDevicesLog);
        Logger.info(TAG, filteredDevicesLog);

        if (filteredDevices.size() <= 1) {
            return filteredDevices;
        }

        // sorting list
        List<DeviceInfo> sortedDevices = new LinkedList<>();
        // Insertion sort into descending priority: scan from the tail for the first device whose
        // priority is at least the new one's and insert after it, or at the head when none is.
        // Example: priorities A=2, B=5, C=2 give [A], then [B, A], then [B, A, C], so equal
        // priorities keep input order.
        for (DeviceInfo device : filteredDevices) {
            int index = sortedDevices.size() - 1;
            for (; index >= 0; index--) {
                if (getPriorOfDevice(device) <= getPriorOfDevice(sortedDevices.get(index))) {
                    index++;
                    break;
                }
            }

            if (index < 0) {
                index = 0;
            }

            sortedDevices.add(index, device);
        }

        String sortedDevicesLog = String.format(Locale.ENGLISH, "In %s, sorted devices list = %s",
                sceneName, sortedDevices);
        EventLog.record(sortedDevicesLog);
        Logger.info(TAG, sortedDevicesLog);
        return sortedDevices;
    }

    /**
     * sort on more than one filtered device reads devicePriors, which this sets to null, so such a
     * sort must not follow unInit.
     */
    public void unInit() {
        Logger.info(TAG, "%s unInit", sceneName);
        isInited = false;
        devicePriors = null;
        sceneName = null;
    }
}
