/*
 * Orders intent candidates by fixed criteria: task type, bot-skill usage, vision intent ids and an
 * updateTimes slot value. The first three build an ordered list of Patterns from the constraint
 * fields and let SortRule do the ordering. The last sorts the given list in place with a
 * comparator. The constraint fields forward to static predicates that return false for a null
 * candidate and ignore the vars map, so only the candidate's task type, intent id or skill info
 * decides a match.
 */
package com.huawei.decision.intention.base.customgroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.engine.rule.SortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 自定义排序策略
 *
 */
public class GroupCustomSortRule {
    private static final String LOG_TAG = "GroupCustomSortRule";
    private static final int DEFAULT_PRIORITY = 0;
    private static final long DEFAULT_TIME = 0L;
    private static final int LIST_CAPACITY = 2;

    /**
     * Matches candidates that carry skill info but are not the trigger-botskill intent. This keeps
     * them apart from the trigger-botskill candidates matched by the next constraint.
     */
    private Constraint<Candidate> skillInfoConstraint =
            (candidate, varsMap) -> hasSkillInfoNotBotSkill(candidate, varsMap);
    private Constraint<Candidate> triggerBotSkillConstraint =
            (candidate, varsMap) -> isTriggerBotSkill(candidate, varsMap);
    private Constraint<Candidate> followUpConstraint = (candidate, varsMap) -> isFollowUp(candidate, varsMap);
    private Constraint<Candidate> carryOnConstraint = (candidate, varsMap) -> isCarryOn(candidate, varsMap);
    private Constraint<Candidate> multiTurnConstraint = (candidate, varsMap) -> isMultiTurn(candidate, varsMap);
    private Constraint<Candidate> newTaskConstraint = (candidate, varsMap) -> isNewTask(candidate, varsMap);
    private Constraint<Candidate> visionHotwordsConstraint =
            (candidate, varsMap) -> isVisionHotwords(candidate, varsMap);
    private Constraint<Candidate> visionSelectConstraint = (candidate, varsMap) -> isVisionSelect(candidate, varsMap);

    /**
     * Task-type predicates compare the candidate's task type with a fixed string, so a null
     * candidate or null task type never matches.
     */
    private static boolean isFollowUp(Candidate candidate, Map varsMap) {
        if (candidate == null) {
            return false;
        }
        return "FOLLOWUP".equals(candidate.getTaskType());
    }

    private static boolean isCarryOn(Candidate candidate, Map varsMap) {
        if (candidate == null) {
            return false;
        }
        return "CARRYON".equals(candidate.getTaskType());
    }

    private static boolean isMultiTurn(Candidate candidate, Map varsMap) {
        if (candidate == null) {
            return false;
        }
        return "MULTITURN".equals(candidate.getTaskType());
    }

    private static boolean isNewTask(Candidate candidate, Map varsMap) {
        if (candidate == null) {
            return false;
        }
        return "NEW".equals(candidate.getTaskType());
    }

    /**
     * Vision predicates match by equality of intent id against the Intention constants.
     */
    private static boolean isVisionHotwords(Candidate candidate, Map varsMap) {
        if (candidate == null) {
            return false;
        }
        return Intention.VISION_HOTWORDS.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isVisionSelect(Candidate candidate, Map varsMap) {
        if (candidate == null) {
            return false;
        }
        return Intention.VISION_SELECT.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Scans the current slot values for the first JSON object whose slot name is updateTimes and
     * parses its normal value. The loop breaks there, so later updateTimes slots are ignored. A
     * null slot array or no such slot gives 0.
     */
    private long getUpdateTimes(Candidate candidate) {
        JsonArray slotValue = candidate.getCurrentSlotValues();

        if (slotValue == null) {
            return DEFAULT_TIME;
        }

        long apiUpdateTimes = DEFAULT_TIME;
        for (JsonElement entity : slotValue) {
            if (!entity.isJsonNull() && entity.isJsonObject()) {
                JsonObject entityObject = entity.getAsJsonObject();
                if ("updateTimes".equals(SlotUtils.getSlotName(entityObject))) {
                    apiUpdateTimes = parseUpdateTimes(SlotUtils.getNormalValue(entityObject));
                    break;
                }
            }
        }
        return apiUpdateTimes;
    }

    /**
     * Returns 0 for an empty or non-numeric string and logs the parse failure: "1700" gives 1700,
     * "abc" gives 0.
     */
    private long parseUpdateTimes(String apiSkillApiName) {
        if (!TextUtils.isEmpty(apiSkillApiName)) {
            try {
                return Long.parseLong(apiSkillApiName);
            } catch (NumberFormatException exception) {
                Logger.e(LOG_TAG, "candidate hiSkillTimeStampStr parseLong NumberFormatException");
            }
        }
        return DEFAULT_TIME;
    }

    /**
     * Compares the second candidate's time with the first's, which gives descending order. Times 5
     * and 9 yield Long.compare(9, 5) = 1, so the candidate with 5 sorts after the one with 9. A
     * null on either side compares as equal.
     */
    private int compareByUpdateTimes(Candidate playCandidate1, Candidate playCandidate2) {
        if (playCandidate1 == null || playCandidate2 == null) {
            return DEFAULT_PRIORITY;
        }
        long updateTimes1 = getUpdateTimes(playCandidate1);
        long updateTimes2 = getUpdateTimes(playCandidate2);
        return Long.compare(updateTimes2, updateTimes1);
    }

    private static boolean hasSkillInfoNotBotSkill(Candidate candidate, Map varsMap) {
        if (candidate == null) {
            return false;
        }
        return (candidate.getSkillInfo() != null
                && !Intention.TRIGGER_BOTSKILL.getIntentId().equals(candidate.getIntentId()));
    }

    private static boolean isTriggerBotSkill(Candidate candidate, Map varsMap) {
        if (candidate == null) {
            return false;
        }
        return Intention.TRIGGER_BOTSKILL.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 候选按照FOLLOWUP、CARRYON、MULTITURN、NEW的任务类型排序
     *
     * @param candidates 候选列表
     * @param paramMap 参数列表
     * @return 排序后的候选列表
     */
    public List<Candidate> sortByTaskType(List<Candidate> candidates, Map<String, Object> paramMap) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        // Patterns are listed in FOLLOWUP, CARRYON, MULTITURN, NEW order. A candidate with any
        // other task type matches none of them.
        List<Pattern<Candidate>> patterns = new ArrayList<Pattern<Candidate>>(4) {
            {
                add(Pattern.ofConstraint(followUpConstraint));
                add(Pattern.ofConstraint(carryOnConstraint));
                add(Pattern.ofConstraint(multiTurnConstraint));
                add(Pattern.ofConstraint(newTaskConstraint));
            }
        };
        SortRule sortRule = new SortRule(patterns);
        return sortRule.sort(candidates, paramMap);
    }

    /**
     * 候选列表中botSkill方式排序
     *
     * @param candidates 候选列表
     * @param paramMap   参数列表
     * @return 排序后的候选列表
     */
    public List<Candidate> sortByBotSkill(List<Candidate> candidates, Map<String, Object> paramMap) {
        // Candidates with skill info that are not trigger-botskill come first in the pattern list,
        // and trigger-botskill candidates second.
        List<Pattern<Candidate>> patterns = new ArrayList<Pattern<Candidate>>(LIST_CAPACITY) {
            {
                add(Pattern.ofConstraint(skillInfoConstraint));
                add(Pattern.ofConstraint(triggerBotSkillConstraint));
            }
        };
        SortRule<Candidate> sortRule = new SortRule(patterns);
        return sortRule.sort(candidates, paramMap);
    }

    /**
     * 候选列表中视觉 hotword + select 排序
     *
     * @param candidates 候选列表
     * @param paramMap   参数列表
     * @return 排序后的候选列表
     */
    public List<Candidate> sortByVisionType(List<Candidate> candidates, Map<String, Object> paramMap) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        // Vision hotwords pattern first, then vision select.
        List<Pattern<Candidate>> patterns = new ArrayList<Pattern<Candidate>>(LIST_CAPACITY) {
            {
                add(Pattern.ofConstraint(visionHotwordsConstraint));
                add(Pattern.ofConstraint(visionSelectConstraint));
            }
        };
        SortRule sortRule = new SortRule(patterns);
        return sortRule.sort(candidates, paramMap);
    }

    /**
     * candidates按照updateTimes字段降序排列
     *
     * @param candidates 候选列表
     * @return 排序后的候选列表
     */
    public List<Candidate> sortByUpdateTimes(List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        // List.sort reorders the caller's list in place and is stable. Candidates with equal
        // times, including those that default to 0, keep their input order, and the same list
        // object is returned.
        candidates.sort((candidateLeft, candidateRight) -> compareByUpdateTimes(candidateLeft, candidateRight));
        return candidates;
    }
}
