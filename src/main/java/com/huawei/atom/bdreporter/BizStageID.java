/*
 * Numbers the stages of the device-list flow for business reports, from the control center
 * subscribing to the final notification back to it; getValue returns the stage digit 1–6.
 */
package com.huawei.atom.bdreporter;

/**
 * Report business stage ids. Each stage's value is the stage digit of its FormID values, for
 * example DS_GET_DEVICE_INFO_FROM_DP is stage 2 of forms 214002xx.
 */
public enum BizStageID {
    CONTROL_CENTER_SUBSCRIBES_DS(1),
    DS_GET_DEVICE_INFO_FROM_DP(2),
    DS_SUBSCRIBES_DP_DEVICES_CHANGE(3),
    DP_NOTIFY_DS_DEVICES_CHANGE(4),
    DS_FILTERS_AND_SORTS_DEVICES(5),
    DS_NOTIFY_CONTROL_CENTER(6),
    ;

    private int value;

    BizStageID(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
