/*
 * Builds a list of devices, with their system details and optional app, volume, audio and
 * video-playback details, from device profiles delivered over a ProfileClient connection, and
 * answers a resume-playback query for one device. queryDevicesAsync runs queryDevices on the given
 * executor. queryDevices connects a DeviceProfileCallback, waits on a CompletableFuture for the
 * profile list, and passes it to filterDevices, which turns each matching DeviceProfileEx into a
 * DeviceInfo through addDeviceInfo and its fill and add helpers. The completed result is kept in
 * the deviceList field for getDeviceList. reverseContinueFromLocal fetches one device's play info
 * the same way with a shorter wait, checks how fresh it is, and posts a result map to the supplied
 * callback.
 */
package com.huawei.dis.nearfield;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.decisionflow.kernel.event.DecisionflowCallback;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class QueryDpInfos extends QueryCommon {
    /**
     * Keys of the per-item map built in collectVideoPlayInfos and handed to parseVideoPlayStatus,
     * together with VOD_NAME, VOLUME_INDEX, TITLE_PICTURE and TOTAL_TIME.
     */
    private static final String PLAY_TIME = "playTime";

    private static final String PLAY_STATE = "playState";

    private static final String TIMES = "times";

    private static final String TIMESTAMP = "timestamp";

    private static final String TAG = "QueryDpInfos";

    /**
     * Longest wait in queryDevices for the profile list; when it expires the query yields an empty
     * Optional.
     */
    private static final long DEVICE_TIMEOUT_MS = 1500L;

    /**
     * Wait used by getLoopTvPlayInfo for a single device's profile; when it expires the play info
     * map is empty.
     */
    private static final long PROFILE_TIMEOUT_MS = 500;

    /**
     * Fallback for parsing the update time in reverseContinueFromLocal; getting this value back
     * marks the time as unusable.
     */
    private static final long INVALID_TIME = -1;

    /**
     * Maximum age of the device update time for resume playback: 400 * 60 * 100 = 2,400,000 ms,
     * which is 40 minutes.
     */
    private static final long CONTINUE_VALID_MS = 400 * 60 * 100;

    /**
     * Digit count of a millisecond epoch timestamp; a 10-digit seconds value fails the check in
     * reverseContinueFromLocal.
     */
    private static final int TIMESTAMP_LENGTH = 13;

    /**
     * Sized for the two request flags, media volume and audio status, that filterDevices puts into
     * its map.
     */
    private static final int DEFAULT_MAP_CAPACITY = 2;

    /**
     * Key read both to filter profiles by the requested device types and to fill the DeviceInfo
     * device type.
     */
    private static final String DEV_TYPE = "devType";

    private static final String PACKAGE_NAMES = "packageNames";

    private static final String VERSIONS = "versions";

    private static final String APP_INFO = "appInfo";

    private static final String VOLUME = "volume";

    private static final String MAX_VOLUME = "maxVolume";

    private static final String MIN_VOLUME = "minVolume";

    /**
     * Used both as text searched for in the request and as the key of that flag in the map passed
     * down to setExtendInfos.
     */
    private static final String MEDIA_VOLUME_PERCENT = "mediaVolumePercent";

    private static final String AUDIO_STATUS = "audioStatus";

    private static final String MEDIA_MODE = "mediaMode";

    /**
     * Service id whose characteristic profile carries the playInfo JSON read by addVideoPlayInfos.
     */
    private static final String VIDEO_PLAYER_SERVICE = "videoplayer";

    private static final String VOD_NAME = "vodName";

    private static final String VOLUME_INDEX = "volumeIndex";

    private static final String TITLE_PICTURE = "titlePicture";

    private static final String TOTAL_TIME = "totalTime";

    /**
     * Result of the last completed async query, set by onDevicesQueried; null before any query
     * completes or when the query gave an empty Optional.
     */
    private DeviceList deviceList = null;

    /**
     * Converts the raw profiles into a DeviceList. The request text settles four things once,
     * before the loop: whether volume and audio-status details are wanted, which device types to
     * keep, which apps to report, and which apps' video play status to report. Each profile then
     * goes through applyDeviceFilter, which appends matching devices to the shared result list.
     */
    private DeviceList filterDevices(String req, List<DeviceProfileEx> deviceProfileExList) {
        long startTime = System.currentTimeMillis();
        Logger.debug(TAG, "begin to filter data:Time: %d", startTime);
        Gson gson = JsonUtils.getGson();
        boolean hasMediaVolumePercent = containsText(req, MEDIA_VOLUME_PERCENT);
        boolean hasAudioStatus = containsText(req, AUDIO_STATUS);
        Logger.debug(TAG, "filterInfos: hasMediaVolume %b, hasAudioStatus %b", hasMediaVolumePercent, hasAudioStatus);
        // Each list is parsed only when its key name is found in the request by containsText;
        // otherwise it stays null and that filter or detail is skipped further down.
        List<String> destDeviceTypeList = containsText(req, "destDeviceTypeList")
            ? DeviceList.getDeviceTypes(req, gson)
            : null;
        List<String> appInfoList = containsText(req, APP_INFO) ? DeviceList.getAppNames(req, gson) : null;
        List<String> videoPlayStatusList = containsText(req, "videoPlayStatus")
            ? DeviceList.getVideoPlayAppNames(req, gson)
            : null;
        List<DeviceList.DeviceInfo> deviceList = new ArrayList<>();
        // Both keys are always put here, so setExtendInfos can unbox map.get(...) into a boolean
        // without meeting null.
        Map<String, Boolean> map = new HashMap<>(DEFAULT_MAP_CAPACITY);
        map.put(MEDIA_VOLUME_PERCENT, hasMediaVolumePercent);
        map.put(AUDIO_STATUS, hasAudioStatus);
        deviceProfileExList.forEach(
            deviceProfile -> {
                applyDeviceFilter(
                    destDeviceTypeList, appInfoList, videoPlayStatusList, deviceList, map, deviceProfile);
            });
        // An empty profile list still yields one placeholder DeviceInfo with empty app and
        // play-status lists. A non-empty list whose devices are all filtered out yields an empty
        // device list.
        if (AssertEmptyUtil.isEmpty2(deviceProfileExList)) {
            addEmptyDeviceInfo(deviceList);
        }
        DeviceList deviceInfo = new DeviceList();
        deviceInfo.setDeviceList(deviceList);
        Logger.debug(TAG, "end to filter data:TotalTime: %d", (System.currentTimeMillis() - startTime));
        return deviceInfo;
    }

    /**
     * Adds the profile's device when no device types were requested, or when its devType value
     * matches the list via containsIgnoreCase. Whenever a type list is given, a profile with no
     * devType entry is dropped.
     */
    private void applyDeviceFilter(List<String> destDeviceTypeList,
        List<String> appInfoList, List<String> videoPlayStatusList,
        List<DeviceList.DeviceInfo> deviceList, Map<String, Boolean> map,
        DeviceProfileEx deviceProfile) {
        Map<String, Object> profileMap = deviceProfile.getProfile();
        if (!AssertEmptyUtil.isEmpty2(destDeviceTypeList)) {
            Object object = profileMap.get(DEV_TYPE);
            if (object != null && containsIgnoreCase(destDeviceTypeList, object.toString())) {
                addDeviceInfo(deviceProfile, appInfoList, videoPlayStatusList, deviceList, map);
            }
        } else {
            addDeviceInfo(deviceProfile, appInfoList, videoPlayStatusList, deviceList, map);
        }
    }

    /**
     * Builds the callback that is handed the future. The device-type list from the request goes in
     * as its name list, or an empty list when the request names no types.
     */
    private DeviceProfileCallback createDeviceProfileCallback(String request, ProfileClient profileClient,
        CompletableFuture completableFuture, int devicesFilter) {
        Gson gson = JsonUtils.getGson();
        List<String> onlineDeviceName = containsText(request, "destDeviceTypeList")
            ? DeviceList.getDeviceTypes(request, gson)
            : new ArrayList<>(0);
        return new DeviceProfileCallback(profileClient, completableFuture, devicesFilter, onlineDeviceName);
    }

    /**
     * Runs on the executor thread and blocks up to DEVICE_TIMEOUT_MS. Interruption, failure or
     * timeout give an empty Optional, so callers then see no DeviceList at all rather than an
     * empty one. Otherwise the profiles, possibly none, go through filterDevices.
     */
    private Optional<DeviceList> queryDevices(String request) {
        ProfileClient profileClient = new ProfileClient(HwRecSysApp.getInstance());
        // Parsed before the callback is built because the callback receives it as its filter mode.
        int devicesFilterType = parseDevicesFilter(request);
        Logger.debug(TAG, "devicesFilter is %d", devicesFilterType);
        CompletableFuture completableFuture = new CompletableFuture();
        DeviceProfileCallback deviceProfileCallback = createDeviceProfileCallback(
            request, profileClient, completableFuture, devicesFilterType);
        // The callback holds completableFuture; the get below returns once that future is
        // completed, or throws on timeout.
        profileClient.connect(deviceProfileCallback);
        List<DeviceProfileEx> deviceProfileExList = new ArrayList<>();
        try {
            Object responseObject = completableFuture.get(DEVICE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            // Any other completion value, including null, leaves the empty list in place.
            if (responseObject instanceof List) {
                deviceProfileExList = (List<DeviceProfileEx>) responseObject;
            }
        } catch (InterruptedException | ExecutionException | TimeoutException exception) {
            Logger.error(TAG, "in getDeviceProfileCallback Exception");
            return Optional.empty();
        }
        // With filter mode 0 and no profiles from the future, the list the callback itself holds,
        // if any, is used instead. In any other mode an empty result stays empty.
        if (deviceProfileExList.isEmpty() && devicesFilterType == 0) {
            if (deviceProfileCallback.getDeviceList() == null) {
                deviceProfileExList = new ArrayList<>();
            } else {
                deviceProfileExList = deviceProfileCallback.getDeviceList();
            }
        }
        DeviceList deviceInfo = filterDevices(request, deviceProfileExList);
        return Optional.of(deviceInfo);
    }

    // Reads the integer "devicesFilter" field of the request; 0 when absent or unreadable.
    private int parseDevicesFilter(String request) {
        JsonObject jsonObject = parseJsonObject(request);
        if (!jsonObject.has("devicesFilter")) {
            return 0;
        }
        JsonElement element = jsonObject.get("devicesFilter");
        if (element.isJsonNull()) {
            return 0;
        }
        // Example: 2 or "2" gives 2. "abc" throws NumberFormatException and a JSON object throws
        // UnsupportedOperationException, and both of those leave 0.
        int devicesFilter = 0;
        try {
            devicesFilter = element.getAsInt();
        } catch (UnsupportedOperationException | NumberFormatException exception) {
            Logger.error(TAG, "getQueryActionType UnsupportedOperationException");
        }
        return devicesFilter;
    }

    /**
     * Returns an empty JsonObject instead of failing. Malformed text raises JsonSyntaxException,
     * and valid JSON that is not an object, such as an array or a number, makes getAsJsonObject
     * throw IllegalStateException. Callers can therefore call has() on the result without null
     * checks.
     */
    private JsonObject parseJsonObject(String json) {
        JsonParser parser = new JsonParser();
        try {
            return parser.parse(json).getAsJsonObject();
        } catch (JsonSyntaxException exception) {
            Logger.error(TAG, "json parse failed");
            return new JsonObject();
        } catch (IllegalStateException exception) {
            Logger.error(TAG, "json IllegalStateException");
            return new JsonObject();
        }
    }

    private Optional<DeviceList> queryDeviceList(String request) {
        return queryDevices(request);
    }

    /**
     * Completion handler of queryDevicesAsync. It stores the DeviceList, or null for an empty
     * Optional, in the field read by getDeviceList, and logs the class name of any throwable.
     */
    private void onDevicesQueried(Optional result, Throwable throwable) {
        this.deviceList = (DeviceList) result.orElse(null);
        if (throwable != null) {
            Logger.debug(TAG, throwable.getClass().getName());
        }
    }

    /**
     * Returns whatever the most recently completed query stored. Calling it before the future from
     * queryDevicesAsync completes gives the previous value or null.
     */
    public DeviceList getDeviceList() {
        return deviceList;
    }

    /**
     * query devices asynchronous
     *
     * @param executorService executor service
     * @param request request
     * @return results
     */
    public CompletableFuture<Optional<DeviceList>> queryDevicesAsync(
            @NonNull ExecutorService executorService, String request) {
        Logger.debug(TAG, "[time delay] start DP ");
        return CompletableFuture.supplyAsync(
                        () -> {
                            // The supplier runs queryDevices on the given executor, so its
                            // blocking wait never occupies the caller's thread.
                            return queryDeviceList(request);
                        },
                        executorService)
                .whenComplete(
                        (result, throwable) -> {
                            // The returned future is the whenComplete stage, which completes only
                            // after this handler has run. So getDeviceList already reflects the
                            // result once that future is done.
                            onDevicesQueried(result, throwable);
                        });
    }

    /**
     * Every DeviceInfo starts here, so its Extend holds mutable, empty app and play-status lists.
     * fillExtendServices fetches these lists and the add helpers append to them in place.
     */
    private DeviceList.DeviceInfo createEmptyDeviceInfo() {
        DeviceList.DeviceInfo deviceInfo = new DeviceList.DeviceInfo();
        DeviceList.Extend extend = new DeviceList.Extend();
        List<DeviceList.AppInfo> appInfos = new ArrayList<>();
        List<DeviceList.VideoPlayStatus> videoPlayStatusList = new ArrayList<>();
        extend.setAppInfo(appInfos);
        extend.setVideoPlayStatus(videoPlayStatusList);
        deviceInfo.setExtend(extend);
        return deviceInfo;
    }

    /**
     * Only the service whose id is exactly "system" contributes. Any other service, a null service
     * or missing characteristics leave the DeviceInfo untouched.
     */
    private void setSystemInfo(DeviceList.DeviceInfo deviceInfo, ServiceProfileEx serviceProfileEx) {
        if (serviceProfileEx == null) {
            return;
        }
        String serviceId = serviceProfileEx.getId();
        if (AssertEmptyUtil.isEmpty2(serviceId) || !"system".equals(serviceId)) {
            return;
        }
        ServiceCharacteristicProfile serviceCharacteristicProfile = serviceProfileEx.getCharacters();
        if (serviceCharacteristicProfile == null) {
            return;
        }
        Map<String, Object> systemServicesMap = serviceCharacteristicProfile.getProfile();
        // Each value goes through getProfileValue, so a missing entry, or one that is not text or
        // an integer, becomes an empty string.
        deviceInfo.setOsType(getProfileValue(systemServicesMap, "type"));
        deviceInfo.setOsVersion(getProfileValue(systemServicesMap, "androidVersion"));
        deviceInfo.setRomVersion(getProfileValue(systemServicesMap, "EMUIVersion"));
    }

    /**
     * Turns only String, Integer and Long values into strings; null, Double, Boolean or nested
     * objects give "". For example, a Long 1234 becomes "1234" while a Double 12.5 becomes "".
     * Every read is logged, with device ids masked.
     */
    private String getProfileValue(Map<String, Object> profileMap, String key) {
        Object valueObj = profileMap.get(key);
        String value = valueObj == null ? "is Null" : valueObj.toString();
        logProfileEntry(key, value);
        if (valueObj instanceof String || valueObj instanceof Integer || valueObj instanceof Long) {
            return "" + valueObj;
        }
        return "";
    }

    /**
     * Logs one profile entry. The deviceId value is passed through maskDeviceId first; other
     * values are logged as given.
     */
    private void logProfileEntry(String key, String value) {
        final String deviceId = "deviceId";

        if (deviceId.equals(key)) {
            Logger.debug(TAG, "in infoToString: Key: %s, Value: %s",
                    key, maskDeviceId(value));
        } else {
            Logger.debug(TAG, "in infoToString: Key: %s, Value: %s", key, value);
        }
    }

    // Masks all but the first two and the last two characters of the device id.
    private String maskDeviceId(String str) {
        if (str == null) {
            return str;
        }
        final int maxNoMaskLength = 4;
        final int startIndex = 2;
        final int endIndex = 2;
        final String midStr = "******";

        int length = str.length();
        if (length <= maxNoMaskLength) {
            return str;
        }
        // Example: "ABCDEFGH" becomes "AB******GH", while "ABCD" is returned as is. The mask is
        // always six asterisks, whatever length it hides.
        return str.substring(0, startIndex) + midStr + str.substring(str.length() - endIndex);
    }

    /**
     * Stores the version as disVerCode only when the package name equals the single key compared
     * here and both strings are non-empty; every other package is ignored.
     */
    private void addDisVersion(DeviceList.Extend extend, String key, String version) {
        Logger.debug(TAG, "in addDisVersion: key: %s, value: %s", key, version);
        if (!AssertEmptyUtil.isEmpty2(key)
                && !AssertEmptyUtil.isEmpty2(version)
                && "com.huawei.recsys:dis".equals(key)) {
            extend.setDisVerCode(version);
        }
    }

    private void addDisVersions(String serviceId, ServiceCharacteristicProfile characteristicProfile,
        DeviceList.Extend extend) {
        String tagAppInfo = "appInfo";
        // Both reads return "" unless the service id is "appInfo"; tagAppInfo holds the same text
        // as APP_INFO.
        String AppNamesValue = readAppInfoValue(serviceId, APP_INFO, characteristicProfile, PACKAGE_NAMES);

        String AppVersionsValue = readAppInfoValue(serviceId, tagAppInfo, characteristicProfile, VERSIONS);

        if (!AssertEmptyUtil.isEmpty2(AppNamesValue)) {
            List<String> AppNamesList = Arrays.asList(AppNamesValue.split(","));
            // Names and versions are paired by position. An empty version string splits into one
            // element, so names "a,b" with versions "" give sizes 2 and 1, and nothing is set.
            List<String> AppVersionsList = Arrays.asList(AppVersionsValue.split(","));
            if (AppNamesList.size() != AppVersionsList.size()) {
                Logger.error(TAG, "in getAppInfos: AppNamesSize != AppVersionsSize");
                return;
            }
            for (int index = 0; index < AppNamesList.size(); index++) {
                String name = AppNamesList.get(index);
                String version = AppVersionsList.get(index);
                addDisVersion(extend, name, version);
            }
        }
    }

    /**
     * add media volume extend info
     *
     * @param extend extend
     * @param key volume key
     * @param volume volume
     * @param isMediaVolume is media volume
     */
    private void addMediaVolumeInfo(DeviceList.Extend extend, String key, int volume, boolean isMediaVolume) {
        // Guards the switch, which would throw on a null key; callers in this class always pass
        // one of the three volume constants.
        if (TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "addMediaVolumeInfo: volume field is empty");
            return;
        }
        Logger.debug(
            TAG, "addMediaVolumeInfo: isMediaVolume: %b, media %s is : %d", isMediaVolume, key, volume);
        // When the request did not ask for media volume, the value is read and logged but nothing
        // is stored.
        if (isMediaVolume) {
            switch (key) {
                case VOLUME:
                    extend.setMediaVolumePercent(volume);
                    break;
                case MAX_VOLUME:
                    extend.setMediaMaxVolume(volume);
                    break;
                case MIN_VOLUME:
                    extend.setMediaMinVolume(volume);
                    break;
                default:
                    Logger.warn(TAG, "volume field is invalid");
                    break;
            }
        }
    }

    /**
     * Returns "" unless the service id equals key; the caller always passes "volume" as key and
     * the profile entry name as key2.
     */
    private String readMediaVolumeValue(String serviceId, String key, ServiceCharacteristicProfile characteristicProfileEx, String key2) {
        if (AssertEmptyUtil.isEmpty2(serviceId) || !key.equals(serviceId)) {
            return "";
        }
        Logger.debug(TAG, "getMediaVolumeInfo: serviceId is %s, id: %s, key: %s", serviceId, key, key2);
        return getProfileValue(characteristicProfileEx.getProfile(), key2);
    }

    /**
     * Reads volume, maxVolume and minVolume from the "volume" service. For any other service all
     * three reads are "" and nothing happens.
     */
    private void addMediaVolumes(String serviceId, ServiceCharacteristicProfile characteristicProfileEx, DeviceList.Extend extend, boolean hasMediaVolume) {
        String profileIntValue = readMediaVolumeValue(serviceId, VOLUME, characteristicProfileEx, VOLUME);
        String maxVolProValue = readMediaVolumeValue(serviceId, VOLUME, characteristicProfileEx, MAX_VOLUME);
        String minVolProValue = readMediaVolumeValue(serviceId, VOLUME, characteristicProfileEx, MIN_VOLUME);
        Logger.debug(
            TAG,
            "getMediaVolumes: volume is %s, maxVolume is %s, minVolume is %s",
            profileIntValue,
            maxVolProValue,
            minVolProValue);
        if (!AssertEmptyUtil.isEmpty2(profileIntValue)) {
            // A volume list is applied item by item, so the last item wins: "30,70" sets the
            // percent to 70. A value made only of commas, such as ",,", splits into an empty array
            // and takes the error branch.
            List<String> mediaPercentList = Arrays.asList(profileIntValue.split(","));
            if (mediaPercentList.size() == 0) {
                Logger.error(TAG, "in getMediaVolumes: Media Volume is empty");
            } else {
                final int DefaultMediaPercent = 0;
                for (String item : mediaPercentList) {
                    // Each item is converted with 0 as the default passed to getInteger.
                    int mediaVolume = CommonUtil.getInteger(item, DefaultMediaPercent);
                    addMediaVolumeInfo(extend, VOLUME, mediaVolume, hasMediaVolume);
                }
            }
        }
        if (!TextUtils.isEmpty(maxVolProValue)) {
            // Max and min are single values, converted with defaults of 100 and 0 passed to
            // getInteger.
            int mediaMaxVolume = CommonUtil.getInteger(maxVolProValue, 100);
            addMediaVolumeInfo(extend, MAX_VOLUME, mediaMaxVolume, hasMediaVolume);
        }
        if (!TextUtils.isEmpty(minVolProValue)) {
            int mediaMinVolume = CommonUtil.getInteger(minVolProValue, 0);
            addMediaVolumeInfo(extend, MIN_VOLUME, mediaMinVolume, hasMediaVolume);
        }
    }

    /**
     * Same id check as the other read helpers: "" unless serviceId equals key, which here is
     * "appInfo".
     */
    private String readAppInfoValue(String serviceId, String key, ServiceCharacteristicProfile characteristicProfile, String key2) {
        if (AssertEmptyUtil.isEmpty2(serviceId) || !key.equals(serviceId)) {
            return "";
        }
        Logger.debug(TAG, "getAppInfo: serviceId is %s, id: %s, key: %s", serviceId, key, key2);
        return getProfileValue(characteristicProfile.getProfile(), key2);
    }

    /**
     * Only packages named in the request's app list are reported; any package the request did not
     * ask for is dropped.
     */
    private void addAppInfo(String packageName, String version, List<String> filterAppList, List<DeviceList.AppInfo> appInfos) {
        if (packageName == null || !filterAppList.contains(packageName)) {
            return;
        }
        addAppInfoEntry(packageName, version, appInfos);
    }

    /**
     * Pairs packageNames and versions from the "appInfo" service by position, as addDisVersions
     * does, but appends AppInfo entries filtered by filterAppList. A count mismatch drops every
     * pair from that service.
     */
    private void addAppInfos(String serviceId, ServiceCharacteristicProfile characteristicProfile,
        List<String> filterAppList, List<DeviceList.AppInfo> appInfos) {
        String AppNamesValue = readAppInfoValue(serviceId, APP_INFO, characteristicProfile, PACKAGE_NAMES);
        String AppVersionsValue = readAppInfoValue(serviceId, APP_INFO, characteristicProfile, VERSIONS);
        if (!AssertEmptyUtil.isEmpty2(AppNamesValue)) {
            List<String> AppNamesList = Arrays.asList(AppNamesValue.split(","));
            List<String> AppVersionsList = Arrays.asList(AppVersionsValue.split(","));
            if (AppNamesList.size() != AppVersionsList.size()) {
                Logger.error(TAG, "in getAppInfos: AppNamesSize != AppVersionsSize");
                return;
            }
            for (int index = 0; index < AppNamesList.size(); index++) {
                String packageName = AppNamesList.get(index);
                String version = AppVersionsList.get(index);
                addAppInfo(packageName, version, filterAppList, appInfos);
            }
        }
    }

    /**
     * Skips empty names. A null version is stored as "", so every AppInfo added here has a
     * non-null version.
     */
    private void addAppInfoEntry(String packageName, String version, List<DeviceList.AppInfo> appInfos) {
        if (!AssertEmptyUtil.isEmpty2(packageName)) {
            DeviceList.AppInfo appInfo = new DeviceList.AppInfo();
            appInfo.setAppName(packageName);
            version = Optional.ofNullable(version).orElse("");
            appInfo.setAppVersion(version);
            appInfos.add(appInfo);
        }
    }

    /**
     * add audio status extend info
     *
     * @param extend extend
     * @param audioStatus audio status
     * @param isAudioStatus is audio status
     */
    private void addAudioStatus(DeviceList.Extend extend, int audioStatus, boolean isAudioStatus) {
        Logger.debug(TAG, "addAudioStatus: hasAudioStatus: %b", isAudioStatus);
        // Without the audio-status flag, the value is only logged.
        if (isAudioStatus) {
            Logger.debug(TAG, "addAudioStatus: audioStatus: %d", audioStatus);
            extend.setAudioStatus(audioStatus);
        }
    }

    /**
     * Returns "" unless serviceId equals key; addAudioStatuses passes "volume" and reads mediaMode
     * from that service.
     */
    private String readAudioStatusValue(String serviceId, String key, ServiceCharacteristicProfile characteristicProfile, String key2) {
        if (AssertEmptyUtil.isEmpty2(serviceId) || !key.equals(serviceId)) {
            return "";
        }
        Logger.debug(TAG, "getAudioStatusInfo: serviceId is %s, id: %s, key: %s", serviceId, key, key2);
        return getProfileValue(characteristicProfile.getProfile(), key2);
    }

    private void addAudioStatuses(String serviceId, ServiceCharacteristicProfile characteristicProfile,
        DeviceList.Extend extend, boolean hasAudioStatus) {
        // Audio status comes from the mediaMode entry of the "volume" service, the same service
        // that carries the volume values.
        String profileAudioStatusValue = readAudioStatusValue(serviceId, VOLUME, characteristicProfile, MEDIA_MODE);
        Logger.debug(TAG, "getAudioStatus: profileAudioStatus is %s", profileAudioStatusValue);
        if (!AssertEmptyUtil.isEmpty2(profileAudioStatusValue)) {
            List<String> AudioStatusList = Arrays.asList(profileAudioStatusValue.split(","));
            if (AudioStatusList.size() == 0) {
                Logger.error(TAG, "in getAppInfos: AudioStatus is empty");
            } else {
                // Each item overwrites the previous one, so for "1,2" the stored status is 2;
                // items getInteger cannot convert use the default 0.
                for (String audioStatusStr : AudioStatusList) {
                    final int defaultMediaMode = 0;
                    int audioStatus = CommonUtil.getInteger(audioStatusStr, defaultMediaMode);
                    addAudioStatus(extend, audioStatus, hasAudioStatus);
                }
            }
        }
    }

    /**
     * Returns "" unless serviceId equals servicesEx; addVideoPlayInfos passes "videoplayer" and
     * "playInfo".
     */
    private String readPlayInfoValue(String serviceId, String servicesEx, ServiceCharacteristicProfile scp, String str) {
        if (AssertEmptyUtil.isEmpty2(serviceId) || !servicesEx.equals(serviceId)) {
            return "";
        }
        Logger.debug(TAG, "getPlayInfo: serviceId is %s, id: %s, key: %s", serviceId, servicesEx, str);
        return getProfileValue(scp.getProfile(), str);
    }

    /**
     * Parses a JSON array of PlayInfo objects. Malformed text, or JSON that does not match a list,
     * gives an empty list.
     */
    private List<PlayInfo> parsePlayInfoList(String playInfoStr) {
        Gson gson = JsonUtils.getGson();
        List<PlayInfo> playInfoList = new ArrayList<>();
        try {
            TypeToken typeToken = new TypeToken<List<PlayInfo>>() {
            };
            playInfoList = gson.fromJson(playInfoStr, typeToken.getType());
        } catch (JsonSyntaxException | IllegalStateException exception) {
            playInfoList = new ArrayList<>();
            Logger.error(TAG, "getPlayInfoList: JsonSyntaxException and IllegalStateException");
        }
        return playInfoList;
    }

    /**
     * Passes the map to parseVideoPlayStatus only when its packageName is a String contained in
     * the filter list; other entries add nothing.
     */
    private void setVideoPlayInfo(Map<String, Object> map, List<String> filterAppList, List<DeviceList.VideoPlayStatus> videoPlayStatusList) {
        if (map == null) {
            Logger.debug(TAG, "playInfos is null");
            return;
        }
        Object pkgObj = map.get("packageName");
        if (pkgObj instanceof String && filterAppList.contains(pkgObj)) {
            parseVideoPlayStatus(map, videoPlayStatusList);
        }
        Logger.debug(TAG, "setVedioPlayInfos: packageName is unvalid");
    }

    /**
     * Copies each PlayInfo's fields into a fresh map under the keys parseVideoPlayStatus reads,
     * then filters and converts that map through setVideoPlayInfo.
     */
    private void collectVideoPlayInfos(List<PlayInfo> playInfoLists, List<String> filterAppList,
        List<DeviceList.VideoPlayStatus> videoPlayStatusList) {
        for (PlayInfo playInfo : playInfoLists) {
            Map<String, Object> map = new HashMap<>(9);
            map.put("packageName", playInfo.getPackageName());
            map.put("vodid", playInfo.getVodId());
            map.put(VOD_NAME, playInfo.getVodName());
            map.put(VOLUME_INDEX, playInfo.getVolumeIndex());
            map.put(TITLE_PICTURE, playInfo.getTitlePicture());
            map.put(TOTAL_TIME, playInfo.getTotalTime());
            map.put(PLAY_TIME, playInfo.getPlayTime());
            map.put(PLAY_STATE, playInfo.getPlayState());
            map.put(TIMES, playInfo.getTimes());
            map.put(TIMESTAMP, playInfo.getTimestamp());
            setVideoPlayInfo(map, filterAppList, videoPlayStatusList);
        }
    }

    private void addVideoPlayInfos(String serviceId, ServiceCharacteristicProfile scp,
        List<String> filterAppList, List<DeviceList.VideoPlayStatus> videoPlayStatusList) {
        // Only the "videoplayer" service yields a playInfo value here; for any other service the
        // value is "" and nothing is parsed.
        String vedioPlayInfoValue = readPlayInfoValue(serviceId, VIDEO_PLAYER_SERVICE, scp, "playInfo");
        Logger.info(TAG, "getVedioPlayInfos: playInfoStr is: %s", vedioPlayInfoValue);
        if (!AssertEmptyUtil.isEmpty2(vedioPlayInfoValue)) {
            List<PlayInfo> playInfoLists = parsePlayInfoList(vedioPlayInfoValue);
            // An empty or unparsable play info list adds no statuses.
            if (playInfoLists.size() == 0) {
                Logger.debug(TAG, "getVedioPlayInfos: playInfosLists size is 0");
                return;
            }
            collectVideoPlayInfos(playInfoLists, filterAppList, videoPlayStatusList);
        }
    }

    /**
     * Adds the placeholder that filterDevices uses when no profiles arrived.
     */
    private void addEmptyDeviceInfo(List<DeviceList.DeviceInfo> deviceList) {
        DeviceList.DeviceInfo emptyDeviceInfo = createEmptyDeviceInfo();
        deviceList.add(emptyDeviceInfo);
    }

    private void setLocalOrNearFlag(String udid, DeviceList.DeviceInfo deviceInfo) {
        // TextUtils.equals is null-safe. An empty udid from a missing deviceId entry counts as
        // "near" unless the local UDID is also empty.
        if (TextUtils.equals(SystemUtil.getUDID(), udid)) {
            deviceInfo.setDistanceType("local");
        } else {
            deviceInfo.setDistanceType("near");
        }
    }

    /**
     * Hands each service to setSystemInfo, which ignores all but the "system" one. A null services
     * iterable leaves the OS fields unset.
     */
    private void fillSystemServices(DeviceProfileEx deviceProfile, DeviceList.DeviceInfo deviceInfo) {
        Iterable<ServiceProfileEx> servicesEx = deviceProfile.getServices();
        if (servicesEx == null) {
            return;
        }
        servicesEx.forEach(
                sp -> {
                    setSystemInfo(deviceInfo, sp);
                });
    }

    /**
     * Applies all extend readers to one service. Each reader checks the service id itself, so only
     * the matching readers contribute: "appInfo" gives the version code and app list, "volume"
     * gives volumes and audio status, and "videoplayer" gives play status.
     */
    private void setExtendInfos(DeviceList.Extend extend,
        Map<String, Boolean> map,
        List<String> filterAppList,
        List<DeviceList.AppInfo> appInfos,
        List<String> videoPlayStatusList,
        List<DeviceList.VideoPlayStatus> videoPlayStatus,
        ServiceProfileEx serviceProfile) {
        if (serviceProfile == null) {
            return;
        }
        String serviceId = serviceProfile.getId();
        Logger.debug(TAG, "setExtendInfos: serviceId is: %s", serviceId);
        ServiceCharacteristicProfile characteristicProfile = serviceProfile.getCharacters();
        if (characteristicProfile == null) {
            return;
        }
        // The version code is read for every device, whether or not the request listed any apps.
        addDisVersions(serviceId, characteristicProfile, extend);
        addMediaVolumes(
                serviceId, characteristicProfile, extend, map.get(MEDIA_VOLUME_PERCENT));
        addAudioStatuses(
                serviceId, characteristicProfile, extend, map.get(AUDIO_STATUS));
        // The app and play-status readers run only when the request supplied their lists. The
        // volume and audio readers always run but store values only when their flag is set.
        if (!AssertEmptyUtil.isEmpty2(filterAppList)) {
            addAppInfos(serviceId, characteristicProfile, filterAppList, appInfos);
        }
        if (!AssertEmptyUtil.isEmpty2(videoPlayStatusList)) {
            addVideoPlayInfos(
                    serviceId, characteristicProfile, videoPlayStatusList, videoPlayStatus);
        }
    }

    private void fillExtendServices(DeviceProfileEx deviceProfile,
        DeviceList.DeviceInfo deviceInfo,
        List<String> filterAppList,
        List<String> videoPlayStatusList,
        Map<String, Boolean> map) {
        Iterable<ServiceProfileEx> servicesEx = deviceProfile.getServices();
        if (servicesEx == null) {
            return;
        }
        // All services write into the one Extend created by createEmptyDeviceInfo. List entries
        // found in several services therefore accumulate, while single-value fields keep whatever
        // the last matching service set.
        DeviceList.Extend extend = deviceInfo.getExtend();
        List<DeviceList.AppInfo> appInfos = extend.getAppInfo();
        List<DeviceList.VideoPlayStatus> videoPlayStatus = extend.getVideoPlayStatus();
        servicesEx.forEach(
                serviceProfile -> {
                    setExtendInfos(
                        extend,
                        map,
                        filterAppList,
                        appInfos,
                        videoPlayStatusList,
                        videoPlayStatus,
                        serviceProfile);
                });
    }

    private void fillDeviceInfo(DeviceProfileEx deviceProfile, DeviceList.DeviceInfo deviceInfo) {
        // Copies top-level profile fields. Each goes through getProfileValue, so missing entries
        // become "" and missing times become 0.
        Map<String, Object> profileMap = deviceProfile.getProfile();
        fillSystemServices(deviceProfile, deviceInfo);
        String udid = getProfileValue(profileMap, "deviceId");
        setLocalOrNearFlag(udid, deviceInfo);
        deviceInfo.setUdid(udid);
        deviceInfo.setDevType(getProfileValue(profileMap, DEV_TYPE));
        deviceInfo.setDeviceName(getProfileValue(profileMap, "deviceName"));
        deviceInfo.setManu(getProfileValue(profileMap, "manu"));
        deviceInfo.setModel(getProfileValue(profileMap, "model"));
        // Every reported device is marked online; no value in the profile is consulted.
        deviceInfo.setIsOnline("online");
        // Times are parsed from their string form with 0 as the default, so a Double-typed or
        // missing entry ends up as 0.
        deviceInfo.setDeviceFindTime(
            CommonUtil.getLong(getProfileValue(profileMap, "deviceFindTime"), 0L));
        deviceInfo.setGlobalFindTime(
            CommonUtil.getLong(getProfileValue(profileMap, "globalFindTime"), 0L));
        deviceInfo.setDeviceUpdateDataTime(
            CommonUtil.getLong(getProfileValue(profileMap, "deviceUpdateDataTime"), 0L));
    }

    private void addDeviceInfo(DeviceProfileEx deviceProfile, List<String> filterAppList,
        List<String> videoPlayStatusList, List<DeviceList.DeviceInfo> deviceList,
        Map<String, Boolean> map) {
        // Order matters here. The empty DeviceInfo supplies the Extend lists, fillDeviceInfo sets
        // the udid that setMandatoryParameters compares, and fillExtendServices runs before
        // setMandatoryParameters so that defaults fill only values that are still empty.
        DeviceList.DeviceInfo deviceInfo = createEmptyDeviceInfo();
        fillDeviceInfo(deviceProfile, deviceInfo);
        fillExtendServices(
                deviceProfile, deviceInfo, filterAppList, videoPlayStatusList, map);
        setMandatoryParameters(deviceInfo);
        deviceList.add(deviceInfo);
    }

    private void setMandatoryParameters(DeviceList.DeviceInfo deviceInfo) {
        // For the local device only, fills a device type from ProductRatGenerator and a fixed
        // version code when the profiles left them empty. Remote devices keep whatever their
        // profiles gave.
        if (!TextUtils.equals(deviceInfo.getUdid(), SystemUtil.getUDID())) {
            Logger.debug(TAG, "this is not local device, don't set mandatory parameter");
            return;
        }
        if (TextUtils.isEmpty(deviceInfo.getDevType())) {
            deviceInfo.setDevType(ProductRatGenerator.getDeviceTypeCode());
        }
        if (TextUtils.isEmpty(deviceInfo.getExtend().getDisVerCode())) {
            deviceInfo.getExtend().setDisVerCode(String.valueOf(101005));
        }
    }

    /**
     * Returns the first service, or a blank ServiceProfileEx for an empty list, so the Optional
     * chain in getLoopTvPlayInfo never indexes into an empty list.
     */
    private static ServiceProfileEx getFirstService(List<ServiceProfileEx> services) {
        if(services.isEmpty()) {
            return new ServiceProfileEx();
        } else {
            return services.get(0);
        }
    }

    /**
     * Static helpers used as method references in the Optional chains of getLoopTvPlayInfo; any
     * map step that yields null ends its chain.
     */
    private static Object getPlayInfoRaw(Map<String, Object> profileMap) {
        return profileMap.get("playInfo");
    }

    private static void putPlayInfoStr(Map<String, Object> playInfoResult, Object profileInfoRaw) {
        playInfoResult.put("playInfoStr", profileInfoRaw);
    }

    private static Object getDeviceUpdateTime(Map<String, Object> profileMap) {
        return profileMap.get("deviceUpdateDataTime");
    }

    private static void putDeviceUpdateTimeStr(Map<String, Object> playInfoResult,
        Object updateTimeRaw) {
        playInfoResult.put("deviceUpdateDataTimeStr", updateTimeRaw);
    }

    /**
     * Fetches one device's profile through a callback in mode 3 with the device id, waiting at
     * most PROFILE_TIMEOUT_MS. The returned map holds up to two entries: playInfoStr from the
     * playInfo entry of the first service, and deviceUpdateDataTimeStr from the device profile.
     * Timeout or failure gives an immutable empty map, and a missing entry simply leaves its key
     * out.
     */
    private Map<String, Object> getLoopTvPlayInfo(String deviceId) {
        // profile client
        Logger.debug(TAG, "getLoopTvPlayInfo start");
        ProfileClient profileClient = new ProfileClient(HwRecSysApp.getInstance());
        CompletableFuture completableFuture = new CompletableFuture();
        DeviceProfileCallback deviceProfileCallback =
                new DeviceProfileCallback(
                        profileClient, completableFuture, 3, deviceId);
        profileClient.connect(deviceProfileCallback);
        // Default kept when the future completes with anything other than an Optional.
        Optional<DeviceProfileEx> devicesOptional = Optional.of(new DeviceProfileEx());
        try {
            Object responseObject = completableFuture.get(QueryDpInfos.PROFILE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (responseObject instanceof Optional) {
                devicesOptional = (Optional<DeviceProfileEx>) responseObject;
            }
        } catch (InterruptedException | ExecutionException | TimeoutException exception) {
            Logger.error(TAG, "getLoopTvPlayInfo Exception");
            return Collections.emptyMap();
        }
        Map<String, Object> playInfoResult = new HashMap<>(2);
        // Optional.map turns a null at any step into an empty Optional, so a missing services
        // list, missing characteristics or missing playInfo entry skips the put instead of
        // throwing.
        devicesOptional
        .map(DeviceProfileEx::getServices)
        .map(QueryDpInfos::getFirstService)
        .map(ServiceProfileEx::getCharacters)
        .map(ServiceCharacteristicProfile::getProfile)
        .map(QueryDpInfos::getPlayInfoRaw)
        .ifPresent(
        profileInfoRaw -> {
            QueryDpInfos.putPlayInfoStr(playInfoResult, profileInfoRaw);
        });
        // Read independently of the play info, so the update time can be present even when
        // playInfo is missing.
        devicesOptional.map(DeviceProfileEx::getProfile)
        .map(QueryDpInfos::getDeviceUpdateTime)
        .ifPresent(
            updateTimeRaw -> {
                QueryDpInfos.putDeviceUpdateTimeStr(playInfoResult, updateTimeRaw);
            });
        Logger.debug(TAG, "getLoopTvPlayInfo end");
        return playInfoResult;
    }

    /**
     * 断点续播
     *
     * @param eventId event id
     * @param deviceId device id
     * @param eventCallback callback
     */
    public void reverseContinueFromLocal(
            @NonNull String eventId,
            @NonNull String deviceId,
            @NonNull DecisionflowCallback eventCallback) {
        // Both values are raw objects in the map. getProfileValue turns them into strings and
        // gives "" for anything not String, Integer or Long, including a missing key.
        Map<String, Object> loopTvPlayInfo = getLoopTvPlayInfo(deviceId);
        String playInfoStr = getProfileValue(loopTvPlayInfo, "playInfoStr");
        // 1. json，播放对象(必要信息：包名)
        Gson gson = JsonUtils.getGson();
        boolean canReverseContinue = true;
        String resultData = "";
        if (TextUtils.isEmpty(playInfoStr)) {
            Logger.debug(TAG, "reverseContinueFromLocal playInfoStr is invalid");
            canReverseContinue = false;
        } else {
            List<PlayInfo> playInfoList = parsePlayInfoList(playInfoStr);
            // The null check also covers Gson returning null for a JSON null literal; an empty
            // array also blocks resuming.
            if (playInfoList == null || playInfoList.isEmpty()) {
                canReverseContinue = false;
            } else {
                // Only the first play item is returned, serialized back to JSON.
                resultData = gson.toJson(playInfoList.get(0));
                Logger.debug(TAG, "reverseContinueFromLocal playInfoStr is %s", resultData);
            }
        }
        // 2. 确认时间（当前时间/更新时间要求）
        long lastUpdateTime = CommonUtil.getLong(getProfileValue(loopTvPlayInfo,
                "deviceUpdateDataTimeStr"), INVALID_TIME);
        // Rejects the time when it cannot be parsed, is not 13 digits long, or is older than 40
        // minutes. Example: with the clock at 1,700,002,400,001 ms, an update at 1,700,000,000,000
        // is 2,400,001 ms old and is rejected. A time ahead of the clock gives a negative age and
        // passes.
        if (lastUpdateTime == INVALID_TIME
                || String.valueOf(lastUpdateTime).length() != TIMESTAMP_LENGTH
                || (System.currentTimeMillis() - lastUpdateTime) > CONTINUE_VALID_MS) {
            Logger.debug(TAG, "reverseContinueFromLocal deviceUpdateDataTime is invalid");
            canReverseContinue = false;
        } else {
            Logger.debug(TAG, "reverseContinueFromLocal deviceUpdateDataTime is %s",
                    lastUpdateTime);
        }
        // 3.构建返回结果
        Map<String, Object> result = new HashMap<>(3);
        result.put("sessionId", eventId);
        // resultData carries the first play item whenever one was parsed, even when the time check
        // failed and resultCode is -1.
        result.put("resultData", resultData);
        if (canReverseContinue) {
            Logger.debug(TAG, "reverseContinueFromLocal start to execute");
            result.put("resultCode", 0);
        } else {
            Logger.debug(TAG, "reverseContinueFromLocal fail to execute");
            result.put("resultCode", -1);
        }
        // Posted on the calling thread after the blocking profile fetch, with resultCode 0 only
        // when both the play info and the time checks passed.
        eventCallback.hasPosted(result);
    }
}
