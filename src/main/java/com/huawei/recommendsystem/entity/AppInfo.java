package com.huawei.recommendsystem.entity;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Generic application metadata information
 */
@Getter
@Setter
@Builder
public class AppInfo {

    /**
     * Application package name
     */
    @Builder.Default
    private String packageName = "";

    /**
     * Application service ID
     */
    @Builder.Default
    private String serviceId = "";

    /**
     * Application uid
     */
    @Builder.Default
    private int uid = -1;

    @Builder.Default
    private String key = "";

    @Builder.Default
    private String appName = "";
}
