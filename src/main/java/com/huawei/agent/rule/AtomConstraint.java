package com.huawei.agent.rule;

import com.huawei.profile.data.DeviceInfo;

/**
 * 原子约束接口定义
 *
 */
public interface AtomConstraint {
    /**
     * 原子约束类，用于描述设备匹配相关规则
     *
     * @param deviceInfo 设备信息
     * @return 是否满足约束
     */
    boolean matches(DeviceInfo deviceInfo);
}
