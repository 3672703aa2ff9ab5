package com.huawei.contentsensor;

/**
 * 监听者，应用如果需要监听内容感知相应事件，需要实现此接口，并在订阅接口里注册
 */
public interface CsListener {
    /**
     * 监听的数据变化时的回调
     *
     * @param dataType 数据类型
     * @param data 数据内容
     */
    void onChange(String dataType, String data);
}
