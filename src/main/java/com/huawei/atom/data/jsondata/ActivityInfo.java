/*
 * Holds an activity's name, its package name and whether it is shown in multi-window mode, as a
 * mutable bean with plain getters and setters. The class and all three fields carry
 * @DecisionflowImportable.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class ActivityInfo {
    @DecisionflowImportable
    private String activityName;

    @DecisionflowImportable
    private String packageName;

    @DecisionflowImportable
    private boolean inMultiWindowMode;

    public String getActivityName() {
        return activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInMultiWindowMode() {
        return inMultiWindowMode;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setInMultiWindowMode(boolean inMultiWindowMode) {
        this.inMultiWindowMode = inMultiWindowMode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
