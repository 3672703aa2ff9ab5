package com.huawei.recommendsystem.entity;

/**
 * 服务类型
 */
public enum ServiceType {
    /**
     * 标准应用
     */
    OHOS_APP,

    /**
     * FA
     */
    OHOS_FA
}
