/*
 * Builds the list of SortIntentResult entries that the decision flow returns for a set of intents.
 * Each output entry copies id, name and type from an Intent, in the set's insertion order, and
 * gets the fixed weight RULE_WEIGHT. returnIntentDataFormat adds scenes looked up by intent id
 * from an earlier node result. It falls back to intentDataFormat, which leaves scenes unset, when
 * that result is null or holds a null entry. Null intents are skipped on both paths.
 */
package com.huawei.atom.utils;

import com.huawei.atom.data.Intent;
import com.huawei.atom.data.Scene;
import com.huawei.atom.data.resultdata.SortIntentResult;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 意图处理结果处理
 *
 */
@DecisionflowImportable
public class FormatIntentResultUtils {
    private static final String TAG = "SearchIntentUtils";
    private static final int INIT_MAP_SIZE = 0;
    private static final int INIT_LIST_SIZE = 0;
    private static final int RULE_WEIGHT = 1; // 意图权重

    private FormatIntentResultUtils() {
    }

    /**
     * 当意图结果返回空的时候处理方法，填充默认意图权重1
     *
     * @param intentsSet 意图信息
     * @return List&lt;SortIntentResult&gt;
     */
    private static List<SortIntentResult> intentDataFormat(LinkedHashSet<Intent> intentsSet) {
        List<SortIntentResult> sortIntentResult = new ArrayList<>(INIT_LIST_SIZE);
        for (Intent intent : intentsSet) {
            if (intent == null) {
                Logger.warn(TAG, "intentDataFormat: intent is null");
                continue;
            }
            sortIntentResult.add(SortIntentResult.builder()
                    .intentId(intent.getIntentId())
                    .intentName(intent.getIntentName())
                    .intentType(intent.getIntentType())
                    .weight(RULE_WEIGHT)
                    .build());
        }
        return sortIntentResult;
    }

    /**
     * 返回无权重的处理方法，出现异常时，返回原先录入数据
     *
     * @param intentsSet   意图信息
     * @param intentResult 节点结果
     * @return List&lt;SortIntentResult&gt;
     */
    @DecisionflowImportable
    public static List<SortIntentResult> returnIntentDataFormat(LinkedHashSet<Intent> intentsSet, List<SortIntentResult> intentResult) {
        // A null intent set returns an immutable empty list, so callers must not add to it.
        if (intentsSet == null) {
            Logger.warn(TAG, "input intents is null");
            return Collections.emptyList();
        }
        if (intentResult == null) {
            Logger.warn(TAG, "returnIntentDataFormat: intentResult is null");
            return intentDataFormat(intentsSet);
        }
        // Keyed by intent id; if the node result repeats an id, the later entry's scenes win.
        // Weights and names from the node result are not carried over.
        Map<String, List<Scene>> sortIntentResultMap = new HashMap<>(INIT_MAP_SIZE);
        for (SortIntentResult sortIntentResult : intentResult) {
            if (sortIntentResult == null) {
                Logger.warn(TAG, "returnIntentDataFormat: intentResult is null");
                return intentDataFormat(intentsSet);
            }
            sortIntentResultMap.put(sortIntentResult.getIntentId(), sortIntentResult.getScenes());
        }
        List<SortIntentResult> sortIntentResult = new ArrayList<>(INIT_LIST_SIZE);
        // Output order and membership come from intentsSet, not from intentResult, and an intent
        // with no matching result gets null scenes. For example, intents A and B with a result
        // holding only B's scenes yield A without scenes, then B with them.
        for (Intent intent : intentsSet) {
            if (intent == null) {
                Logger.warn(TAG, "returnIntentDataFormat: intent is null");
                continue;
            }
            sortIntentResult.add(SortIntentResult.builder()
                    .intentId(intent.getIntentId())
                    .intentName(intent.getIntentName())
                    .intentType(intent.getIntentType())
                    .weight(RULE_WEIGHT)
                    .scenes(sortIntentResultMap.get(intent.getIntentId()))
                    .build());
        }
        return sortIntentResult;
    }
}
