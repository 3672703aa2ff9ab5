/*
 * Pairs an intent id with a score for reporting.
 */
package com.huawei.atom.data;

import java.util.Locale;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 意图上报对象
 */
@Builder
public class IntentReport {

    @Getter
    @Setter
    private String intentId;

    @Getter
    @Setter
    private double score;

    @Override
    public String toString() {
        // %f prints six decimals, so id "a" with score 0.5 becomes "a_0.500000".
        return String.format(Locale.ENGLISH, "%s_%f", intentId, score);
    }
}
