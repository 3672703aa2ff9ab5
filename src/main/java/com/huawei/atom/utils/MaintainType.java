/*
 * Enumerates maintenance event record types, each paired with a fixed numeric string returned by
 * getValue for use as the record's type value.
 */
package com.huawei.atom.utils;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 维测事件记录中type字段
 *
 */
@DecisionflowImportable
public enum MaintainType {
    /**
     * 针对特定点的维测
     */
    SPECIFIC_POINT("1"),

    /**
     * 刷新公共围栏失败
     */
    REFRESH_FENCE_FAILED("2"),

    /**
     * 重新绑定ca事件失败
     */
    REBIND_CA_FAILED("3");

    private String value;

    MaintainType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
