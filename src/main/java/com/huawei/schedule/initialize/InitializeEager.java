package com.huawei.schedule.initialize;

/**
 * 饿汉式初始化接口
 *
 */
public interface InitializeEager {

    /**
     * 初始化接口
     */
    void onInitEager();
}
