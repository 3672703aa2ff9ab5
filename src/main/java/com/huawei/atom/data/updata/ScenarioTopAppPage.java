/*
 * Holds the same shape of result as ScenarioTopApp, with a confidence, a time window and Value
 * entries of apps under a scenario data id, but each app also records an activity name. The nested
 * Apps and Value are separate types from ScenarioTopApp's, so a list built for one class cannot be
 * set on the other. Objects are filled through setters only, and unset fields stay null or 0.
 */
package com.huawei.atom.data.updata;

import java.util.List;

public class ScenarioTopAppPage {

    private double confidence;

    private int timeWindow;

    private List<Value> value;

    public double getConfidence() {
        return confidence;
    }

    public int getTimeWindow() {
        return timeWindow;
    }

    public List<Value> getValue() {
        return value;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public void setTimeWindow(int timeWindow) {
        this.timeWindow = timeWindow;
    }

    public void setValue(List<Value> value) {
        this.value = value;
    }

    /**
     * Per-app entry; unlike ScenarioTopApp.Apps it has activityName, which stays null when only
     * the package is known.
     */
    public static class Apps {
        private String appType;

        private int count;

        private String packageName;

        private String activityName;

        public Apps() {
        }

        public String getActivityName() {
            return activityName;
        }

        public String getAppType() {
            return appType;
        }

        public int getCount() {
            return count;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

    }

    /**
     * Its apps list holds this class's Apps, so entries here can carry an activity name.
     */
    public static class Value {
        private List<Apps> apps;
        private String scenarioDataId;

        public Value() {
        }

        public List<Apps> getApps() {
            return apps;
        }

        public String getScenarioDataId() {
            return scenarioDataId;
        }

        public void setApps(List<Apps> apps) {
            this.apps = apps;
        }

        public void setScenarioDataId(String scenarioDataId) {
            this.scenarioDataId = scenarioDataId;
        }

    }

}
