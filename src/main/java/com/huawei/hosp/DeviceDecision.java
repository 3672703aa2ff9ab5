/*
 * Handles one scheduler request. It reads device ids, a sort type, a sift filter and an id type
 * from the request, then sifts the devices with DeviceSifter. The devices that pass are sorted
 * with SorterManager, and a map of both lists and a result code is posted back through the same
 * request. Every path that posts or logs user actions returns early when the request is null, so
 * the no-argument constructor only suits siftDevices, which returns the passing devices directly
 * instead of posting.
 */
package com.huawei.hosp;

import static com.huawei.hosp.HospConstant.KEY_DEVICES;
import static com.huawei.hosp.HospConstant.KEY_DEVICE_ID_TYPE;
import static com.huawei.hosp.HospConstant.KEY_FILTERED_DEVICES;
import static com.huawei.hosp.HospConstant.KEY_RESULT_CODE;
import static com.huawei.hosp.HospConstant.KEY_SIFT_FILTER;
import static com.huawei.hosp.HospConstant.KEY_SORT_TYPE;
import static com.huawei.hosp.HospConstant.NETWORK_ID_TYPE;
import static com.huawei.hosp.HospConstant.RESULT_INVALID_PARAMS;
import static com.huawei.hosp.HospConstant.RESULT_SUCCESS;

import android.text.TextUtils;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hosp.data.SortType;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.device.FilteredDeviceAbility;
import com.huawei.hosp.device.SoftBus;
import com.huawei.hosp.sift.DeviceSifter;
import com.huawei.hosp.sort.SorterManager;
import com.huawei.hosp.sort.UserActionHelper;
import com.huawei.hwddmp.client.DeviceManager;
import com.huawei.schedule.data.RequestEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device decision,Call send Event by service interface
 *
 */
public class DeviceDecision {
    private static final String TAG = "DeviceDecision";

    /**
     * Event that supplies the input parameters and receives the posted result; may be null.
     */
    private RequestEvent request;

    public DeviceDecision() {
        this(null);
    }

    public DeviceDecision(RequestEvent request) {
        this.request = request;
    }

    /**
     * Both lists are serialized to JSON strings before being put into the map, so the receiver
     * gets strings under the devices and filtered devices keys rather than object lists.
     */
    private Map<String, Object> buildResultMap(List<DeviceAbility> passDevices,
                                    List<FilteredDeviceAbility> notPassDevices, int resultCode) {
        Logger.info(TAG, "passDevices : %s", passDevices);
        String passDevicesJson = JsonUtils.listToJson(passDevices);
        Logger.info(TAG, "notPassDevices : %s", notPassDevices);
        String notPassDevicesJson = JsonUtils.listToJson(notPassDevices);
        Map<String, Object> resultMap = new HashMap<>(3);
        resultMap.put(KEY_DEVICES, passDevicesJson);
        resultMap.put(KEY_FILTERED_DEVICES, notPassDevicesJson);
        resultMap.put(KEY_RESULT_CODE, resultCode);
        return resultMap;
    }

    /**
     * Posts empty pass and not-pass lists so a rejected request still gets a reply carrying only
     * the error code.
     */
    private void postErrorResult(int resultCode) {
        postResult(Collections.emptyList(), Collections.emptyList(), resultCode);
    }

    private void postResult(List<DeviceAbility> passDevices, List<FilteredDeviceAbility> notPassDevices,
                            int resultCode) {
        // Without a request there is nowhere to post, so the result is dropped.
        if (request == null) {
            return;
        }
        Map<String, Object> resultMap = buildResultMap(passDevices, notPassDevices, resultCode);
        // hasPosted runs inside the log argument, so deleting this log line would also stop the
        // result from being posted.
        Logger.debug(TAG, "onResult : %b", request.hasPosted(resultMap));
    }

    private void postSiftResult(DeviceSifter.SiftResult siftDevices) {
        postResult(siftDevices.getPassDevices(), siftDevices.getNotPassDevices(), RESULT_SUCCESS);
    }

    /**
     * Sifting must come first because only the passing devices are handed to the sorter; the
     * not-pass list is posted as the sifter returned it.
     */
    private void siftAndSort(List<String> devices, SortType sortType, String siftFilter) {
        DeviceSifter deviceSift = new DeviceSifter();
        DeviceSifter.SiftResult siftResult = deviceSift.deviceSift(devices, siftFilter);
        SorterManager sorterManager = new SorterManager();
        sorterManager.sort(sortType, siftResult.getPassDevices());
        postSiftResult(siftResult);
    }

    private boolean isUnknownSortType(SortType sortType) {
        return sortType == SortType.UNKNOWN;
    }

    public void notifyUserAction() {
        if (request == null) {
            return;
        }
        UserActionHelper.logUserAction(request.getExtras());
        UserActionHelper.cleanOldActions();
    }

    /**
     * Sifts without sorting or posting, so it works on an instance with no request.
     */
    public List<DeviceAbility> siftDevices(List<String> devices, String siftFilter) {
        DeviceSifter deviceSift = new DeviceSifter();
        DeviceSifter.SiftResult siftResult = deviceSift.deviceSift(devices, siftFilter);
        return siftResult.getPassDevices();
    }

    public void handleSiftAndSort() {
        if (request == null) {
            return;
        }
        // The list is read without an element type; entries that are not strings are skipped
        // below, so ["a", 5, "b"] becomes ["a", "b"].
        List rawDevices = request.getOrDefault(KEY_DEVICES, Collections.emptyList(), List.class);
        List<String> devices = new ArrayList<>(rawDevices.size());
        for (Object deviceObj : rawDevices) {
            if (!(deviceObj instanceof String)) {
                continue;
            }
            devices.add((String) deviceObj);
        }
        // A missing sort type defaults to -1, which SortType.valueOf maps to UNKNOWN, as it does
        // any unmatched value.
        int sortTypeValue = request.getOrDefault(KEY_SORT_TYPE, -1, Integer.class);
        String siftFilter = request.getOrDefault(KEY_SIFT_FILTER, "", String.class);
        String deviceIdType = request.getOrDefault(KEY_DEVICE_ID_TYPE, "", String.class);
        SortType sortType = SortType.valueOf(sortTypeValue);
        // Rejected when no string ids remain, or when there is neither a filter nor a known sort
        // type; a filter alone, or a known sort type alone, is enough to proceed.
        if (devices.isEmpty() || (TextUtils.isEmpty(siftFilter) && isUnknownSortType(sortType))) {
            postErrorResult(RESULT_INVALID_PARAMS);
            return;
        }
        // Network ids are mapped to udids through a soft bus client, which is disconnected once
        // the list is converted; if no client is available, null is passed on to both calls.
        if (NETWORK_ID_TYPE.equals(deviceIdType) && !devices.isEmpty()) {
            SoftBus softBus = new SoftBus();
            DeviceManager deviceManager = (DeviceManager) softBus.getClient().orElse(null);
            devices = softBus.getUdidByNodeId(deviceManager, devices);
            softBus.disConnectClient(deviceManager);
        }
        siftAndSort(devices, sortType, siftFilter);
    }
}
