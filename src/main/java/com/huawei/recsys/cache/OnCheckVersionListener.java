/*
 * Callbacks for a version check: one receives a local notification file path, the other reports
 * failure.
 */
package com.huawei.recsys.cache;

/**
 * 检查版本更新监听
 */
public interface OnCheckVersionListener {
    /**
     * 解压本地通知文件
     */
    void unRarNotificationFiles(String localNotificationFile);

    /**
     * Takes no arguments, so no failure cause reaches the listener.
     */
    void onFail();
}
