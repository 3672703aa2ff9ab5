/*
 * Collects nearby device profiles from a profile client and delivers them through a
 * CompletableFuture once the client connects. whenConnect picks a flow by queryMode: a
 * listener-based find, a synchronous query by type or by id, or a default flow. The default flow
 * combines wifi-capable soft-bus devices with devices reported to a GetDeviceInfoListener, then
 * adds the devices from queryHiLinkDevices. Listener and fallback results go through
 * notifyDevices, which either completes the future at once or uses addDevices, where the second
 * list to arrive is merged into the first. A static map records each accepted device's net id for
 * getNetId.
 */
package com.huawei.dis.nearfield;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.resource.local.DataEntityAs;
import com.huawei.dis.communication.CommunicationUtil;
import com.huawei.profile.ProfileConnectCallback;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.data.DeviceComType;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.Result;
import com.huawei.profile.profile.ResultType;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;
import com.huawei.profile.service.GetDeviceInfoListenerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class DeviceProfileCallback extends ProfileConnectCallback {
    private static final String LOG_TAG = "DeviceProfileCallback";
    /**
     * Single trust domain sent with the find, available-device, by-id and by-type queries.
     */
    private static final String TRUST_DOMAIN = "default_trust_domain";
    /**
     * Values of queryMode that whenConnect dispatches on; any other value, MODE_DEFAULT included,
     * runs the default flow.
     */
    private static final int MODE_FIND_DEVICE = 1;
    private static final int MODE_QUERY_BY_TYPE = 2;
    private static final int MODE_QUERY_BY_ID = 3;
    private static final String PACKAGE_NAMES_KEY = "packageNames";
    private static final String VERSIONS_KEY = "versions";
    private static final String APP_INFO_SERVICE_ID = "appInfo";
    /**
     * Separates entries in the packageNames and versions characteristic strings that hasDisVersion
     * parses.
     */
    private static final String VALUE_SEPARATOR = ",";
    private static final String DIS_PACKAGE_NAME = "com.huawei.recsys:dis";
    /**
     * Lowest version hasDisVersion accepts for the DIS_PACKAGE_NAME entry; the comparison is >=,
     * so an equal value passes.
     */
    private static final int MINIMUM_DIS_VERSION = 101005;
    private static final String FILTER_SERVICE_IDS_KEY = "filterServiceIds";
    private static final String FILTER_CHARACTERISTIC_IDS_KEY = "filterCharacteristicIds";
    /**
     * The only mode in which mergeHiLinkDevices adds devices and notifyDevices can route through
     * addDevices.
     */
    private static final int MODE_DEFAULT = 0;

    /**
     * Service ids used as filters by the find, by-type and soft-bus queries and by
     * getAvailableDeviceInfoEx and getHostDevice; one mutable list shared by every instance and
     * passed by reference, so a change to it affects all later queries.
     */
    private static final ArrayList<String> SERVICE_FILTERS =
        new ArrayList<String>(4) {
            private static final long serialVersionUID = -8811259870546984418L;

            {
                add("system");
                add(APP_INFO_SERVICE_ID);
                add("videoplayer");
                add("volume");
            }
        };
    /**
     * Characteristic ids paired with SERVICE_FILTERS in the same calls, shared and mutable in the
     * same way.
     */
    private static final ArrayList<String> CHARACTERISTIC_FILTERS =
        new ArrayList<String>(11) {
            private static final long serialVersionUID = 5500863575074166570L;

            {
                add("type");
                add("EMUIVersion");
                add("androidVersion");
                add("packageNames");
                add("versions");
                add("playStatuses");
                add("playInfo");
                add("volume");
                add("maxVolume");
                add("minVolume");
                add("mediaMode");
            }
        };
    // key：device id，value：net id
    private static Map<String, String> deviceNetIds = new ConcurrentHashMap<>();
    /**
     * Set only by startDefaultQuery, so it stays false in the other modes; when true,
     * notifyDevices sends results through addDevices instead of completing the future directly.
     */
    private boolean softBusEnabled;
    /**
     * First device list handed to addDevices, null until then; the second addDevices call appends
     * to it and completes the future with it. Guarded by synchronized(this).
     */
    private List<DeviceProfileEx> tempList;
    private ProfileClient profileClient;
    /**
     * The completion value's type depends on the mode: a device list in default and find modes, an
     * Optional in query-by-id, and a list or an empty string in query-by-type. In default mode
     * startDefaultQuery replaces it with an inner future.
     */
    private CompletableFuture future;
    private int queryMode;
    private List<String> deviceTypes;
    /**
     * Set only by the second constructor; read by queryDeviceById through buildDeviceIdList.
     */
    private String deviceId;
    private boolean querySucceeded = false;

    /**
     * Used for the default, find and query-by-type modes; deviceId stays null.
     */
    public DeviceProfileCallback(
        @NonNull ProfileClient profileClient,
        @NonNull CompletableFuture future,
        int queryMode,
        List<String> deviceTypes) {
        this.profileClient = profileClient;
        this.future = future;
        this.queryMode = queryMode;
        this.deviceTypes = deviceTypes;
    }

    /**
     * Copies only the id, type and profile entities of a plain DeviceProfile, so results from
     * queryHiLinkDevices can be merged with the extended profiles of the other queries.
     */
    private static DeviceProfileEx toDeviceProfileEx(DeviceProfile deviceProfile) {
        DeviceProfileEx deviceProfileEx = new DeviceProfileEx();
        deviceProfileEx.setDeviceId(deviceProfile.getDeviceId());
        deviceProfileEx.setType(deviceProfile.getType());
        deviceProfileEx.addEntities(deviceProfile.getProfile());
        return deviceProfileEx;
    }

    /**
     * Accepts a profile only if it has a non-empty id, its curComType value (parsed with 0 as the
     * default) has the WIFI type according to DeviceComType.isSupportType, and devNetId is
     * non-empty.
     */
    private static boolean acceptWifiDevice(DeviceProfile deviceProfile) {
        if (deviceProfile == null
            || deviceProfile.getProfile() == null
            || TextUtils.isEmpty(deviceProfile.getId())) {
            return false;
        }
        String value = DeviceList.getValue(deviceProfile.getProfile(), "curComType");
        int supportedComTypes = CommonUtil.getInteger(value, 0);
        if (!DeviceComType.isSupportType(supportedComTypes, DeviceComType.WIFI)) {
            Logger.debug(
                LOG_TAG,
                "device:" + CommunicationUtil.maskString(deviceProfile.getId()) + " does not support wifi");
            return false;
        }
        String netId = DeviceList.getValue(deviceProfile.getProfile(), "devNetId");
        if (TextUtils.isEmpty(netId)) {
            Logger.debug(LOG_TAG, "invalid net id");
            return false;
        }
        // Side effect of filtering: each accepted device's net id goes into the static map read by
        // getNetId, and a later accepted profile with the same id overwrites the earlier value.
        deviceNetIds.put(deviceProfile.getId(), netId);
        return true;
    }

    /**
     * Merges the two result sources of the default flow when the soft bus is enabled. The first
     * call stores its list as tempList; the second appends only devices whose id tempList lacks
     * and completes the future. Example: tempList ids [A, B] and incoming [B, C] give [A, B, C]. A
     * null list counts as empty, so a source that found nothing still lets the second call
     * complete the future.
     */
    private void addDevices(List<DeviceProfileEx> devices) {
        synchronized (this) {
            if (devices == null) {
                devices = new ArrayList<>();
            }
            if (tempList != null) {
                Logger.debug(LOG_TAG, "tempList size is " + tempList.size());
                List<String> deviceIds =
                    tempList.stream()
                        .map(DeviceProfile::getId)
                        .collect(Collectors.toList());
                List<DeviceProfileEx> temp =
                    devices.stream()
                        .filter(profile -> isNotInList(deviceIds, profile))
                        .collect(Collectors.toList());
                tempList.addAll(temp);
                Logger.debug(LOG_TAG, "resultList size is " + tempList.size());
                // This only runs in default mode, so it completes the inner future, which then
                // triggers mergeHiLinkDevices and the caller's future chained in
                // startDefaultQuery.
                future.complete(tempList);
                return;
            }
            tempList = new ArrayList<>();
            tempList.addAll(devices);
            Logger.debug(LOG_TAG, "add all devices successfully");
        }
    }

    /**
     * Outside MODE_DEFAULT it returns the input untouched. Otherwise it appends every device from
     * queryHiLinkDevices whose id the list lacks and returns that same list, so the caller's list
     * itself grows; null input is replaced by a new list. Example: [A] plus queried [A, D] gives
     * [A, D].
     */
    private List<DeviceProfileEx> mergeHiLinkDevices(List<DeviceProfileEx> devices) {
        if (queryMode != MODE_DEFAULT) {
            return devices;
        }
        if (devices == null) {
            devices = new ArrayList<>();
        }
        List<DeviceProfileEx> hiLinkDevices = queryHiLinkDevices();
        Set<String> deviceIds =
            devices.stream().map(DeviceProfile::getId).collect(Collectors.toSet());
        List<DeviceProfileEx> temp =
            hiLinkDevices.stream()
                .filter(profile -> isNotInSet(deviceIds, profile))
                .collect(Collectors.toList());
        devices.addAll(temp);
        Logger.info(LOG_TAG, "merge HiLink devices are " + devices.size());
        return devices;
    }

    private List<DeviceProfileEx> queryHiLinkDevices() {
        Logger.info(LOG_TAG, "start query HiLink device list");
        List<DeviceProfile> deviceProfiles =
            profileClient.queryDeviceList(4, new Bundle());
        Logger.info(
            LOG_TAG,
            "HiLink device list size is " + (deviceProfiles == null ? 0 : deviceProfiles.size()));
        if (deviceProfiles == null) {
            return Collections.emptyList();
        }
        return deviceProfiles.stream()
            .map(DeviceProfileCallback::toDeviceProfileEx)
            .collect(Collectors.toList());
    }

    /**
     * Returns, in the client's order, the ids of profiles that pass acceptWifiDevice; filtering
     * also fills the net id map. A null reply from the client gives an empty list.
     */
    private List<String> querySoftBusDeviceIds() {
        Logger.info(LOG_TAG, "start query device list");
        List<DeviceProfile> profiles =
            profileClient.queryDeviceList(8, new Bundle());
        Logger.info(
            LOG_TAG, "queryDeviceList size is " + (profiles == null ? 0 : profiles.size()));
        if (profiles == null) {
            return Collections.emptyList();
        }
        return profiles.stream()
            .filter(profile -> acceptWifiDevice(profile))
            .map(DeviceProfile::getId)
            .collect(Collectors.toList());
    }

    /**
     * Filter bundle for the find and by-type calls; needAllDevices is set only here, not in the
     * soft-bus or video bundles.
     */
    private Bundle buildFilterBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needAllDevices", true);
        bundle.putStringArrayList(FILTER_SERVICE_IDS_KEY, SERVICE_FILTERS);
        bundle.putStringArrayList(FILTER_CHARACTERISTIC_IDS_KEY, CHARACTERISTIC_FILTERS);
        return bundle;
    }

    /**
     * Wraps deviceId for getDevicesByIdEx; after the first constructor this is a one-element list
     * holding null.
     */
    private List<String> buildDeviceIdList() {
        return Collections.singletonList(deviceId);
    }

    /**
     * Narrows the by-id query to the videoplayer service and its playInfo characteristic.
     */
    private Bundle buildVideoFilterBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(FILTER_SERVICE_IDS_KEY, new ArrayList<String>(1) {
            private static final long serialVersionUID = -711601343524129141L;

            {
                add("videoplayer");
            }
        });
        bundle.putStringArrayList(FILTER_CHARACTERISTIC_IDS_KEY, new ArrayList<String>(1) {
            private static final long serialVersionUID = 1739331577022263864L;

            {
                add("playInfo");
            }
        });
        return bundle;
    }

    /**
     * Common exit for the find, available-device, host-device and listener results. In default
     * mode with the soft bus enabled, the list goes to addDevices to wait for the other source.
     * Otherwise the future completes right away, with an empty list in place of null.
     */
    private void notifyDevices(List<DeviceProfileEx> devices) {
        if (softBusEnabled && queryMode == MODE_DEFAULT) {
            Logger.debug(
                LOG_TAG,
                "completed list size is " + (devices == null ? 0 : devices.size()));
            addDevices(devices);
        } else {
            future.complete(devices == null ? new ArrayList<>() : devices);
        }
    }

    private void startFindDevice() {
        Bundle extras = buildFilterBundle();
        // Only find mode sets this flag. The future completes later, when GetDeviceInfoListener
        // answers, or at once with an empty list if findDevice returns false.
        extras.putBoolean("skipPassiveDiscovery", true);
        querySucceeded =
            profileClient.findDevice(
                true, TRUST_DOMAIN, new GetDeviceInfoListener(), extras);
        if (!querySucceeded) {
            Logger.debug(LOG_TAG, "findDevice is failed");
            notifyDevices(Collections.emptyList());
            return;
        }
        Logger.debug(LOG_TAG, "findDevice is successful");
    }

    /**
     * Asks for available devices asynchronously; the listener later calls notifyDevices. If the
     * client refuses, it synchronously falls back to the host device alone and passes a
     * one-element list, or an empty list when getHostDevice returns null, through notifyDevices,
     * so this source still reports.
     */
    private void queryAvailableDevices() {
        GetDeviceInfoListener deviceInfoListener = new GetDeviceInfoListener();
        querySucceeded =
            profileClient.getAvailableDeviceInfoEx(
                false, TRUST_DOMAIN, SERVICE_FILTERS, CHARACTERISTIC_FILTERS, deviceInfoListener);
        if (!querySucceeded) {
            Logger.info(LOG_TAG, "Get available device failed, get host device");
            DeviceProfileEx deviceProfileEx =
                profileClient.getHostDevice(SERVICE_FILTERS, CHARACTERISTIC_FILTERS);
            List<DeviceProfileEx> deviceProfileExList =
                deviceProfileEx == null
                ? Collections.emptyList()
                : Collections.singletonList(deviceProfileEx);
            notifyDevices(deviceProfileExList);
        } else {
            Logger.debug(LOG_TAG, "in getAvailableDeviceInfoEx success");
        }
    }

    private List<String> buildTrustDomainList() {
        List<String> domains = new ArrayList<>(1);
        domains.add(TRUST_DOMAIN);
        return domains;
    }

    /**
     * Synchronous query for deviceId with the video filters. It completes with an Optional of the
     * first returned profile, which is empty if that element is null. A null or empty reply
     * instead gives an Optional holding a new, blank DeviceProfileEx.
     */
    private void queryDeviceById() {
        List<DeviceProfileEx> deviceProfileExList = profileClient
                .getDevicesByIdEx(buildDeviceIdList(), false, buildTrustDomainList(),
                        buildVideoFilterBundle());
        Logger.debug(LOG_TAG, "[time delay] getDevicesByIdEx end");
        if ((deviceProfileExList != null) && (!deviceProfileExList.isEmpty())) {
            Logger.debug(LOG_TAG, "getDevicesByIdEx result is ok");
            Optional<DeviceProfileEx> switchDeviceProfileEx =
                    Optional.ofNullable(deviceProfileExList.get(0));
            future.complete(switchDeviceProfileEx);
        } else {
            Logger.debug(LOG_TAG, "getDevicesByIdEx result is null");
            future.complete(Optional.of(new DeviceProfileEx()));
        }
    }

    /**
     * Synchronous query for deviceTypes. A null or empty reply completes the future with an empty
     * string; otherwise the future gets the list, so the result type differs between the branches.
     */
    private void queryDevicesByType() {
        List<DeviceProfileEx> deviceProfileLists = profileClient
                .getDevicesByTypeEx(deviceTypes, false, buildTrustDomainList(),
                        buildFilterBundle());
        if (AssertEmptyUtil.isEmpty2(deviceProfileLists)) {
            Logger.debug(LOG_TAG, "deviceProfileLists is null or empty");
            future.complete("");
        } else {
            Logger.debug(LOG_TAG, "in getDevicesByTypeEx success");
            future.complete(deviceProfileLists);
        }
    }

    /**
     * Swaps in an inner future and chains it so that, once the inner one completes with a list,
     * mergeHiLinkDevices runs and the caller's original future (temp) gets the merged list. The
     * net id map is cleared before the soft-bus lookup refills it. The soft-bus path runs first
     * and synchronously, so its list is the one addDevices stores first, and queryAvailableDevices
     * supplies the second.
     */
    private void startDefaultQuery() {
        CompletableFuture temp = future;
        future = new CompletableFuture<>();
        // The cast relies on the inner future being completed only with lists, which holds because
        // in this mode it is completed only by notifyDevices or addDevices.
        future.thenApply(devices -> mergeHiLinkDevices((List<DeviceProfileEx>) devices))
            .thenAccept(devices -> temp.complete(devices));
        deviceNetIds.clear();
        softBusEnabled = DataEntityAs.isSoftbusEnable();
        Logger.info(LOG_TAG, "softBus enable is " + softBusEnabled);
        if (softBusEnabled) {
            findBySoftBus();
        }
        queryAvailableDevices();
    }

    /**
     * Reads the net id that acceptWifiDevice recorded during the latest default query; null or
     * unknown ids give an empty string. The map is static, so it reflects whichever instance ran
     * last.
     */
    public static String getNetId(String deviceId) {
        return (deviceId != null) ? deviceNetIds.getOrDefault(deviceId, "") : "";
    }

    /**
     * Returns what has been collected so far. While the future is pending, devices from
     * queryHiLinkDevices are merged into tempList itself; once it is done, tempList is returned as
     * it stands. Before any list arrives, it returns only the queryHiLinkDevices results in
     * default mode, or an empty list in the other modes.
     */
    public List<DeviceProfileEx> getDeviceList() {
        synchronized (this) {
            if (tempList != null) {
                if (!future.isDone()) {
                    return mergeHiLinkDevices(tempList);
                }
                return tempList;
            }
            return mergeHiLinkDevices(new ArrayList<>());
        }
    }

    /**
     * Looks up wifi-capable device ids, fetches their extended profiles with the shared filters,
     * and keeps those that pass isSupportedDevice. It calls addDevices every time, with an empty
     * list when no ids were found or the client returned null, so addDevices still counts this
     * source.
     */
    private void findBySoftBus() {
        Logger.info(LOG_TAG, "start find device by softBus");
        List<String> deviceIds = querySoftBusDeviceIds();
        List<DeviceProfileEx> softBusFindList = new ArrayList<>();
        if (deviceIds != null && !deviceIds.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(FILTER_SERVICE_IDS_KEY, SERVICE_FILTERS);
            bundle.putStringArrayList(FILTER_CHARACTERISTIC_IDS_KEY, CHARACTERISTIC_FILTERS);
            List<DeviceProfileEx> deviceProfileExList =
                profileClient.getDevicesByIdEx(
                    deviceIds, false, buildTrustDomainList(), bundle);
            if (deviceProfileExList != null) {
                softBusFindList =
                    deviceProfileExList.stream()
                    .filter(deviceProfileEx -> isSupportedDevice(deviceProfileEx))
                    .collect(Collectors.toList());
            }
        }
        Logger.debug(LOG_TAG, "softBusFindList size is " + softBusFindList.size());
        addDevices(softBusFindList);
    }

    /**
     * Finds the first appInfo service and pairs its comma-separated packageNames and versions
     * entries by index. It returns true only when the first entry equal to DIS_PACKAGE_NAME has a
     * version of at least MINIMUM_DIS_VERSION. Example: two package entries, the second equal to
     * DIS_PACKAGE_NAME, with versions "7,101006" give true; versions "7,abc" parse to 0 and give
     * false. Any missing piece along the way gives false.
     */
    private boolean hasDisVersion(DeviceProfileEx deviceProfileEx) {
        if (deviceProfileEx == null) {
            return false;
        }
        List<ServiceProfileEx> services = deviceProfileEx.getServices();
        if (services == null || services.isEmpty()) {
            return false;
        }
        ServiceProfileEx serviceProfileEx =
            services.stream()
                .filter(service -> isAppInfoService(service))
                .findFirst()
                .orElse(null);
        if (serviceProfileEx == null) {
            return false;
        }
        ServiceCharacteristicProfile characters = serviceProfileEx.getCharacters();
        if (characters == null || characters.getProfile() == null) {
            return false;
        }
        String packageNameStr = DeviceList.getValue(characters.getProfile(), PACKAGE_NAMES_KEY);
        String versionStr = DeviceList.getValue(characters.getProfile(), VERSIONS_KEY);
        if (TextUtils.isEmpty(packageNameStr) || TextUtils.isEmpty(versionStr)) {
            return false;
        }
        // String.split drops trailing empty strings, so "a,b," yields two entries; the counts
        // checked below are taken after that.
        List<String> packageNameList = Arrays.asList(packageNameStr.split(VALUE_SEPARATOR));
        List<String> versionList = Arrays.asList(versionStr.split(VALUE_SEPARATOR));
        // packageNameStr和versionStr为按","拼接的字符串，其中按下标对应，需保证两者大小相等
        if (packageNameList.size() != versionList.size()) {
            return false;
        }
        for (int i = 0; i < packageNameList.size(); i++) {
            // Blank entries such as the middle one of "a,,b" are skipped without shifting the
            // index pairing.
            if (TextUtils.isEmpty(packageNameList.get(i))) {
                continue;
            }
            // 判断到DIS应用，返回DIS版本是否为支持的版本
            if (packageNameList.get(i).equals(DIS_PACKAGE_NAME)) {
                int version = CommonUtil.getInteger(versionList.get(i), 0);
                Logger.debug(LOG_TAG, "disVersion is " + version);
                return (version >= MINIMUM_DIS_VERSION);
            }
        }
        return false;
    }

    /**
     * The only filter findBySoftBus applies to a soft-bus profile.
     */
    private boolean isSupportedDevice(DeviceProfileEx deviceProfileEx) {
        return hasDisVersion(deviceProfileEx);
    }

    private static boolean isAppInfoService(ServiceProfileEx service) {
        return service != null && service.getId() != null && service.getId().equals(APP_INFO_SERVICE_ID);
    }

    /**
     * Id membership test for addDevices; isNotInSet below does the same for the set built in
     * mergeHiLinkDevices.
     */
    private static boolean isNotInList(List<String> deviceIds, DeviceProfileEx deviceProfileEx) {
        return !deviceIds.contains(deviceProfileEx.getId());
    }

    private static boolean isNotInSet(Set<String> deviceIds, DeviceProfileEx deviceProfileEx) {
        return !deviceIds.contains(deviceProfileEx.getId());
    }

    /**
     * Runs only if the client reports a connection; otherwise no query starts and the future stays
     * pending. After dispatching on queryMode it disconnects at once. The by-type, by-id and
     * soft-bus calls are synchronous and have already returned by then, while listener results
     * arrive later through GetDeviceInfoListener.
     */
    @Override
    public void whenConnect() {
        if (profileClient.hasConnected()) {
            int i = queryMode;
            if (i != MODE_FIND_DEVICE) {
                if (i != MODE_QUERY_BY_TYPE) {
                    if (i != MODE_QUERY_BY_ID) {
                        startDefaultQuery();
                    } else {
                        queryDeviceById();
                    }
                } else {
                    queryDevicesByType();
                }
            } else {
                startFindDevice();
            }
            profileClient.disconnect();
        }
    }

    @Override
    public void whenDisconnect() {
        Logger.debug(LOG_TAG, "Profile service is disconnected");
    }

    /**
     * Used for MODE_QUERY_BY_ID; deviceTypes stays null.
     */
    public DeviceProfileCallback(@NonNull ProfileClient profileClient, @NonNull CompletableFuture future,
        int queryMode, String deviceId) {
        this.profileClient = profileClient;
        this.future = future;
        this.queryMode = queryMode;
        this.deviceId = deviceId;
    }

    /**
     * Receives the asynchronous results of findDevice and getAvailableDeviceInfoEx. Each callback
     * passes one list to notifyDevices: the profiles when both arguments are non-empty and the
     * result is OK, otherwise an empty list.
     */
    class GetDeviceInfoListener extends GetDeviceInfoListenerEx.Stub {
        @Override
        public void onComplete(Result result, List<DeviceProfileEx> deviceProfileExList) {
            if (AssertEmptyUtil.isEmpty2(result) || AssertEmptyUtil.isEmpty2(deviceProfileExList)) {
                Logger.debug(LOG_TAG, "result or deviceProfileExList is empty");
                notifyDevices(Collections.emptyList());
                return;
            }
            if (result.getOpResult() == ResultType.OK) {
                Logger.debug(LOG_TAG, "[time delay] end DP ");
                notifyDevices(deviceProfileExList);
                return;
            }
            notifyDevices(Collections.emptyList());
        }
    }
}
