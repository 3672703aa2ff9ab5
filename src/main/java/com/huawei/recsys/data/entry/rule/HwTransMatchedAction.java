package com.huawei.recsys.data.entry.rule;

/**
 * An action of a matched rule, read from JSON.
 */
public class HwTransMatchedAction {
}
