package com.huawei.atom.bdreporter;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * event id
 */
@DecisionflowImportable
public enum EventID {
    /**
     * recommendation event id.
     */
    @DecisionflowImportable
    DATA_RECOMMENDED(991639101),

    /**
     * user operation event id.
     */
    @DecisionflowImportable
    DATA_USER_OPERATION(991639102),

    /**
     * external interface id.
     */
    DATA_EXTERNAL_INTERFACE(991639107),

    /**
     * scene info interface id.
     */
    DATA_SCENE_INTERFACE(991639108),

    /**
     * exception info id.
     */
    EXCEPTION_INFO_INTERFACE(991639109);

    /**
     * Numeric event id passed to the HiView report; each constant has a distinct value.
     */
    private int value;

    @DecisionflowImportable
    EventID(final int value) {
        this.value = value;
    }

    @DecisionflowImportable
    public int getValue() {
        return value;
    }

    /**
     * Package-private mutator; changing a value affects every later report using this constant.
     */
    void setValue(final int value) {
        this.value = value;
    }
}
