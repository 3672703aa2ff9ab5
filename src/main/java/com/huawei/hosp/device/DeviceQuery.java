/*
 * Collects profiles for a set of device ids by combining stored profiles with devices found live
 * through two discovery ways. queryDeviceAbility cleans the id list and chooses the service and
 * characteristic filters. queryAsync then starts both discovery tasks on
 * ThreadPool.LIMITED_TASK_EXECUTOR, waits briefly for each, and queries stored profiles by id
 * through the same ProfileClient. Both sets are wrapped as DeviceAbility by transformDevices, and
 * mergeDevices folds the discovered devices into the stored list, which is the result.
 */
package com.huawei.hosp.device;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.hosp.data.QueryDpParams;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.data.DeviceDiscoverWay;
import com.huawei.profile.data.DeviceType;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

public class DeviceQuery {
    private static final String TAG = "DeviceQuery";

    private List fetchHiLinkDevices(ProfileClient profileClient) throws Exception {
        return queryDevicesByHiLink(profileClient);
    }

    private List fetchSoftbusDevices(ProfileClient profileClient) throws Exception {
        return queryDevicesBySoftbus(profileClient);
    }

    /**
     * Scans the list in order and returns the first non-null entry with the given id; an empty id
     * never matches.
     */
    private Optional<DeviceAbility> getDeviceAbilityById(List<DeviceAbility> deviceAbilities, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return Optional.empty();
        }
        for (DeviceAbility device : deviceAbilities) {
            if ((device != null) && deviceId.equals(device.getDeviceId())) {
                return Optional.of(device);
            }
        }
        return Optional.empty();
    }

    private void mergeDevices(List<DeviceAbility> fullDevices, List<DeviceAbility> remainDevices) {
        if (remainDevices == null || remainDevices.isEmpty()) {
            return;
        }

        for (DeviceAbility device : remainDevices) {
            // Entries without an id are skipped rather than appended.
            if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
                continue;
            }

            Optional<DeviceAbility> deviceAbilityOp = getDeviceAbilityById(fullDevices, device.getDeviceId());
            // Example: if both discovery ways report device A and storage does not, the first copy
            // is appended, and the second then finds it in fullDevices and updates it, so A
            // appears once.
            if (deviceAbilityOp.isPresent()) {
                deviceAbilityOp.get().update(device);
            } else {
                fullDevices.add(device);
            }
        }
    }

    private List<DeviceAbility> queryAsync(ArrayList<String> deviceIds, ArrayList<String> serviceIds,
        ArrayList<String> charactericIds) {
        ProfileClient profileClient = DeviceProfileCpt.getInstance().getClient();
        // Both tasks are submitted before either is awaited, so they run concurrently.
        Future<List> hiLinkTask = ThreadPool.LIMITED_TASK_EXECUTOR.submit(() -> fetchHiLinkDevices(profileClient));
        Future<List> softbusTask = ThreadPool.LIMITED_TASK_EXECUTOR.submit(() -> fetchSoftbusDevices(profileClient));

        List<DeviceProfile> queryDevices = new ArrayList<>(deviceIds.size());
        try {
            // A timeout or failure of the HiLink task does not skip the soft bus result, since
            // each task has its own try block. The id query below still runs.
            final List<DeviceProfile> hiLinkDevices = hiLinkTask.get(150, TimeUnit.MILLISECONDS);
            if (hiLinkDevices != null && !hiLinkDevices.isEmpty()) {
                Logger.info(TAG, "queryDevicesByHiLink : %s", transformDevices(hiLinkDevices));
                // Besides the HW_SOUND_BOX type check, a device is kept only when its id is among
                // the requested ones.
                queryDevices.addAll(
                    // 只保留音箱类设备
                    hiLinkDevices.stream()
                        .filter(Objects::nonNull)
                        .filter(device -> DeviceType.HW_SOUND_BOX.getType().equals(device.getType()))
                        .filter(device -> deviceIds.contains(device.getId()))
                        .collect(Collectors.toList())
                );
            }
        } catch (ExecutionException | InterruptedException e) {
            // 发现失败时仍按设备id查询
            Logger.error(TAG, "call DP.queryDeviceList() task execute failed!");
        } catch (TimeoutException e) {
            // 发现超时时仍按设备id查询
            Logger.error(TAG, "call DP.queryDeviceList() timeout!");
        }
        try {
            final List<DeviceProfile> softBusDevices = softbusTask.get(150, TimeUnit.MILLISECONDS);
            if (softBusDevices != null && !softBusDevices.isEmpty()) {
                Logger.info(TAG, "queryDevicesBySoftbus : %s", transformDevices(softBusDevices));
                // This discovery way has no type filter, so any requested id found here is kept.
                queryDevices.addAll(
                    softBusDevices.stream()
                        .filter(Objects::nonNull)
                        .filter(device -> deviceIds.contains(device.getId()))
                        .collect(Collectors.toList())
                );
            }
        } catch (ExecutionException | InterruptedException e) {
            // 发现失败时仍按设备id查询
            Logger.error(TAG, "call DP.queryDeviceList() task execute failed!");
        } catch (TimeoutException e) {
            // 发现超时时仍按设备id查询
            Logger.error(TAG, "call DP.queryDeviceList() timeout!");
        }

        Logger.info(TAG, "queryDevicesById param ServiceIds: %s, CharacterIds: %s, DeviceIds: %s",
            serviceIds, charactericIds,
            deviceIds.stream().map(CommonUtil::anonymous).collect(Collectors.toList()));
        // Stored profiles form the base list. They stay at the front in their own order, and
        // discovered devices either refresh them through update or are appended after them.
        List<DeviceAbility> devicesFromStorage = transformDevices(
            queryDevicesById(profileClient, deviceIds, serviceIds, charactericIds));
        List<DeviceAbility> devices = transformDevices(queryDevices);
        mergeDevices(devicesFromStorage, devices);

        // The client obtained at the start is shared by both tasks and the id query, so it is
        // disconnected only after all of them have returned.
        profileClient.disconnect();
        Logger.info(TAG, "query device list from dp: %s", devicesFromStorage);
        return devicesFromStorage;
    }

    private List<DeviceProfile> queryDevicesByHiLink(ProfileClient profileClient) {
        Logger.debug(TAG, "start querydevices by hilink");
        return DeviceProfileCpt.getInstance().queryDeviceList(profileClient, DeviceDiscoverWay.BY_HILINK.getWayType(), null);
    }

    private List<DeviceProfileEx> queryDevicesById(ProfileClient profileClient, ArrayList<String> deviceIds,
        ArrayList<String> serviceIds, ArrayList<String> charactericIds) {
        Bundle query = new Bundle();

        query.putStringArrayList("filterServiceIds", serviceIds);
        query.putStringArrayList("filterCharacteristicIds", charactericIds);
        // 在默认信任域和点对点信任域中查询
        ArrayList<String> trustDomainIds = new ArrayList<>(
            Arrays.asList("default_trust_domain", "p2p_trust_domain"));
        // Both trust domains are searched in one call, with the filters carried in the Bundle
        // under the two keys set above.
        return DeviceProfileCpt.getInstance().getDevicesByIdEx(profileClient, deviceIds, false, trustDomainIds, query);
    }

    private List<DeviceProfile> queryDevicesBySoftbus(ProfileClient profileClient) {
        Logger.debug(TAG, "start querydevices by softbus");
        return DeviceProfileCpt.getInstance().queryDeviceList(profileClient, DeviceDiscoverWay.BY_SOFT_BUS.getWayType(), null);
    }

    private List<DeviceAbility> transformDevices(List<? extends DeviceProfile> profiles) {
        if (profiles == null) {
            // A null input gives a new mutable list, which mergeDevices may append to.
            return new ArrayList<>();
        }

        return profiles.stream().map(DeviceAbility::new).collect(Collectors.toList());
    }

    public List<DeviceAbility> queryDeviceAbility(List<String> deviceIds, QueryDpParams queryDpParams) {
        Logger.info(TAG, "start query devices info.");

        // A null or empty id list returns an immutable empty list without obtaining a client.
        if (deviceIds == null || deviceIds.isEmpty()) {
            Logger.warn(TAG, "query deviceList is empty!");
            return Collections.emptyList();
        }
        ArrayList<String> deviceIdList = deviceIds.stream()
            .filter(Objects::nonNull)
            .collect(Collectors.toCollection(ArrayList::new));
        // The system service is used as the filter whenever no service set applies.
        ArrayList<String> serviceIds = new ArrayList<>(1);
        serviceIds.add("system");
        if (queryDpParams == null) {
            return queryAsync(deviceIdList, serviceIds, null);
        }

        Set<String> serviceIdSet = queryDpParams.getServiceIdSet();
        Set<String> characterIdSet = queryDpParams.getCharacterIdSet();

        // When both sets are null or empty, the query uses the system service alone and no
        // characteristic filter.
        if ((serviceIdSet == null || serviceIdSet.isEmpty()) && (characterIdSet == null || characterIdSet.isEmpty())) {
            return queryAsync(deviceIdList, serviceIds, null);
        }
        // Example: an empty but non-null service set with characteristic set {c1} passes an empty
        // service list and [c1]; a null service set with {c1} passes [system] and [c1].
        return queryAsync(deviceIdList, (serviceIdSet != null) ? new ArrayList<>(serviceIdSet) : serviceIds,
            (characterIdSet != null) ? new ArrayList<>(characterIdSet) : null);
    }

}
