package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

/**
 * 定义具有timestamp getter的类需要实现的接口
 */
public interface ITimeBasedItem {
    /**
     * 获取时间戳
     *
     * @return 时间戳
     */
    long getTime();
}
