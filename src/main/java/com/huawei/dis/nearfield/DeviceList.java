/*
 * Describes a device list as Gson-mapped classes and offers static helpers that read such arrays
 * from a raw JSON response. Each device entry may carry an extend block with app and
 * video-playback lists. Every helper goes through getObjectListFromJson, which parses the
 * response, takes the array under one top-level key and deserializes it into an array of the given
 * model class. getInfos then collects one non-blank string field per element. isParserable runs
 * three of those parses and reports, through the static isParsing flag, whether any of them threw.
 * That flag is class-wide state shared by every caller.
 */
package com.huawei.dis.nearfield;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class DeviceList {
    /**
     * Top-level "deviceList" array; the static helpers in this class never fill it and instead
     * read other keys of the response directly.
     */
    @SerializedName("deviceList")
    private List<DeviceInfo> deviceList;

    private static final String TAG = "DeviceList";

    /**
     * Shared by all calls: isParserable sets it true at its start, and getObjectListFromJson sets
     * it false whenever a parse throws, from any caller. It therefore ends false if any parse
     * since the last reset failed.
     */
    private static boolean isParsing;

    public DeviceList() {
    }

    public DeviceList(List<DeviceInfo> deviceLists) {
        this.deviceList = deviceLists;
    }

    public List<DeviceInfo> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Extra per-device block read from a device's "extend" key; Gson leaves any absent numeric
     * field at 0 and any absent string or list at null.
     */
    public static class Extend {
        @SerializedName("mediaMaxVolume")
        private int mediaMaxVolume;
        @SerializedName("mediaMinVolume")
        private int mediaMinVolume;
        @SerializedName("mediaVolumePercent")
        private int mediaVolumePercent;
        @SerializedName("audioStatus")
        private int audioStatus;
        @SerializedName("disVerCode")
        private String disVerCode;
        @SerializedName("appInfo")
        private List<AppInfo> appInfo;
        @SerializedName("videoPlayStatus")
        private List<VideoPlayStatus> videoPlayStatus;

        public List<AppInfo> getAppInfo() {
            return appInfo;
        }

        public int getAudioStatus() {
            return audioStatus;
        }

        public String getDisVerCode() {
            return disVerCode;
        }

        public int getMediaMaxVolume() {
            return mediaMaxVolume;
        }

        public int getMediaMinVolume() {
            return mediaMinVolume;
        }

        public int getMediaVolumePercent() {
            return mediaVolumePercent;
        }

        public List<VideoPlayStatus> getVideoPlayStatus() {
            return videoPlayStatus;
        }

        public void setAppInfo(List<AppInfo> appInfo) {
            this.appInfo = appInfo;
        }

        public void setAudioStatus(int audioStatus) {
            this.audioStatus = audioStatus;
        }

        public void setDisVerCode(String disVerCode) {
            this.disVerCode = disVerCode;
        }

        public void setMediaMaxVolume(int mediaMaxVolume) {
            this.mediaMaxVolume = mediaMaxVolume;
        }

        public void setMediaMinVolume(int mediaMinVolume) {
            this.mediaMinVolume = mediaMinVolume;
        }

        public void setMediaVolumePercent(int mediaVolumePercent) {
            this.mediaVolumePercent = mediaVolumePercent;
        }

        public void setVideoPlayStatus(List<VideoPlayStatus> videoPlayStatus) {
            this.videoPlayStatus = videoPlayStatus;
        }
    }

    /**
     * One entry of a "videoPlayStatus" array; getVideoPlayAppNames reads only videoPlayPkgName
     * from it. The vodId field is bound to the lower-case JSON key "vodid".
     */
    public static class VideoPlayStatus {
        @SerializedName("videoName")
        private String videoName;
        @SerializedName("videoPic")
        private String videoPic;
        @SerializedName("status")
        private String status;
        @SerializedName("playTime")
        private int playTime;
        @SerializedName("times")
        private float times;
        @SerializedName("timestamp")
        private long timestamp;
        @SerializedName("playState")
        private int playState;
        @SerializedName("totalTime")
        private int totalTime;
        @SerializedName("volumeIndex")
        private int volumeIndex;
        @SerializedName("vodName")
        private String vodName;
        @SerializedName("vodid")
        private String vodId;
        @SerializedName("titlePicture")
        private String titlePicture;
        @SerializedName("videoPlayPkgName")
        private String videoPlayPkgName;

        public int getPlayState() {
            return playState;
        }

        public int getPlayTime() {
            return playTime;
        }

        public String getStatus() {
            return status;
        }

        public float getTimes() {
            return times;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTitlePicture() {
            return titlePicture;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public String getVideoName() {
            return videoName;
        }

        public String getVideoPic() {
            return videoPic;
        }

        public String getVideoPlayPkgName() {
            return videoPlayPkgName;
        }

        public String getVodName() {
            return vodName;
        }

        public String getVodId() {
            return vodId;
        }

        public int getVolumeIndex() {
            return volumeIndex;
        }

        public void setPlayState(int playState) {
            this.playState = playState;
        }

        public void setPlayTime(int playTime) {
            this.playTime = playTime;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTimes(float times) {
            this.times = times;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTitlePicture(String titlePicture) {
            this.titlePicture = titlePicture;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public void setVideoPic(String videoPic) {
            this.videoPic = videoPic;
        }

        public void setVideoPlayPkgName(String videoPlayPkgName) {
            this.videoPlayPkgName = videoPlayPkgName;
        }

        public void setVodName(String vodName) {
            this.vodName = vodName;
        }

        public void setVodId(String vodId) {
            this.vodId = vodId;
        }

        public void setVolumeIndex(int volumeIndex) {
            this.volumeIndex = volumeIndex;
        }
    }

    /**
     * One entry of an "appInfo" array; packageName is bound to the JSON key "package", and
     * getAppNames reads only appName.
     */
    public static class AppInfo {
        @SerializedName("appName")
        private String appName;
        @SerializedName("appVersion")
        private String appVersion;
        @SerializedName("package")
        private String packageName;
        @SerializedName("version")
        private String version;

        public String getAppName() {
            return appName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getVersion() {
            return version;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    /**
     * One device entry, and also the element type of the "destDeviceTypeList" array, from which
     * getDeviceTypes keeps only devType. isOnline and isValid are held as strings rather than
     * booleans.
     */
    public static class DeviceInfo {
        @SerializedName("deviceName")
        private String deviceName;
        @SerializedName("distanceType")
        private String distanceType;
        @SerializedName("devType")
        private String devType;
        @SerializedName("manu")
        private String manu;
        @SerializedName("model")
        private String model;
        @SerializedName("osType")
        private String osType;
        @SerializedName("osVersion")
        private String osVersion;
        @SerializedName("romVersion")
        private String romVersion;
        @SerializedName("udid")
        private String udid;
        @SerializedName("isOnline")
        private String isOnline;
        @SerializedName("isValid")
        private String isValid;
        @SerializedName("globalFindTime")
        private long globalFindTime;
        @SerializedName("deviceFindTime")
        private long deviceFindTime;
        @SerializedName("deviceUpdateDataTime")
        private long deviceUpdateDataTime;
        @SerializedName("extend")
        private Extend extend;

        public String getDevType() {
            return devType;
        }

        public long getDeviceFindTime() {
            return deviceFindTime;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public long getDeviceUpdateDataTime() {
            return deviceUpdateDataTime;
        }

        public String getDistanceType() {
            return distanceType;
        }

        public Extend getExtend() {
            return extend;
        }

        public long getGlobalFindTime() {
            return globalFindTime;
        }

        public String getIsOnline() {
            return isOnline;
        }

        public String getIsValid() {
            return isValid;
        }

        public String getManu() {
            return manu;
        }

        public String getModel() {
            return model;
        }

        public String getOsType() {
            return osType;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getRomVersion() {
            return romVersion;
        }

        public String getUdid() {
            return udid;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public void setDeviceFindTime(long deviceFindTime) {
            this.deviceFindTime = deviceFindTime;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceUpdateDataTime(long deviceUpdateDataTime) {
            this.deviceUpdateDataTime = deviceUpdateDataTime;
        }

        public void setDistanceType(String distanceType) {
            this.distanceType = distanceType;
        }

        public void setExtend(Extend extend) {
            this.extend = extend;
        }

        public void setGlobalFindTime(long globalFindTime) {
            this.globalFindTime = globalFindTime;
        }

        public void setIsOnline(String isOnline) {
            this.isOnline = isOnline;
        }

        public void setIsValid(String isValid) {
            this.isValid = isValid;
        }

        public void setManu(String manu) {
            this.manu = manu;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setRomVersion(String romVersion) {
            this.romVersion = romVersion;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }
    }

    /**
     * Returns the non-blank appName of each element of the response's top-level "appInfo" array,
     * in array order. An empty or unparseable response, a missing key or a non-array value all
     * give an empty list. For {"appInfo":[{"appName":"A"},{"appName":" "}]} the result is ["A"],
     * since the blank name is dropped.
     */
    public static List<String> getAppNames(String response, @NonNull Gson gson) {
        Optional<AppInfo[]> arrayAppInfo = getObjectListFromJson(response, "appInfo", AppInfo[].class, gson);
        return getInfos(Arrays.asList(arrayAppInfo.orElse(new AppInfo[] {})), AppInfo::getAppName);
    }

    /**
     * Same as getAppNames but over the "destDeviceTypeList" array, keeping each entry's devType.
     */
    public static List<String> getDeviceTypes(String response, @NonNull Gson gson) {
        Optional<DeviceInfo[]> arrayAppInfo = getObjectListFromJson(response, "destDeviceTypeList", DeviceInfo[].class, gson);
        return getInfos(Arrays.asList(arrayAppInfo.orElse(new DeviceInfo[] {})), DeviceInfo::getDevType);
    }

    /**
     * Maps each element through getInfoFunction and keeps the results in input order; an empty
     * input gives a fresh empty list. Null and blank strings are dropped, while duplicates are
     * kept.
     */
    private static <T> List<String> getInfos(List<T> values, Function<T, String> getInfoFunction) {
        if (AssertEmptyUtil.isEmpty2(values)) {
            return new ArrayList<>();
        }
        List<String> infoList = new ArrayList<>();
        values.forEach(value -> {
            // getInfoFunction runs twice per element, once for this test and once for the added
            // value, so it must return the same string both times.
            if (!AssertEmptyUtil.isEmpty2(getInfoFunction.apply(value))) {
                infoList.add(getInfoFunction.apply(value));
            }
        });
        return infoList;
    }


    /**
     * Returns the array found under key, deserialized to clazz. It is empty when the response is
     * null or blank, when parsing throws, or when the key is missing. A missing key makes
     * getAsJsonArray give null, and Gson maps a null element to null. Only the throwing path
     * clears isParsing, so a missing key is not counted as a parse failure.
     */
    private static <T> Optional<T> getObjectListFromJson(String response, String key, Class<T> clazz, @NonNull Gson gson) {
        if (AssertEmptyUtil.isEmpty2(response)) {
            return Optional.empty();
        }
        T deviceLists;
        try {
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            // Starts as an empty array so that a null parsed document deserializes to an empty but
            // present array rather than to null.
            JsonArray info = new JsonArray();
            if (jsonObject != null) {
                info = jsonObject.getAsJsonArray(key);
            }
            // A key whose value is not an array makes getAsJsonArray throw ClassCastException,
            // which this catch treats like a syntax error.
            deviceLists = gson.fromJson(info, clazz);
        } catch (JsonSyntaxException | ClassCastException e) {
            // Records the failure for isParserable; nothing in this method sets the flag back to
            // true.
            isParsing = false;
            Logger.error(TAG, "JsonSyntaxException");
            return Optional.empty();
        }
        return Optional.ofNullable(deviceLists);
    }

    /**
     * Returns the entry for key as a string built by concatenation, so an Integer 5 gives "5". A
     * null map, null key, absent key or null value all give the empty string.
     */
    public static String getValue(Map<String, Object> processResponse, String key) {
        String value = "";
        if (processResponse != null && key != null) {
            Object object = processResponse.get(key);
            if (object != null) {
                value = object + "";
            }
        }
        return value;
    }

    /**
     * Collects videoPlayPkgName from each element of the top-level "videoPlayStatus" array, with
     * the same empty-list cases as getAppNames.
     */
    public static List<String> getVideoPlayAppNames(String response, @NonNull Gson gson) {
        Optional<VideoPlayStatus[]> arrayAppInfo = getObjectListFromJson(response, "videoPlayStatus", VideoPlayStatus[].class, gson);
        return getInfos(Arrays.asList(arrayAppInfo.orElse(new VideoPlayStatus[]{})), VideoPlayStatus::getVideoPlayPkgName);
    }

    /**
     * Reports whether none of the three array parses threw, not whether they found data. "{}"
     * returns true with nothing present, while {"appInfo":"x"} returns false through the
     * ClassCastException path. isDataPresent is only logged.
     */
    public static boolean isParserable(String response, @NonNull Gson gson) {
        // isParsing is cleared by getObjectListFromJson when a syntax error occurs
        isParsing = true;
        // The non-short-circuit | makes every parse run even after an earlier one found data, so a
        // failure under a later key still clears isParsing.
        boolean isDataPresent = getObjectListFromJson(response, "destDeviceTypeList", DeviceInfo[].class, gson).isPresent()
                | getObjectListFromJson(response, "appInfo", AppInfo[].class, gson).isPresent();
        isDataPresent = getObjectListFromJson(response, "videoPlayStatus", VideoPlayStatus[].class, gson).isPresent()
                | isDataPresent;
        Logger.debug(TAG, "Can parse: %b, Parse data is not null: %b", isParsing, isDataPresent);
        return isParsing;
    }
}
