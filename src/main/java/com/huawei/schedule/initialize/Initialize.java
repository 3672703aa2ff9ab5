package com.huawei.schedule.initialize;

/**
 * 初始化接口
 *
 */
public interface Initialize {
    /**
     * 初始化接口
     */
    void onInit();

    /**
     * 在temp触发的时候进行初始化
     */
    void onInitInTempTaskProcess();

    /**
     * 逆初始化接口
     */
    void unInit();
}
