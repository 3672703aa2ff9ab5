/*
 * Plain mutable holder for a settings record: a settings type, an operation type and a start time,
 * each with a getter and setter, plus a toString for logging.
 */
package com.huawei.recsys.data.entry.settings;

public class HwSetting {
    private int settingsType;

    private int operateType;

    private long startTime;

    public int getOperateType() {
        return operateType;
    }

    public int getSettingsType() {
        return settingsType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public void setSettingsType(int settingsType) {
        this.settingsType = settingsType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Prints startTime first, even though it is declared last, so a new instance prints
        // HwSetting{startTime=0, settingsType=0, operateType=0}.
        return "HwSetting{"
            + "startTime=" + startTime
            + ", settingsType=" + settingsType
            + ", operateType=" + operateType
            + '}';
    }
}
