/*
 * Combines several lists from the context, named by the comma-separated mergeGroups, into one list
 * stored under outputKey. If asKeyCond or overrideCond is empty, the lists are simply
 * concatenated. Otherwise each item is keyed by evaluating asKeyCond with the item exposed as
 * "item". When two items share a key, overrideCond is evaluated with the newcomer as "itemA" and
 * the stored item as "itemB" to decide which one stays. These item, itemA and itemB entries are
 * written into the shared context and remain there after execute.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merge list with condition.
 */
public class MergeWithConditionAction implements Action {
    private static final long serialVersionUID = 1L;
    private static final String mergeTag = "MergeWithConditionAction";
    private static final String separator = ",";
    private static final String itemKey = "item";
    private static final String itemAKey = "itemA";
    private static final String itemBKey = "itemB";

    private String outputKey = "";
    private String mergeGroups = "";
    private String asKeyCond = "";
    private String overrideCond = "";

    /**
     * Deduplicates by the evaluated key. For example, with groups "a,b", a=[x1] and b=[x2], and
     * both keys equal to "k", x1 is stored first and x2 replaces it only if overrideCond is true.
     * Because the result is a HashMap, output order does not follow input order.
     */
    private void mergeByKey(String[] mergeGroupList, Context context) {
        final Map<String, Object> mergeResult = new HashMap<>();

        // Names are trimmed and blanks are skipped, so " a , ,b" reads groups a and b. A named
        // group that is absent or not a List throws.
        for (String mergeGroup : mergeGroupList) {
            mergeGroup = mergeGroup.trim();
            if (TextUtils.isEmpty(mergeGroup)) {
                continue;
            }
            final Object groupObject = context.get(mergeGroup);
            if (!(groupObject instanceof List)) {
                throw new DecisionflowException("groupObject is not List class");
            }
            final List<Object> groupList = (List) groupObject;
            groupList.forEach(item -> addItem(mergeResult, context, item));
        }
        context.put(outputKey, new ArrayList<>(mergeResult.values()));
        Logger.debug(mergeTag, "MergeList.size = %d", mergeResult.size());
    }

    /**
     * Keeps duplicates and order: all items of the first group, then those of the next, and so on.
     */
    private void mergeAll(String[] mergeGroupList, Context context) {
        final List<Object> upRecallResult = new ArrayList<>();

        for (String mergeGroup : mergeGroupList) {
            mergeGroup = mergeGroup.trim();
            if (TextUtils.isEmpty(mergeGroup)) {
                continue;
            }

            final Object groupObject = context.get(mergeGroup);
            if (!(groupObject instanceof List)) {
                throw new DecisionflowException("groupObject is not a List");
            }
            final List<Object> groupList = (List) groupObject;

            upRecallResult.addAll(groupList);
        }
        context.put(outputKey, upRecallResult);
        Logger.debug(mergeTag, "MergeList.size = %d", upRecallResult.size());
    }

    private <T> String evaluateKey(T item, Context context) {
        context.put(itemKey, item);
        // A null or absent evaluation result becomes "", which putItem treats as "skip this item".
        return EvaluatorUtils.evaluateToString(asKeyCond, context).orElse("");
    }

    private void addItem(Map result, Context context, Object item) {
        putItem(item, result, context);
    }

    // 按计算出的key放入，已存在时由overrideCond决定是否覆盖
    private <T> void putItem(T item, Map<String, Object> result, Context context) {
        // Items whose key evaluates to empty are dropped from the merged output entirely.
        String key = evaluateKey(item, context);
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!result.containsKey(key)) {
            result.put(key, item);
        } else if (shouldOverride(key, item, result, context)) {
            result.put(key, item);
        }
    }

    /**
     * itemA is the candidate and itemB is the item currently stored under the same key. A true
     * result makes the candidate win.
     */
    private <T> boolean shouldOverride(String key, T item, Map<String, Object> result, Context context) {
        context.put(itemAKey, item);
        context.put(itemBKey, result.get(key));
        return EvaluatorUtils.evaluateCondition(overrideCond, context);
    }

    @Override
    public void execute(Context context) {
        if (context == null) {
            Logger.warn(mergeTag, "context should not be null");
            return;
        }

        if (TextUtils.isEmpty(outputKey) || TextUtils.isEmpty(mergeGroups)) {
            Logger.warn(mergeTag, "outputKey or mergeGroups should not be empty");
            return;
        }

        final String[] mergeGroupList = mergeGroups.split(separator); // 以逗号为分隔符，提取出各个mergeGroup
        // Key-based merging needs both expressions. If only one is set, it is ignored and the
        // lists are concatenated.
        if (TextUtils.isEmpty(asKeyCond) || TextUtils.isEmpty(overrideCond)) {
            // 缺少 asKeyCond 或 overrideCond 时直接合并所有列表
            mergeAll(mergeGroupList, context);
        } else {
            mergeByKey(mergeGroupList, context);
        }
    }

    public String getAsKeyCond() {
        return asKeyCond;
    }

    public String getMergeGroups() {
        return mergeGroups;
    }

    public String getOutputKey() {
        return outputKey;
    }

    public String getOverrideCond() {
        return overrideCond;
    }

    public void setAsKeyCond(String asKeyCond) {
        this.asKeyCond = asKeyCond;
    }

    public void setMergeGroups(String mergeGroups) {
        this.mergeGroups = mergeGroups;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    public void setOverrideCond(String overrideCond) {
        this.overrideCond = overrideCond;
    }
}
