package com.huawei.decision.util;

/**
 * 融合sdk返回的result Code码
 *
*/
public enum FusedSdkResultCode {
    /**
     * 成功
     */
    SUCCESS(1),

    /**
     * 失败
     */
    FAILED(-100);

    /**
     * These are the codes reported to the fused SDK. Success is 1, which differs from the 0 that
     * old payloads use for success.
     */
    private int value;

    FusedSdkResultCode(int value) {
        this.value = value;
    }

    /**
     * 返回value
     *
     * @return result code
     */
    public int getValue() {
        return value;
    }
}
