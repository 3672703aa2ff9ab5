/*
 * Decides an intent for the AiPhone case on top of BaseGroupRule. The constructor registers five
 * candidate constraints as patterns. decideIntent groups the candidates through the inherited
 * group method, sorts each group with AiPhoneGeneralSortRule, and passes the joined list to the
 * inherited finalizeCandidates, which fills a SUCCESS result. Empty candidates or an empty
 * parameter map yield FAILED without any grouping.
 */
package com.huawei.decision.intention.aiphone;

import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.basegroup.BaseGroupRule;
import com.huawei.decision.intention.base.generalgroup.AiPhoneGeneralSortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class AiPhoneGroupRuleImpl extends BaseGroupRule {
    private static final int PATTERN_COUNT = 5;
    private static final int ZERO_VALUE = 0;
    private static final int SORT_CAPACITY = 4;

    /**
     * Registers multiturn and follow-up constraints for the delegating case, then the same pair
     * for the non-delegating case, then a fallback constraint, in that order, and hands the list
     * to the base class through setPatterns.
     */
    public AiPhoneGroupRuleImpl() {
        // 此处添加不同的策略，加载进去
        List<Pattern<Candidate>> patterns = new ArrayList<>(PATTERN_COUNT);
        patterns.add(Pattern.ofConstraint(getMultiturnDelegatingConstraint()));
        patterns.add(Pattern.ofConstraint(getFollowupDelegatingConstraint()));
        patterns.add(Pattern.ofConstraint(getMultiturnNotDelegatingConstraint()));
        patterns.add(Pattern.ofConstraint(getFollowupNotDelegatingConstraint()));
        patterns.add(Pattern.ofConstraint(getFallbackIntentConstraint()));
        setPatterns(patterns);
    }

    /**
     * 按包名分组全量候选排序
     *
     * @param candidates 全量列表
     * @param paramMap   参数列表
     * @return 排序列表
     */
    private List<Candidate> filterAndSortByPackage(Map<String, Object> paramMap,
        List<Candidate> candidates) {
        // Each inner list is sorted on its own and appended in group order, so the members of a
        // group stay next to each other in the output. Empty groups are skipped.
        List<List<Candidate>> packageGroup = group(candidates, paramMap);
        List<Candidate> sortCandidates = new LinkedList<>();
        AiPhoneGeneralSortRule aiPhoneGeneralSortRule = new AiPhoneGeneralSortRule();
        for (List<Candidate> item : packageGroup) {
            if (CollectionUtils.isNotEmpty(item)) {
                List<Candidate> result = aiPhoneGeneralSortRule.sortCandidates(item, paramMap);
                sortCandidates.addAll(result);
            }
        }
        return sortCandidates;
    }

    @Override
    public ResultIntent decideIntent(List<Candidate> candidates,
        Map<String, Object> paramMap) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(paramMap)) {
            return new ResultIntent(ResultCode.FAILED);
        }
        // finalizeCandidates gets the regrouped, sorted list rather than the input order, and
        // writes its outcome into resultIntent.
        List<Candidate> candidatesNew = filterAndSortByPackage(paramMap, candidates);
        ResultIntent resultIntent = new ResultIntent(ResultCode.SUCCESS);
        finalizeCandidates(candidatesNew, resultIntent, paramMap);
        return resultIntent;
    }
}
