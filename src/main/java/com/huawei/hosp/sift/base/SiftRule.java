package com.huawei.hosp.sift.base;

import com.huawei.hosp.device.DeviceAbility;

/**
 * 信息过滤规则接口
 */
public interface SiftRule {
    /**
     * 进行过滤
     *
     * @param devAbility ability 过滤的设备能力
     * @return 是否通过过滤
     */
    boolean sift(DeviceAbility devAbility);

    /**
     * 获取过滤检测点
     *
     * @return 检测点code
     */
    int getFilterCode();
}
