/*
 * Wraps training labels either as one int per sample or as a double vector per sample, and records
 * which form the constructor received in type as INT_ARRAY or DOUBLE_VECTOR. Only the matching
 * getter has data.
 */
package com.huawei.forecast.common.core;

public class Labels {
    private static final String TYPE_DOUBLE_VECTOR = "DOUBLE_VECTOR";
    private static final String TYPE_INT_ARRAY = "INT_ARRAY";

    private String type;
    private double[][] doubleLabels;// for multi-label
    private int[] intLabels;// for single label

    public Labels(int[] labels) {
        if (labels != null) {
            // Copied so that later changes to the caller's array do not alter the stored labels.
            intLabels = labels.clone();
        } else {
            intLabels = null;
        }
        setType(TYPE_INT_ARRAY);
    }

    public Labels(double[][] values) {
        if (values != null) {
            doubleLabels = values.clone();
        } else {
            doubleLabels = null;
        }

        setType(TYPE_DOUBLE_VECTOR);
    }

    private void setType(String type) {
        this.type = type;
    }

    public double[][] getDoubleLabels() {
        return doubleLabels.clone();
    }

    public int[] getIntLabels() {
        return intLabels;
    }

    public String getType() {
        return type;
    }
}
