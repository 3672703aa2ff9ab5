package com.huawei.recsys.cache;

/**
 * 云端返回结果超时监听
 */
public interface OnCloudResultTimeOutListener {

    /**
     * 云端返回结果超时
     */
    void cloudResultTimeOut();
}
