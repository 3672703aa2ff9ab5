/*
 * String IDs that BroadCastManager uses as keys for its controller table.
 */
package com.huawei.recsys.broadcast;

/**
 * 定义广播Controller的唯一ID
 *
 */
public interface BroadCastControllers {
    String OBSERVEREYECOMFORTMODE = "OBSERVEREYECOMFORTMODE";
    String TIPSERECEVIER = "TIPSERECEVIER";
}
