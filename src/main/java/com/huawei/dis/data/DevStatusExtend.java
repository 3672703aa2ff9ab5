/*
 * Collects the extend part of a device status report from service profiles. setExtendInfos sets a
 * fixed version code. It then reads the appInfo profile into app name and version pairs and the
 * videoplayer profile into per-package play states. When serialized with Gson, the two lists
 * appear under the keys appInfo and videoPlayStatus.
 */
package com.huawei.dis.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.dis.nearfield.PlayInfo;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Device status extend class. */
public class DevStatusExtend {
    private static final String TAG = "DevStatusExtend";

    /**
     * Name and version of one app, paired by position from two comma-separated profile strings.
     */
    private static class AppInfo {
        private String appName;

        private String appVersion;

        public String getAppName() {
            return appName;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    /**
     * Play state of one package, held as the text play or notPlay.
     */
    private static class VideoPlayStatus {
        private String status;

        private String videoPlayPkgName;

        public String getStatus() {
            return status;
        }

        public String getVideoPlayPkgName() {
            return videoPlayPkgName;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setVideoPlayPkgName(String videoPlayPkgName) {
            this.videoPlayPkgName = videoPlayPkgName;
        }
    }

    private String disVerCode;

    /**
     * Starts empty, so the list serializes as an empty list when no valid appInfo profile is seen.
     */
    @SerializedName("appInfo")
    private List<AppInfo> appInfos = new ArrayList<>();

    @SerializedName("videoPlayStatus")
    private List<VideoPlayStatus> videoPlayStatuses = new ArrayList<>();

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    public String getDisVerCode() {
        return disVerCode;
    }

    public List<VideoPlayStatus> getVideoPlayStatuses() {
        return videoPlayStatuses;
    }

    /**
     * Returns an empty map when the profile, its characteristics or their map is null, so callers
     * never get null.
     */
    @NonNull
    private Map<String, Object> getProfile(ServiceProfileEx profile) {
        return Optional.ofNullable(profile)
                .map(ServiceProfileEx::getCharacters)
                .map(ServiceCharacteristicProfile::getProfile)
                .orElse(new HashMap<>());
    }

    /**
     * Both values must be strings with equal item counts, or the current list is kept: "a,b" with
     * "1.0,2.0" gives two entries, "a,b" with "1.0" is ignored, and split drops trailing empty
     * items, so "a,b," counts two.
     */
    private void setAppInfos(ServiceProfileEx profile) {
        Map<String, Object> subAttribute = getProfile(profile);
        Object packageNames = subAttribute.get("packageNames");
        Object versions = subAttribute.get("versions");
        if (!(packageNames instanceof String) || !(versions instanceof String)) {
            return;
        }

        String[] splitNames = ((String) packageNames).split(",");
        String[] splitVersions = ((String) versions).split(",");
        int sizeOfApps = splitNames.length;
        if (sizeOfApps != splitVersions.length) {
            return;
        }

        appInfos = new ArrayList<>(sizeOfApps);
        AppInfo appInfoTmp;
        for (int i = 0; i < sizeOfApps; i++) {
            appInfoTmp = new AppInfo();
            appInfoTmp.setAppName(splitNames[i]);
            appInfoTmp.setAppVersion(splitVersions[i]);
            appInfos.add(appInfoTmp);
        }
    }

    /**
     * playInfo must be a JSON array string of PlayInfo objects; when it parses, the list is
     * replaced with one entry per item, and otherwise the earlier list stays.
     */
    private void setVideoPlayStatus(ServiceProfileEx profile) {
        Map<String, Object> subAttribute = getProfile(profile);
        if (!subAttribute.containsKey("playInfo")) {
            Logger.warn(TAG, "There is no playInfo in video service");
            return;
        }

        Object playInfoValue = subAttribute.get("playInfo");
        if (!(playInfoValue instanceof String)) {
            Logger.warn(TAG, "PlayInfo's type is not String");
            return;
        }

        JsonUtils.<List<PlayInfo>>jsonToBean(((String) playInfoValue), new TypeToken<List<PlayInfo>>() {
        }.getType()).ifPresent(list -> {
            videoPlayStatuses = new ArrayList<>(list.size());
            for (PlayInfo playInfo : list) {
                VideoPlayStatus videoPlayStatus = new VideoPlayStatus();
                videoPlayStatus.setVideoPlayPkgName(playInfo.getPackageName());
                videoPlayStatus.setStatus(transferPlayStatus(playInfo.getPlayState()));
                videoPlayStatuses.add(videoPlayStatus);
            }
        });
    }

    /**
     * Play states 0, 1, 3 and 4 map to play; any other value, such as 2, maps to notPlay.
     */
    private String transferPlayStatus(int playInt) {
        switch (playInt) {
            case 0:
            case 1:
            case 3:
            case 4:
                return "play";
            default:
                return "notPlay";
        }
    }

    /**
     * Set extend infos, such as dis version code, app infos and video play status.
     *
     * @param serviceProfiles ServiceProfileEx list.
     */
    public void setExtendInfos(List<ServiceProfileEx> serviceProfiles) {
        // A null list changes no field, so the version code stays null.
        if (serviceProfiles == null) {
            return;
        }
        // The fixed code 101005 is six characters, within the length limit DevStatusReportProxy
        // checks.
        disVerCode = String.valueOf(101005);
        for (ServiceProfileEx profile : serviceProfiles) {
            if (profile == null) {
                continue;
            }
            // Matching is by id, so if several profiles share an id, the last one that parses
            // replaces the earlier lists.
            if ("appInfo".equals(profile.getId())) {
                setAppInfos(profile);
            }
            if ("videoplayer".equals(profile.getId())) {
                setVideoPlayStatus(profile);
            }
        }
    }
}
