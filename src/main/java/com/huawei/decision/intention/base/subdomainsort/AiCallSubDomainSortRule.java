/*
 * Orders AiCall candidates by splitting them into groups with a GroupRule built from seven
 * constraints and then concatenating the groups. Each constraint is a lambda over one predicate
 * method. The predicates test fixed intent ids, the visual-intent check in
 * VisualIntentDecisionUtils, or whether the intent id has the short sub-domain form.
 * sortBySubDomain builds a fresh GroupRule on every call, hands it the candidates and context, and
 * flattens the returned groups into one list while skipping empty groups.
 */
package com.huawei.decision.intention.base.subdomainsort;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.GroupRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VisualIntentDecisionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * AiCall子域分类：依次按视觉意图、快递外卖推销类、挂断、匹配QQ、快递通用、匹配问答、子域ID分组
 *
 */
public class AiCallSubDomainSortRule {
    /**
     * A candidate's intent id must start with this prefix to count as a short sub-domain id.
     */
    private static final String SUB_DOMAIN_ID_PREFIX = "9";

    /**
     * Inclusive upper bound on the intent id length for a short sub-domain id.
     */
    private static final int MAX_SUB_DOMAIN_ID_LENGTH = 32;

    private Constraint<Candidate> visualIntentConstraint = (candidate, context) -> isVisualIntentCandidate(candidate,
        context);

    private Constraint<Candidate> aiCallDeliveryConstraint = (candidate, context) -> isAiCallDeliveryIntent(candidate,
        context);

    private Constraint<Candidate> aiCallMatchQqConstraint = (candidate, context) -> isAiCallMatchQqIntent(candidate,
        context);

    private Constraint<Candidate> aiCallHangUpConstraint = (candidate, context) -> isAiCallHangUpIntent(candidate,
        context);

    private Constraint<Candidate> aiCallExpressConstraint = (candidate, context) -> isAiCallExpressIntent(candidate,
        context);

    private Constraint<Candidate> aiCallMatchQaConstraint = (candidate, context) -> isAiCallMatchQaIntent(candidate,
        context);

    private Constraint<Candidate> subDomainIdConstraint = (candidate, context) -> isShortSubDomainCandidate(candidate,
        context);

    /**
     * The patterns are passed to GroupRule in this list order. sortBySubDomain then concatenates
     * the groups in the order GroupRule returns them.
     */
    private GroupRule<Candidate> createGroupRule() {
        List<Pattern<Candidate>> patternList = new ArrayList<>();
        patternList.add(Pattern.ofConstraint(visualIntentConstraint));
        patternList.add(Pattern.ofConstraint(aiCallDeliveryConstraint));
        patternList.add(Pattern.ofConstraint(aiCallHangUpConstraint));
        patternList.add(Pattern.ofConstraint(aiCallMatchQqConstraint));
        patternList.add(Pattern.ofConstraint(aiCallExpressConstraint));
        patternList.add(Pattern.ofConstraint(aiCallMatchQaConstraint));
        patternList.add(Pattern.ofConstraint(subDomainIdConstraint));
        return new GroupRule<>(patternList);
    }

    /**
     * True only for a non-empty id that starts with "9" and has at most 32 characters. For
     * example, "9001" passes, while a 33-character id starting with "9" fails, and so does any id
     * starting with "8".
     */
    private boolean hasShortSubDomainId(Candidate candidate) {
        return !TextUtils.isEmpty(candidate.getIntentId()) && candidate.getIntentId().startsWith(SUB_DOMAIN_ID_PREFIX)
            && candidate.getIntentId().length() <= MAX_SUB_DOMAIN_ID_LENGTH;
    }

    private boolean isVisualIntentCandidate(Candidate candidate, Map context) {
        if (candidate == null) {
            return false;
        }
        // A candidate with a short sub-domain id never satisfies the visual constraint, even if
        // VisualIntentDecisionUtils would accept it. This leaves such candidates to the sub-domain
        // id constraint.
        if (hasShortSubDomainId(candidate)) {
            return false;
        }
        return VisualIntentDecisionUtils.isVisualIntent(candidate);
    }

    private static boolean isAiCallDeliveryIntent(Candidate candidate, Map context) {
        if (candidate == null) {
            return false;
        }
        // Eight fixed Intention ids. The list is rebuilt on each test and matched by equals
        // against the candidate's intent id.
        return Arrays.asList(Intention.AICALL_PACKAGE_ARRIVED.getIntentId(),
            Intention.AICALL_FETCH_PACKAGE.getIntentId(), Intention.AICALL_TAKEOUT_ARRIVED.getIntentId(),
            Intention.AICALL_PROMOTE_INSURANCE.getIntentId(), Intention.AICALL_PROMOTE_CREDIT_CARDS.getIntentId(),
            Intention.AICALL_PROMOTE_LOAN.getIntentId(), Intention.AICALL_SELL_HOUSE.getIntentId(),
            Intention.AICALL_CHECK_HOUSE_RENT.getIntentId()).contains(candidate.getIntentId());
    }

    private static boolean isAiCallMatchQqIntent(Candidate candidate, Map context) {
        if (candidate == null) {
            return false;
        }
        return Intention.AICALL_MATCH_QQ.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isAiCallHangUpIntent(Candidate candidate, Map context) {
        if (candidate == null) {
            return false;
        }
        return Intention.AICALL_HANG_UP.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isAiCallExpressIntent(Candidate candidate, Map context) {
        if (candidate == null) {
            return false;
        }
        // Two ids make up the generic express check, which sits after the delivery, hang-up and
        // match-QQ patterns in the pattern list.
        return Arrays.asList(Intention.AICALL_EXPRESS_COMMON.getIntentId(),
            Intention.AICALL_ARRIVED_COMMON.getIntentId()).contains(candidate.getIntentId());
    }

    private static boolean isAiCallMatchQaIntent(Candidate candidate, Map context) {
        if (candidate == null) {
            return false;
        }
        return Intention.AICALL_MATCH_QA.getIntentId().equals(candidate.getIntentId());
    }

    private boolean isShortSubDomainCandidate(Candidate candidate, Map context) {
        if (candidate == null) {
            return false;
        }
        return hasShortSubDomainId(candidate);
    }

    /**
     * 子域分类
     *
     * @param candidates 候选集
     * @param context 上下文
     * @return 子域分类后候选集
     */
    public List<Candidate> sortBySubDomain(List<Candidate> candidates, Map<String, Object> context) {
        // Null or empty input yields a new empty list rather than null, and no GroupRule is built.
        if (CollectionUtils.isEmpty(candidates)) {
            return new ArrayList<>();
        }
        List<List<Candidate>> groups = createGroupRule().group(candidates, context);
        // A null or empty grouping also yields a new empty list, so callers never receive null
        // from this method.
        if (CollectionUtils.isEmpty(groups)) {
            return new ArrayList<>();
        }
        List<Candidate> results = new ArrayList<>(candidates.size());
        for (List<Candidate> tmp : groups) {
            // Null or empty groups are skipped, so they add nothing to the result.
            if (CollectionUtils.isNotEmpty(tmp)) {
                results.addAll(tmp);
            }
        }
        return results;
    }
}
