/*
 * Holds a candidate split: its gain, the feature index it tests and a split position. All three
 * are set by the constructor and can be changed through the setters.
 */
package com.huawei.forecast.common.core;

public class SplitInfo {
    private double gain;
    private int featureIndex;
    private int splitPosition;

    public SplitInfo(double gain, int featureIndex, int splitPosition) {
        this.featureIndex = featureIndex;
        this.splitPosition = splitPosition;
        this.gain = gain;
    }

    public double getGain() {
        return gain;
    }

    public int getFeatureIndex() {
        return featureIndex;
    }

    public int getSplitPosition() {
        return splitPosition;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public void setFeatureIndex(int feat) {
        this.featureIndex = feat;
    }

    public void setSplitPosition(int pos) {
        this.splitPosition = pos;
    }
}
