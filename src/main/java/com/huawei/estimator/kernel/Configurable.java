package com.huawei.estimator.kernel;

/**
 * 规则配置实例化
 *
 * @param <T> 配置对象类型
 */
public interface Configurable<T> {
    /**
     * 规则配置实例化
     *
     * @param configObj 配置
     */
    void instantiate(T configObj);
}
