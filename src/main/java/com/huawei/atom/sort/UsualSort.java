package com.huawei.atom.sort;

import com.huawei.atom.data.Intent;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * UsualSort.
 */
@DecisionflowImportable
public class UsualSort {
    private static final String TAG = "UsualSort";

    private UsualSort() {
    }

    /**
     * a series of intentSets outputs through different rules.
     * here we sort them from the highest priority to the lowest.
     *
     * @param intentsSet intentsSet
     * @param recentIntents recentIntents
     * @param upIntent upIntent
     * @return LinkedHashSet
     */
    @DecisionflowImportable
    public static LinkedHashSet<Intent> sortByReference(LinkedHashSet<Intent> intentsSet,
                                                        LinkedHashSet<Intent> recentIntents, List<Intent> upIntent) {
        LinkedHashSet<Intent> candidates = new LinkedHashSet<>(0);
        candidates.addAll(intentsSet);
        candidates.addAll(recentIntents);
        candidates.addAll(upIntent);
        Logger.debug(TAG, "after sortByReference, devices = %s.", candidates);
        return candidates;
    }
}
