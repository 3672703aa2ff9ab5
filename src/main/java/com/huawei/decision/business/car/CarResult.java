/*
 * Mutable per-card display result stored as JSON inside the ResultData fact. CarDataAnalysis
 * creates one for each card with status NotDisplay and reads ruleStatus, where Disappear hides a
 * card. modifyResult copies every field except id from a caller's instance.
 */
package com.huawei.decision.business.car;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.io.Serializable;

@DecisionflowImportable
public class CarResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Same default status CarDataAnalysis uses, so a result created with the no-argument
     * constructor also starts hidden.
     */
    private static final String DEFAULT_STATUS = "NotDisplay";
    private int id;
    private String ruleStatus = DEFAULT_STATUS;
    private long restDriveTime;
    private int redGreenLight;
    private float restDistance;
    /**
     * A new result counts as valid until a caller sets it otherwise.
     */
    private boolean isValid = true;

    @DecisionflowImportable
    public CarResult() {
    }

    /**
     * id identifies the card across the source lists and the result list, so it must match the
     * source card's id.
     */
    public CarResult(int id, String ruleStatus) {
        this.id = id;
        this.ruleStatus = ruleStatus;
    }

    public int getId() {
        return id;
    }

    public int getRedGreenLight() {
        return redGreenLight;
    }

    public float getRestDistance() {
        return restDistance;
    }

    public long getRestDriveTime() {
        return restDriveTime;
    }

    public String getRuleStatus() {
        return ruleStatus;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRedGreenLight(int redGreenLight) {
        this.redGreenLight = redGreenLight;
    }

    public void setRestDistance(float restDistance) {
        this.restDistance = restDistance;
    }

    public void setRestDriveTime(long restDriveTime) {
        this.restDriveTime = restDriveTime;
    }

    @DecisionflowImportable
    public void setRuleStatus(String ruleStatus) {
        this.ruleStatus = ruleStatus;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    @Override
    public String toString() {
        return "CarResult{id=" + id +
                ", ruleStatus='" + ruleStatus +
                ", restDriveTime=" + restDriveTime +
                ", redGreenLight=" + redGreenLight +
                ", restDistance=" + restDistance +
                ", isValid=" + isValid + "}";
    }
}
