/*
 * Data holder for one video playback record, read from or written to JSON by Gson through the
 * @SerializedName keys. Each private field has a plain getter and setter, and nothing is checked
 * or derived. Fields left out of the JSON keep the Java defaults: null for strings, 0 for numbers.
 */
package com.huawei.dis.nearfield;

import com.google.gson.annotations.SerializedName;

public class PlayInfo {
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("playState")
    private int playState;
    @SerializedName("playTime")
    private int playTime;
    /**
     * A float, unlike the integer time fields, so fractional values survive the JSON mapping.
     */
    @SerializedName("times")
    private float times;
    /**
     * A long, unlike the int fields, so values beyond the int range still map.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("titlePicture")
    private String titlePicture;
    @SerializedName("totalTime")
    private int totalTime;
    @SerializedName("vodName")
    private String vodName;
    /**
     * The JSON key is lowercase vodid while the field is vodId; renaming the field is harmless,
     * but changing the annotation breaks the mapping.
     */
    @SerializedName("vodid")
    private String vodId;
    @SerializedName("volumeId")
    private String volumeId;
    @SerializedName("volumeIndex")
    private int volumeIndex;

    public String getPackageName() {
        return packageName;
    }

    public int getPlayState() {
        return playState;
    }

    public int getPlayTime() {
        return playTime;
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

    public String getVodName() {
        return vodName;
    }

    public String getVodId() {
        return vodId;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public int getVolumeIndex() {
        return volumeIndex;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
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

    public void setVodName(String vodName) {
        this.vodName = vodName;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public void setVolumeIndex(int volumeIndex) {
        this.volumeIndex = volumeIndex;
    }
}
