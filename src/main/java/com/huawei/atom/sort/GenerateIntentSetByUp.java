/*
 * Returns, as an ordered set, the intents of the most used service packages, as ranked by a
 * usage-frequency helper that takes a count and a time weight.
 */
package com.huawei.atom.sort;

import com.huawei.atom.data.Intent;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.atom.utils.SearchIntentUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * GenerateIntentSetByUp.
 */
@DecisionflowImportable
public class GenerateIntentSetByUp {
    private static final String TAG = "GenerateIntentSetByUp";

    private GenerateIntentSetByUp() {
    }

    /**
     * Get the intent of usual used applications.
     *
     * @param topNum topNum
     * @param upHotCardTimeWeight upHotCardTimeWeight
     * @return Usage Frequency Top Service Intent
     */
    @DecisionflowImportable
    public static Set<Intent> getUsageFrequencyTopServiceToIntent(int topNum, double upHotCardTimeWeight) {
        // A zero or negative count returns an immutable empty set without calling either helper.
        if (topNum <= 0) {
            Logger.warn(TAG, "num should not be less than zero");
            return Collections.emptySet();
        }
        List<String> packageList = SearchIntentUtils.getUsageFrequencyTopService(topNum, upHotCardTimeWeight);
        Logger.info(TAG, "get up app: %s", Collections.singleton(packageList).toString());
        // The LinkedHashSet keeps the database helper's order and drops repeated intents after
        // their first occurrence.
        return new LinkedHashSet<>(SearchIntentDatabaseHelper.getIntentByServicePackageUsual(packageList));
    }
}
