package com.huawei.hosp.data;

import com.huawei.common.util.CommonUtil;

/**
 * User action on a device
 *
 */
public class UserAction {
    private String deviceId;
    /**
     * Fields default to 0 and null until set.
     */
    private int count;
    /**
     * Expected to be compared against HospConstant.EXPIRE_DURATION_MILLIS when old actions are
     * pruned.
     */
    private long updateTime;

    /**
     * _count
     *
     * @return _count
     */
    public int getCount() {
        return count;
    }

    /**
     * _device_id
     *
     * @return _deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * _update_time
     *
     * @return _updateTime
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * set _count
     *
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * set _deviceId
     *
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * set _updateTime
     *
     * @param updateTime
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "UserAction{"
                + "deviceId= " + CommonUtil.anonymous(deviceId)
                + ", count= " + count
                + ", updateTime=" + updateTime
                + "}";
    }
}
