/*
 * Reduces competing logistics candidates when express and logistics task models meet. apply keeps
 * candidates whose intent ID is one of the four logistics intents. It groups them with a GroupRule
 * built from the four intent constraints and keeps only the groups that hold both the express and
 * the logistics task model. Those candidates are removed from the input list and replaced by what
 * resolveBestCandidates returns. That method regroups them, picks one candidate per group by
 * whether the first candidate carries an appName slot, sorts the picks with a SortRule and keeps
 * only the first. The input list is edited in place, so it must be mutable.
 */
package com.huawei.decision.intention.base.selectchain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.GroupRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.engine.rule.SortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 说明：物流类候选中同时含有快递任务和物流任务时，按appName槽位选出对应任务，并按规则排序后只保留一个候选
 */
public class ExpressDeliverySortRule implements SelectOperation<Candidate> {

    /**
     * Compared with Candidate.getTaskModelId; a group is handled only when both this ID and
     * LOGISTICS_TASK_MODEL_ID occur in it.
     */
    private static final String EXPRESS_TASK_MODEL_ID = "huawei.express";

    private static final String LOGISTICS_TASK_MODEL_ID = "huawei.logistics";

    /**
     * Slot name looked for in the first candidate's current slot values; finding it selects the
     * express task instead of the logistics task.
     */
    private static final String APP_NAME_SLOT = "appName";

    /**
     * FIRST_INDEX and SECOND_INDEX bound subList(0, 1), which keeps exactly one sorted candidate.
     */
    private static final int FIRST_INDEX = 0;

    private static final int SECOND_INDEX = 1;

    /**
     * Each constraint matches one logistics intent ID and ignores vars. The same four back both
     * the group and the sort patterns, but in a different order in buildGroupRule and
     * buildSortRule.
     */
    private Constraint<Candidate> logisticsConstraint = (candidate, vars) -> isLogistics(candidate, vars);

    private Constraint<Candidate> allLogisticsConstraint = (candidate, vars) -> isAllLogistics(candidate, vars);

    private Constraint<Candidate> signedLogisticsConstraint = (candidate, vars) -> isSignedLogistics(candidate, vars);

    private Constraint<Candidate> unsignedLogisticsConstraint = (candidate, vars) -> isUnsignedLogistics(candidate, vars);

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        // Empty or null input is returned as is.
        if (CollectionUtils.isEmpty(candidates)) {
            return candidates;
        }
        // Only candidates from groups that hold both task models come back here; other logistics
        // candidates stay where they are.
        List<Candidate> outputCandidateList = filterLogisticsCandidates(candidates);
        // removeAll relies on Candidate equality, and the chosen candidates are appended at the
        // end of the list rather than at their old positions.
        if (CollectionUtils.isNotEmpty(outputCandidateList)) {
            //删除掉的是所有物流
            candidates.removeAll(outputCandidateList);
            //将outputCandidateList候选排序分组后再加入
            candidates.addAll(resolveBestCandidates(outputCandidateList));
        }
        return candidates;
    }

    /**
     * 过滤出物流所需要的候选
     * @param candidateResults 候选结果
     * @return 过滤结果
     */
    private List<Candidate> filterLogisticsCandidates(List<Candidate> candidateResults) {
        // Stays empty when there is no logistics intent or no group, and then apply leaves the
        // list unchanged.
        List<Candidate> outputCandidateList = new ArrayList<>(10);
        //进行第一步过滤，过滤出物流所需要的候选
        List<Candidate> checkLogisticsList = candidateResults.stream().filter(can -> isLogisticsIntent(can))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(checkLogisticsList)) {
            return outputCandidateList;
        }
        //进行第二步过滤，分组后过滤掉不同时含有快递和物流任务的分组
        List<List<Candidate>> groups = buildGroupRule().group(checkLogisticsList, null);
        if (CollectionUtils.isEmpty(groups)) {
            return outputCandidateList;
        }
        // A qualifying group is added whole, including any candidate of another task model inside
        // it.
        groups.forEach(group -> addIfBothTaskModels(outputCandidateList, group));
        return outputCandidateList;
    }

    /**
     * Collects the group's task model IDs, duplicates included, and adds the group only when both
     * IDs are present. For example, a group with task models express, express is skipped, while a
     * group with express, logistics is added.
     */
    private static void addIfBothTaskModels(List<Candidate> outputCandidateList, List<Candidate> group) {
        if (CollectionUtils.isNotEmpty(group)) {
            List<String> taskModelIds = new ArrayList<>(group.size());
            group.forEach(g -> addTaskModelId(taskModelIds, g));
            //当且仅当筛选后候选中同时含有快递和物流任务时才有意义
            if (taskModelIds.contains(EXPRESS_TASK_MODEL_ID) && taskModelIds.contains(LOGISTICS_TASK_MODEL_ID)) {
                outputCandidateList.addAll(group);
            }
        }
    }

    /**
     * 对过滤出的候选数据进行分组，选出一个物流任务的最佳匹配
     * @param list 候选结果集
     * @return 最佳匹配候选集
     */
    private List<Candidate> resolveBestCandidates(List<Candidate> list) {
        // Returns an empty list when no group yields a pick, so in that case the logistics
        // candidates removed in apply are not put back. If sorting returns nothing, it falls back
        // to the unsorted picks.
        List<Candidate> results = new ArrayList<>(10);
        //分组
        List<List<Candidate>> groups = buildGroupRule().group(list, null);
        if (CollectionUtils.isEmpty(groups)) {
            return results;
        }
        //收集按appName匹配的候选
        groups.forEach(group -> collectPickedCandidates(results, group));
        if (CollectionUtils.isNotEmpty(results)) {
            //按规则排序取第一个
            List<Candidate> sortedCandidates = buildSortRule().sort(results, null);
            if (CollectionUtils.isNotEmpty(sortedCandidates)) {
                // subList(0, 1) keeps only the head of the sorted list and is a view backed by
                // that list.
                return sortedCandidates.subList(FIRST_INDEX, SECOND_INDEX);
            }
        }
        //兜底返回所有结果
        return results;
    }

    /**
     * 收集按appName匹配的候选
     * @param results          结果集
     * @param rawCandidateList 源候选结果
     */
    private void collectPickedCandidates(List<Candidate> results, List<Candidate> rawCandidateList) {
        // An empty group adds nothing; a non-empty one adds the pick from pickByAppName when there
        // is one.
        if (CollectionUtils.isNotEmpty(rawCandidateList)) {
            //按appName选出对应的任务候选，如果没有执行物流任务，有就执行快递任务
            Optional<Candidate> logisticOrExpress = pickByAppName(rawCandidateList);
            logisticOrExpress.ifPresent(results::add);
        }
    }

    /**
     * 按appName匹配的候选
     * @param rawCandidateList 源候选结果
     * @return Optional<Candidate>
     */
    private Optional<Candidate> pickByAppName(List<Candidate> rawCandidateList) {
        //拿出第一个候选的槽值，用于比对
        JsonArray currentSlots = rawCandidateList.get(FIRST_INDEX).getCurrentSlotValues();
        // Only the first candidate of the group is inspected. A null slot array is treated like a
        // missing appName slot, so the logistics task is chosen.
        if (Objects.isNull(currentSlots)) {
            return findFirstByTaskModelId(rawCandidateList, LOGISTICS_TASK_MODEL_ID);
        }
        //拿出slotNaming的槽名称
        String slotNaming = "";
        // Scans slot objects until one is named appName, skipping null and non-object entries.
        // slotNaming ends as the last name seen, and this matters only through the appName
        // comparison below.
        for (JsonElement jsonElement : currentSlots) {
            if (Objects.isNull(jsonElement) || jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
                continue;
            }
            slotNaming = SlotUtils.getSlotName(jsonElement.getAsJsonObject());
            if (APP_NAME_SLOT.equals(slotNaming)) {
                break;
            }
        }
        //appName有值则执行快递任务
        if (APP_NAME_SLOT.equals(slotNaming)) {
            return findFirstByTaskModelId(rawCandidateList, EXPRESS_TASK_MODEL_ID);
        } else {
            //appName无值则执行物流任务
            return findFirstByTaskModelId(rawCandidateList, LOGISTICS_TASK_MODEL_ID);
        }
    }

    /**
     * 排序规则
     * @return SortRule<Candidate>
     */
    private SortRule<Candidate> buildSortRule() {
        // A new rule is built on every call. The patterns run logistics, all, unsigned, signed,
        // whereas the group order puts signed before unsigned.
        List<Pattern<Candidate>> patternList = new ArrayList<Pattern<Candidate>>(4) {
            {
                this.add(Pattern.ofConstraint(logisticsConstraint));
                this.add(Pattern.ofConstraint(allLogisticsConstraint));
                this.add(Pattern.ofConstraint(unsignedLogisticsConstraint));
                this.add(Pattern.ofConstraint(signedLogisticsConstraint));
            }
        };
        return new SortRule<>(patternList);
    }

    /**
     * 分组规则
     * @return GroupRule<Candidate>
     */
    private GroupRule<Candidate> buildGroupRule() {
        // Built twice per apply, once for filtering and once in resolveBestCandidates, from the
        // same patterns both times.
        List<Pattern<Candidate>> patternList = new ArrayList<Pattern<Candidate>>(4) {
            {
                this.add(Pattern.ofConstraint(logisticsConstraint));
                this.add(Pattern.ofConstraint(allLogisticsConstraint));
                this.add(Pattern.ofConstraint(signedLogisticsConstraint));
                this.add(Pattern.ofConstraint(unsignedLogisticsConstraint));
            }
        };
        return new GroupRule<>(patternList);
    }

    /**
     * 添加taskModelId
     * @param taskIds       taskModelId集合
     * @param finalCandidate 候选结果
     */
    private static void addTaskModelId(List<String> taskIds, Candidate finalCandidate) {
        taskIds.add(finalCandidate.getTaskModelId());
    }

    /**
     * vars is ignored and a null candidate never matches; the other three intent checks below
     * follow the same shape.
     */
    private static boolean isLogistics(Candidate candidate, Map vars) {
        if (Objects.isNull(candidate)) {
            return false;
        }
        String logisticsId = Intention.CHECK_LOGISTICS.getIntentId();
        return logisticsId.equals(candidate.getIntentId());
    }

    /**
     * A fresh list of the four logistics intent IDs, rebuilt for every candidate that
     * isLogisticsIntent tests.
     */
    private List<String> logisticsIntentIds() {
        return new ArrayList<String>(4) {
            {
                this.add(Intention.CHECK_LOGISTICS.getIntentId());
                this.add(Intention.CHECK_ALL_LOGISTICS.getIntentId());
                this.add(Intention.CHECK_SIGNED_LOGISTICS.getIntentId());
                this.add(Intention.CHECK_UNSIGNED_LOGISTICS.getIntentId());
            }
        };
    }

    /**
     * Used only in the first filtering step and matches any of the four logistics intents.
     */
    private boolean isLogisticsIntent(Candidate candidate) {
        List<String> intentIds = logisticsIntentIds();
        return intentIds.contains(candidate.getIntentId());
    }

    private static boolean isAllLogistics(Candidate candidate, Map vars) {
        if (Objects.isNull(candidate)) {
            return false;
        }
        String allLogId = Intention.CHECK_ALL_LOGISTICS.getIntentId();
        return allLogId.equals(candidate.getIntentId());
    }

    private static boolean isSignedLogistics(Candidate candidate, Map vars) {
        if (Objects.isNull(candidate)) {
            return false;
        }
        String signedLogId = Intention.CHECK_SIGNED_LOGISTICS.getIntentId();
        return signedLogId.equals(candidate.getIntentId());
    }

    private static boolean isUnsignedLogistics(Candidate candidate, Map vars) {
        if (Objects.isNull(candidate)) {
            return false;
        }
        String unsignedLogId = Intention.CHECK_UNSIGNED_LOGISTICS.getIntentId();
        return unsignedLogId.equals(candidate.getIntentId());
    }

    /**
     * Returns the first candidate in list order whose task model ID equals the given one, or empty
     * if there is none.
     */
    private Optional<Candidate> findFirstByTaskModelId(List<Candidate> rawCandidateList, String taskModelId) {
        List<Candidate> result
                = rawCandidateList.stream().filter(c -> matchesTaskModelId(taskModelId, c)).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(result)) {
            return Optional.of(result.get(FIRST_INDEX));
        }
        return Optional.empty();
    }

    /**
     * The given ID is the receiver, so a candidate with a null task model ID simply does not
     * match.
     */
    private static boolean matchesTaskModelId(String taskModelId, Candidate c) {
        return taskModelId.equals(c.getTaskModelId());
    }
}
