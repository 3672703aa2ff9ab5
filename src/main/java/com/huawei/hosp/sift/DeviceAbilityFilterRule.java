/*
 * Splits devices into those that pass a rule set and those that do not. The outer list holds
 * alternative rule groups, and each inner list holds rules that must all pass. A device passes as
 * soon as one group accepts it, and a group accepts when every rule sifts true or when the group
 * is empty. A device rejected by every group is stored in filteredDevices together with the filter
 * code of the first failing rule of each group, and getFilteredDevices exposes that list after
 * filter runs.
 */
package com.huawei.hosp.sift;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.hosp.PrintUtil;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.device.FilteredDeviceAbility;
import com.huawei.hosp.sift.base.FilterRule;
import com.huawei.hosp.sift.base.SiftRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * the class of Device ability filter
 *
 */
public class DeviceAbilityFilterRule
        implements FilterRule<List<DeviceAbility>, List<List<SiftRule>>, List<DeviceAbility>> {

    private static final String TAG = "DeviceAbilityFilterRule";

    private static final int LIST_CAPACITY = 1;

    /**
     * Shared across calls: filter never clears it, so reusing one instance piles up rejected
     * devices from every run.
     */
    private List<FilteredDeviceAbility> filteredDevices = new ArrayList<>(LIST_CAPACITY);

    /**
     * @param deviceList  devices to filter
     * @param filterRules filter rules
     * @return device list pass the sift
     */
    @Override
    public List<DeviceAbility> filter(List<DeviceAbility> deviceList,
                        List<List<SiftRule>> filterRules) {
        // Null or empty devices, or null rules, pass nothing. An empty rule list passes every
        // device and returns the caller's own list, not a copy.
        if (deviceList == null || deviceList.isEmpty() || filterRules == null) {
            Logger.warn(TAG, "filterSift: device or filters list is null,filter out all device");
            return Collections.emptyList();
        }
        if (filterRules.isEmpty()) {
            Logger.warn(TAG, "filterSift: Filter rule is empty, pass all device");
            return deviceList;
        }
        int deviceSize = deviceList.size();

        List<DeviceAbility> filteredList = new ArrayList<>(deviceSize);

        executeFilter(deviceList, filterRules, deviceSize, filteredList);

        Logger.info(TAG, "pass device size %s, contains %s ; not pass device size %s, contains %s",
                filteredList.size(),
                filteredList,
                filteredDevices.size(),
                filteredDevices);

        return filteredList;
    }

    private void executeFilter(List<DeviceAbility> deviceList, List<List<SiftRule>> filterRules,
                               int deviceSize, List<DeviceAbility> filteredList) {
        // Worked case: groups [[r1, r2], [r3]] and a device where r1 passes, r2 fails with code 16
        // and r3 fails with code 32. Group 0 stops at r2 and adds 16, then the last group fails
        // and adds 32, so the device is stored with codes [16, 32].
        for (int i = 0; i < deviceSize; i++) {
            DeviceAbility device = deviceList.get(i);
            if (filterRules.isEmpty()) {
                Logger.info(TAG, "complete filter rules is empty, pass all device: %s", device.toString());
                filteredList.add(device);
                continue;
            }
            int ruleNum = filterRules.size();
            // Holds one code per rejecting group and is started fresh for each device.
            List<Integer> filterCodes = new ArrayList<>(LIST_CAPACITY);
            ruleLoop:
            for (int j = 0; j < ruleNum; j++) {
                Logger.info(TAG, "current filter device: %s index: %d, filter rule index: %d.",
                        CommonUtil.anonymous(device.getDeviceId()), i, j);
                List<SiftRule> currentRules = filterRules.get(j);
                // An empty group accepts the device at once; this plain break leaves the group
                // loop.
                if (currentRules.isEmpty()) {
                    Logger.info(TAG, "current filter rule is empty, Pass filter device: %s", device.toString());
                    filteredList.add(device);
                    break;
                }
                int currentRuleSize = currentRules.size();
                for (int k = 0; k < currentRuleSize; k++) {
                    SiftRule rule = currentRules.get(k);
                    // The first failing rule ends this group, so later rules in it are not
                    // evaluated and only that rule's code is kept.
                    if (!rule.sift(device)) {
                        addFilteredCodeList(rule, filterCodes);
                        Logger.warn(TAG, "current filter out device: %s, filterCodes: %s",
                                device.toString(), PrintUtil.toHexList(filterCodes));
                        // Only after the last group fails is the device known to be rejected by
                        // every group, so it is stored once with all gathered codes.
                        if (j == ruleNum - 1) {
                            // add not pass device
                            addFilteredDeviceList(device, filterCodes);
                        }
                        break;
                    }
                    // A passing rule accepts the device only when it is the last in its group,
                    // which means every earlier rule in the group passed too.
                    if (!isSiftPass(currentRuleSize, k)) {
                        continue;
                    }
                    Logger.info(TAG, "current filter pass device: %s", device.toString());
                    // current filter rule pass
                    filteredList.add(device);
                    // The labelled break skips the remaining groups, so an accepted device is
                    // added exactly once.
                    break ruleLoop;
                }
            }
        }
    }

    private boolean isSiftPass(int currentRuleSize, int k) {
        return k == currentRuleSize - 1;
    }

    private void addFilteredDeviceList(DeviceAbility device, List<Integer> filterCodes) {
        // The device's filterCodes list is handed over after its group loop has ended, so no
        // further codes are added to it.
        FilteredDeviceAbility filteredDevice = new FilteredDeviceAbility(device);
        filteredDevice.setFilterCodes(filterCodes);
        filteredDevices.add(filteredDevice);
    }

    private void addFilteredCodeList(SiftRule rule, List<Integer> filterCodes) {
        filterCodes.add(rule.getFilterCode());
    }

    public List<FilteredDeviceAbility> getFilteredDevices() {
        return filteredDevices;
    }
}
