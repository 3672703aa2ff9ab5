/*
 * HiCom connection states keyed by the integer codes that the connection callbacks report.
 */
package com.huawei.dis.communication.hicom;

/**
 * hicom连接状态回调
 */
public enum ConnectState {
    /**
     * 连接成功
     */
    CONNECT_SUCCESS(0),

    /**
     * 连接失败
     */
    CONNECT_FAILED(-1),

    /**
     * 连接断开
     */
    CONNECT_BREAK(-2),

    /**
     * 连接状态未知
     */
    CONNECT_UNKNOWN(999);

    private int value;

    ConnectState(int value) {
        this.value = value;
    }

    /**
     * Unlisted codes, for example 5, map to CONNECT_UNKNOWN rather than throwing.
     */
    static ConnectState valueOf(int value) {
        for (ConnectState connectState : values()) {
            if (value == connectState.value) {
                return connectState;
            }
        }

        return CONNECT_UNKNOWN;
    }
}
