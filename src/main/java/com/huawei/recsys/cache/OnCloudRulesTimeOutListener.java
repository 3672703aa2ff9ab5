package com.huawei.recsys.cache;

/**
 * 云端规则超时监听
 */
public interface OnCloudRulesTimeOutListener {

    /**
     * 云端规则时间超时
     */
    void cloudRulesTimeOut();
}
