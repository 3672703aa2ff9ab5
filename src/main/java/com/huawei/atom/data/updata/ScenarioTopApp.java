/*
 * Plain data holder for a scenario top-app result: a confidence, a time window and a list of Value
 * entries. Each Value pairs a scenario data id with a list of Apps, and each Apps carries an app
 * type, a count and a package name. The types have only no-arg constructors, getters and setters,
 * so an instance is filled field by field and nothing is checked or defaulted beyond Java's own 0,
 * 0.0 and null.
 */
package com.huawei.atom.data.updata;

import java.util.List;

public class ScenarioTopApp {

    private double confidence;

    private int timeWindow;

    /**
     * Stays null until setValue is called, so code that walks the list has to handle null as well
     * as an empty list.
     */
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
     * One app entry inside a Value; count is a plain int that defaults to 0 when never set.
     */
    public static class Apps {
        private String appType;

        private int count;

        private String packageName;

        public Apps() {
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
     * Groups the apps listed under one scenario data id; apps is null until setApps is called.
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
