/*
 * Stand-in for the awareness service library (com.huawei.hiai.awareness.service). The device's
 * awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A fence: its type, status, action and second action, with optional time window, threshold and
 * excluded apps.
 */
public class AwarenessFence implements Parcelable {
    public static final Creator<AwarenessFence> CREATOR = new Creator<AwarenessFence>() {
        @Override
        public AwarenessFence createFromParcel(Parcel source) {
            AwarenessFence fence = new AwarenessFence(source.readInt(), source.readInt(), source.readInt(),
                source.readString());
            fence.readRest(source);
            return fence;
        }

        @Override
        public AwarenessFence[] newArray(int size) {
            return new AwarenessFence[size];
        }
    };

    private final int type;
    private final int status;
    private final int action;
    private final String secondAction;
    private long condition;
    private String startTime;
    private String endTime;
    private List<String> excludeAppList = new ArrayList<>();

    public AwarenessFence(int type, int status, int action, String secondAction) {
        this.type = type;
        this.status = status;
        this.action = action;
        this.secondAction = secondAction;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getAction() {
        return action;
    }

    public String getSecondAction() {
        return secondAction;
    }

    public long getCondition() {
        return condition;
    }

    public void setCondition(long condition) {
        this.condition = condition;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<String> getExcludeAppList() {
        return excludeAppList;
    }

    public void setExcludeAppList(List<String> excludeAppList) {
        this.excludeAppList = excludeAppList == null ? new ArrayList<>() : new ArrayList<>(excludeAppList);
    }

    /**
     * The key the service files this fence under.
     */
    public String getRegisterTopKey() {
        return type + "_" + status + "_" + action + "_" + secondAction;
    }

    void readRest(Parcel source) {
        condition = source.readLong();
        startTime = source.readString();
        endTime = source.readString();
        excludeAppList = source.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(action);
        dest.writeString(secondAction);
        dest.writeLong(condition);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeStringList(excludeAppList);
    }
}
