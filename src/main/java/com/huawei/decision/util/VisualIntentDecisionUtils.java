/*
 * Filters and orders intent candidates for the decision hub. A candidate counts as a visual intent
 * when the leading digits of its intent id form a domain id of at least 5000. isVisualIntent is
 * the shared test that both the final filter and the group-priority calibration use. The two
 * weight setters overwrite priorities on every candidate. visualPriorityDecision merges visual and
 * other candidates and orders them by group priority, then by intent priority within each group.
 */
package com.huawei.decision.util;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 视觉理解在决策hub侧对应工具类
 */
public final class VisualIntentDecisionUtils {
    private static final String TAG = "VisualIntentDecisionUtils";

    /**
     * Domain ids at or above this value mark a visual intent, so 4999 is not visual and 5000 is.
     */
    private static final int VISUAL_INTENT_DOMAIN_ID_THRESHOLD = 5000;

    /**
     * Number of leading characters of an intent id that are read as its domain id; shorter ids are
     * parsed whole.
     */
    private static final int DOMAIN_ID_OCCUPANCY_LENGTH = 4;

    private static final int DOMAIN_ID_DEFAULT_VALUE = 0;

    private VisualIntentDecisionUtils() {
    }

    /**
     * 异常候选决策最终再次过滤
     *
     * @param candidates 候选
     * @return List<Candidate> 结果
     */
    public static List<Candidate> finalVisualIntentFilter(List<Candidate> candidates) {
        // A null or empty input gives an immutable empty list, so callers cannot add to the
        // result.
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        // Keeps only visual intents, then drops any whose task type is MULTITURN, CARRYON or
        // FOLLOWUP; a new list is collected and the input list is left as it was.
        return candidates.stream()
                .filter(VisualIntentDecisionUtils::isVisualIntent)
                .filter(candidate -> !needsToExecuteMappingPriorityTaskTypes().contains(candidate.getTaskType()))
                .collect(Collectors.toList());
    }

    /**
     * 是否是视觉理解意图
     *
     * @param visualCandidate 待处理候选
     * @return boolean 处理意图
     */
    public static boolean isVisualIntent(Candidate visualCandidate) {
        // A null candidate or a null intent id becomes an empty string, and the method then
        // returns false.
        String intentId = Optional.ofNullable(visualCandidate).map(Candidate::getIntentId).orElse("");
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(intentId)) {
                // For example "50011234" gives "5001" and domain 5001, which is visual, while "12"
                // is parsed whole as 12, which is not.
                String intentIdTmp = intentId.length() >= DOMAIN_ID_OCCUPANCY_LENGTH
                        ? intentId.substring(0, DOMAIN_ID_OCCUPANCY_LENGTH) : intentId;
                // A non-numeric prefix such as "ab12" throws here; the catch logs it and the
                // result stays false.
                int domainId = Integer.parseInt(intentIdTmp);
                flag = domainId >= VISUAL_INTENT_DOMAIN_ID_THRESHOLD;
            }
        } catch (NumberFormatException e) {
            Logger.e(TAG, "isVisualIntent domainId parseInt NumberFormatException");
        }
        return flag;
    }

    private static List<String> needsToExecuteMappingPriorityTaskTypes() {
        return Arrays.asList("MULTITURN", "CARRYON", "FOLLOWUP");
    }

    /**
     * groupPriority 赋值
     *
     * @param candidates 结果
     * @param weight 权重值
     */
    public static void setGroupPriorityWeight(List<Candidate> candidates, float weight) {
        if (CollectionUtils.isEmpty(candidates)) {
            return;
        }
        // Overwrites the group priority of every candidate with the same weight; a null or empty
        // list does nothing.
        candidates.forEach(candidate -> candidate.setGroupPriority(weight));
    }

    /**
     * intent priority 赋值
     *
     * @param candidates 结果
     * @param score 权重值
     */
    public static void setIntentPriorityWeight(List<Candidate> candidates, float score) {
        if (CollectionUtils.isEmpty(candidates)) {
            return;
        }
        // Overwrites the intent priority of every candidate with the same score; a null or empty
        // list does nothing.
        candidates.forEach(candidate -> candidate.setIntentPriority(score));
    }

    /**
     * groupPriority 赋值
     *
     * @param visualCandidates 结果
     * @param score 优先级
     */
    public static void visualPriorityCalibrateHandler(List<Candidate> visualCandidates, float score) {
        if (CollectionUtils.isEmpty(visualCandidates)) {
            return;
        }
        // Only visual intents are touched, and their group priority is only ever raised. With
        // score 80, a priority of 50 becomes 80 and 120 stays 120. If the getter yields null, 100
        // is used as the current value.
        visualCandidates.stream()
                .filter(VisualIntentDecisionUtils::isVisualIntent)
                .filter(Objects::nonNull)
                .forEach(candidate -> candidate.setGroupPriority(Math.max(score,
                        Optional.of(candidate).map(Candidate::getGroupPriority).orElse(100.0F))));
    }

    /**
     * 合并候选后按组优先级分组, 组内按意图优先级排序
     *
     * @param isVisualIntentTmp 视觉理解
     * @param others 其它意图
     * @return List<Candidate> 排序后的结果
     */
    public static List<Candidate> visualPriorityDecision(List<Candidate> isVisualIntentTmp, List<Candidate> others) {
        // With no other candidates, the visual list is returned exactly as given, without sorting
        // or grouping.
        if (CollectionUtils.isEmpty(others)) {
            return isVisualIntentTmp;
        }
        if (CollectionUtils.isNotEmpty(isVisualIntentTmp)) {
            // Appends into the caller's others list, so this call changes that list.
            others.addAll(isVisualIntentTmp);
        }
        Comparator<Candidate> candidateComparatorValue = Comparator.comparing(Candidate::getIntentPriority,
                Float::compareTo);
        // Candidates are sorted by intent priority first and grouped afterwards. groupingBy
        // collects in encounter order, so that sort order holds inside each group, and the TreeMap
        // orders the groups by ascending group priority. Example: others A(g2,i5) and B(g1,i3)
        // plus visual C(g2,i1) sort to C, B, A, group to 1:[B] and 2:[C, A], and give B, C, A.
        TreeMap<Float, List<Candidate>> groupingByWeightMap = others.stream()
                .sorted(candidateComparatorValue)
                .collect(Collectors.groupingBy(Candidate::getGroupPriority,
                        TreeMap::new, Collectors.toList()));
        if (MapUtils.isEmpty(groupingByWeightMap)) {
            return Collections.emptyList();
        }
        int length = others.size();
        List<Candidate> prioritySorted = new ArrayList<>(length);
        // Concatenates the groups in ascending key order, keeping each group's intent-priority
        // order.
        groupingByWeightMap.forEach((group, data) -> prioritySorted.addAll(data));
        return prioritySorted;
    }
}
