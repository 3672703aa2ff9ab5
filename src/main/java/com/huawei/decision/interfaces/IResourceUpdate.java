package com.huawei.decision.interfaces;

/**
 * 资源更新接口。
 */
public interface IResourceUpdate {
    /**
     * 设置资源路径
     * @param path 资源路径
     */
    void setSourcePath(String path);

    /**
     * 资源加载。
     */
    void load();

    /**
     * 获取资源加载状态。
     *
     * @return 状态码
     */
    int getState();

    /**
     * 判断是否已经完成资源加载。
     *
     * @return 已经加载完成/初始化完成
     */
    boolean isReady();

    /**
     * 检查是否支持某一版本。
     * @param version 版本
     * @return 检查结果
     */
    boolean isSupportedVersion(int version);

    /**
     * 检查是否兼容某一版本。
     * @param version 版本
     * @return 检查结果
     */
    boolean isCompatible(int version);

    /**
     * 释放资源。
     */
    void release();
}
