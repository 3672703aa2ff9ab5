/*
 * Pairs each device category constant with its string value; DEFAULT maps to "".
 */
package com.huawei.decision.intention.data;

/**
 * deviceType
 *
 */
public enum DeviceCategoryValue {
    ONE("ONE"),
    TWO("TWO"),
    DEFAULT("");

    private String categoryValue;

    DeviceCategoryValue(String categoryValue) {
        this.categoryValue = categoryValue;
    }

    public String getCategoryValue() {
        return categoryValue;
    }
}
