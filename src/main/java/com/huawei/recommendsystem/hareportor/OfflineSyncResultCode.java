/*
 * Result codes for offline data sync reports: 0 for success and -1 for failure, read through
 * getCode.
 */
package com.huawei.recommendsystem.hareportor;

/**
 * 离线数据同步结果码
 *
 */
public enum OfflineSyncResultCode {
    /**
     * 成功
     */
    SUCCESS(0),

    /**
     * 失败
     */
    FAIL(-1);

    private final int code;

    OfflineSyncResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
