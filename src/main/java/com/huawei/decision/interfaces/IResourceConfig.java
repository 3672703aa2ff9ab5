package com.huawei.decision.interfaces;

/**
 * 资源配置接口。
 */
public interface IResourceConfig {
    /**
     * 配置文件的校验。
     *
     * @return 校验结果，成功或者失败
     */
    boolean verifyConfig();

    /**
     * 获取资源更新器。
     *
     * @param provider 资源提供者
     * @return 资源更新器
     */
    IResourceUpdate getResourceUpdater(String provider);
}
