/*
 * Carries two integer switches as a Payload, one for intent modeling and one for the logger
 * service. verifyConfig accepts the payload only when each switch is exactly 0 or 1.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.common.data.Payload;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import jakarta.validation.constraints.NotNull;

/**
 * 意图模型启停参数
 */
@DecisionflowImportable
public class EnableIntentModelPayload implements Payload {

    @NotNull
    private int intentModelingStatus;

    @NotNull
    private int loggerServiceStatus;

    public int getIntentModelingStatus() {
        return intentModelingStatus;
    }

    public int getLoggerServiceStatus() {
        return loggerServiceStatus;
    }

    public void setIntentModelingStatus(int intentModelingStatus) {
        this.intentModelingStatus = intentModelingStatus;
    }

    public void setLoggerServiceStatus(int loggerServiceStatus) {
        this.loggerServiceStatus = loggerServiceStatus;
    }

    @Override
    public boolean verifyConfig() {
        // Both fields are primitive ints, so a field that was never set reads 0 and passes. For
        // example, an intentModelingStatus of 2 returns false at once, before loggerServiceStatus
        // is looked at.
        if (intentModelingStatus != 0 && intentModelingStatus != 1) {
            return false;
        }
        if (loggerServiceStatus != 0 && loggerServiceStatus != 1) {
            return false;
        }

        return true;
    }

}
