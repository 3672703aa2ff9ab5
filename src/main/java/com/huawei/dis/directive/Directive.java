/*
 * Directive kinds and their integer values. valueOf(int) overloads the enum's own valueOf(String)
 * and scans values(), so any unlisted number, for example 5, becomes UNKNOWN instead of failing.
 */
package com.huawei.dis.directive;

public enum Directive {
    /**
     * 设备信息查询指令
     */
    GET_DEVICE_INFO(0),

    /**
     * NearField DeepLink 执行指令
     */
    EXECUTE_DEEP_LINK(1),

    /**
     * NearField messenger 指令
     */
    EXECUTE_MESSENGER(2),

    PASS_CMD_MESSENGER(3),

    GET_DEVICE_INFO_BACK(998),
    UNKNOWN(999);

    private int value;

    Directive(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Directive valueOf(int value) {
        for (Directive directive : values()) {
            if (directive.value == value) {
                return directive;
            }
        }
        return UNKNOWN;
    }
}
