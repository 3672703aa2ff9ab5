/*
 * Lists the numeric form ids EmcomReporter writes as formId. Each START/END pair differs only in
 * the last digit, 0 versus 1, and the reporter picks START when startTime is non-zero.
 */
package com.huawei.atom.bdreporter;

public enum FormID {
    CONTROL_CENTER_SUBSCRIBES_DS(21400100),
    DS_GET_DEVICE_INFO_FROM_DP_START(21400200),
    DS_GET_DEVICE_INFO_FROM_DP_END(21400201),
    DS_SUBSCRIBES_DP_DEVICES_CHANGE_START(21400300),
    DS_SUBSCRIBES_DP_DEVICES_CHANGE_END(21400301),
    DP_NOTIFY_DS_DEVICES_LIST_CHANGE_SUCCESS(21400400),
    DP_NOTIFY_DS_DEVICES_LIST_EMPTY(21400401),
    DP_NOTIFY_DS_DEVICES_LIST_CHANGE_FAIL(21400402),
    DP_NOTIFY_DS_DEVICES_INFO_CHANGE_SUCCESS(21400410),
    DP_NOTIFY_DS_DEVICES_INFO_EMPTY(21400411),
    DP_NOTIFY_DS_DEVICES_INFO_CHANGE_FAIL(21400412),
    DS_FILTERS_AND_SORTS_DEVICES_START(21400500),
    DS_FILTERS_AND_SORTS_DEVICES_END(21400501),
    DS_NOTIFY_CONTROL_CENTER(21400600),
    ;

    private int value;

    FormID(int value) {
        this.value = value;
    }

    /**
     * Returns the id sent in the report, not the ordinal.
     */
    public int getValue() {
        return this.value;
    }
}
