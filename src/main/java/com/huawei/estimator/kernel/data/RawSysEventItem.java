package com.huawei.estimator.kernel.data;

/**
 * 用于表示系统事件的原始数据类
 */
public interface RawSysEventItem extends RawItem {
    /**
     * 获取事件名称
     *
     * @return 事件名称
     */
    String getEventName();
}
