/*
 * Callback that AppCache.notifyOnTipsEventChanged calls for each Tips broadcast that TipsReceiver
 * accepts.
 */
package com.huawei.recsys.cache;

import android.content.Intent;

/**
 * Tips事件接收监听
 */
public interface OnTipsEventChangeListener {
    /**
     * Receives the original broadcast intent unchanged.
     */
    void onTipsEventReceive(Intent actionEvent);
}
