/*
 * Shared helpers that build DeviceList.VideoPlayStatus entries, either from a video package name
 * and status or from a raw map of play fields. They also provide a substring check and a
 * case-insensitive check on a list of names. New entries are appended to the caller's list. Input
 * without a package name, or a null list, adds nothing.
 */
package com.huawei.dis.nearfield;

import androidx.annotation.NonNull;

import com.huawei.common.util.CommonUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class QueryCommon {
    private static boolean isSameIgnoreCase(String name, String appName) {
        return appName.equalsIgnoreCase(name);
    }

    /**
     * String.valueOf turns a missing key into the text "null", which is passed to
     * CommonUtil.getInteger together with the default.
     */
    private int getIntValue(@NonNull Map<String, Object> map, @NonNull String key, int defaultValue) {
        return CommonUtil.getInteger(String.valueOf(map.get(key)), defaultValue);
    }

    /**
     * 将合并得到的视频播放状态加入指定的列表
     *
     * @param videoPkgName 视频应用包名
     * @param status 视频播放状态
     * @param videoStatusList 存储视频播放状态的列表
     */
    public void addVideoPlayStatus(
            String videoPkgName, String status, List<DeviceList.VideoPlayStatus> videoStatusList) {
        if (AssertEmptyUtil.isEmpty2(videoPkgName) || videoStatusList == null) {
            return;
        }
        DeviceList.VideoPlayStatus videoPlayStatus = new DeviceList.VideoPlayStatus();
        videoPlayStatus.setVideoPlayPkgName(videoPkgName);
        // A null status is stored as an empty string.
        status = Optional.ofNullable(status).orElse("");
        videoPlayStatus.setStatus(status);
        videoStatusList.add(videoPlayStatus);
    }

    /**
     * 解析视频服务得到的视频播放状态并加入指定列表
     *
     * @param videoPlayStatus 视频服务获得的视频播放状态
     * @param videoStatusList 存储视频播放状态的列表
     */
    public void parseVideoPlayStatus(
            Map<String, Object> videoPlayStatus, List<DeviceList.VideoPlayStatus> videoStatusList) {
        if (videoPlayStatus == null
                || AssertEmptyUtil.isEmpty2(videoPlayStatus.get("packageName"))
                || videoStatusList == null) {
            return;
        }
        DeviceList.VideoPlayStatus videoPlayStatusSingle = new DeviceList.VideoPlayStatus();
        videoPlayStatusSingle.setVideoPlayPkgName(
                String.valueOf(videoPlayStatus.get("packageName")));
        // The text fields use String.valueOf, so a missing vodid, vodName or titlePicture key is
        // stored as the text "null", not as null.
        videoPlayStatusSingle.setVodId(String.valueOf(videoPlayStatus.get("vodid")));
        videoPlayStatusSingle.setVodName(String.valueOf(videoPlayStatus.get("vodName")));
        videoPlayStatusSingle.setVolumeIndex(
                getIntValue(videoPlayStatus, "volumeIndex", 0));
        videoPlayStatusSingle.setTitlePicture(
                String.valueOf(videoPlayStatus.get("titlePicture")));
        videoPlayStatusSingle.setTotalTime(
                getIntValue(videoPlayStatus, "totalTime", 0));
        videoPlayStatusSingle.setPlayTime(
                getIntValue(videoPlayStatus, "playTime", 0));
        videoPlayStatusSingle.setPlayState(
                getIntValue(videoPlayStatus, "playState", 0));
        // times and timestamp go through the same text conversion, parsed as float and long with 0
        // defaults.
        videoPlayStatusSingle.setTimes(
                CommonUtil.getFloat(
                        String.valueOf(videoPlayStatus.get("times")), 0.0f));
        videoPlayStatusSingle.setTimestamp(
                CommonUtil.getLong(
                        String.valueOf(videoPlayStatus.get("timestamp")), 0L));
        videoStatusList.add(videoPlayStatusSingle);
    }

    /**
     * 判断信息是否包含指定字符串
     *
     * @param info 待检测的字符串
     * @param substring 指定字符串
     * @return true-包含，false-不包含
     */
    public boolean containsText(String info, String substring) {
        // Returns false for empty info according to AssertEmptyUtil.isEmpty2; a null substring
        // makes String.contains throw.
        return !AssertEmptyUtil.isEmpty2(info) && info.contains(substring);
    }

    /**
     * 判断应用包名列表是否包含指定应用包名的信息
     *
     * @param appNames 应用包名列表
     * @param appName 指定应用包名
     * @return true-包含，false-不包含
     */
    public boolean containsIgnoreCase(List<String> appNames, @NonNull String appName) {
        if (AssertEmptyUtil.isEmpty2(appNames)) {
            return false;
        }
        List<String> result =
                appNames.stream()
                        .filter(name -> isSameIgnoreCase(name, appName))
                        .collect(Collectors.toList());
        // True when at least one name matches ignoring case; a null entry never matches, since
        // equalsIgnoreCase returns false for null.
        return result.size() != 0;
    }
}
