/*
 * Settles a conflict between the MeeTime call and social call intents using the client context
 * stored in vars under clientContext. When both intent IDs occur among the candidates, every
 * candidate of either intent is removed. The first candidate of the preferred intent, in list
 * order, is then appended at the end: MeeTime when isMeetimeEnable is true, social call otherwise.
 * The list is edited in place. A missing value, including a clientContext of another type, leaves
 * it unchanged.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 候选中同时存在meetime.call和social.call意图时，按clientContext中的isMeetimeEnable只保留其中一个：
 * 开启时保留第一个meetime.call候选，关闭时保留第一个social.call候选
 */
public class MeeTimeCallRule implements SelectOperation<Candidate> {

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates)) {
            return candidates;
        }
        if (MapUtils.isEmpty(vars)) {
            return candidates;
        }
        Object clientContext = vars.get("clientContext");
        if (!(clientContext instanceof RequestIntent.ClientContext)) {
            return candidates;
        }
        RequestIntent.ClientContext clientSdkContext = (RequestIntent.ClientContext) clientContext;
        // Only non-empty intent IDs are collected, and they serve only to test that both call
        // intents are present.
        List<String> intentList = candidates.stream()
                .filter(candidate -> hasIntentId(candidate))
                .map(Candidate::getIntentId).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(intentList)) {
            return candidates;
        }
        // The flag is true only when both intents are present, so each get(0) below has an
        // element.
        boolean hasMeeTimeOrSocialIntent = containsBothCallIntents(intentList);
        // Example: candidates [social A, meetime B, other C, meetime D] become [C, B] with MeeTime
        // enabled and [C, A] with it disabled.
        if (hasMeeTimeOrSocialIntent && clientSdkContext.isMeetimeEnable()) {
            // Computed before removeAll, since afterwards candidates holds no call intent to pick
            // from.
            List<Candidate> socialMeeTimeIntentList = candidates.stream()
                    .filter(candidate -> isMeeTimeCall(candidate)).collect(Collectors.toList());
            //提取这个唯一的生效meeTimeCall
            List<Candidate> meeTimeCallList = new ArrayList<>(10);
            meeTimeCallList.add(socialMeeTimeIntentList.get(0));
            //从原有的候选中删掉所有meeTime或者social.call的候选
            candidates.removeAll(filterMeeTimeOrSocialCalls(candidates));
            //增加筛选过断的社交任务
            candidates.addAll(meeTimeCallList);
        }
        // The two branches exclude each other through isMeetimeEnable, so at most one runs.
        if (hasMeeTimeOrSocialIntent && !clientSdkContext.isMeetimeEnable()) {
            List<Candidate> socialIntentList = candidates.stream().filter(candidate -> isSocialCall(candidate))
                    .collect(Collectors.toList());
            List<Candidate> socialCallList = new ArrayList<>(10);
            socialCallList.add(socialIntentList.get(0));
            candidates.removeAll(filterMeeTimeOrSocialCalls(candidates));
            candidates.addAll(socialCallList);
        }
        return candidates;
    }

    private List<Candidate> filterMeeTimeOrSocialCalls(List<Candidate> candidates) {
        return candidates.stream()
                .filter(candidate -> isMeeTimeOrSocialCall(candidate))
                .collect(Collectors.toList());
    }

    private boolean containsBothCallIntents(List<String> intentList) {
        return intentList.contains(Intention.SOCIAL_CALL.getIntentId())
                && intentList.contains(Intention.MEETIME_CALL.getIntentId());
    }

    private static boolean isMeeTimeOrSocialCall(Candidate candidate) {
        return Intention.MEETIME_CALL.getIntentId().equals(candidate.getIntentId()) ||
                Intention.SOCIAL_CALL.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean hasIntentId(Candidate candidate) {
        return !TextUtils.isEmpty(candidate.getIntentId());
    }

    private static boolean isMeeTimeCall(Candidate candidate) {
        return Intention.MEETIME_CALL.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSocialCall(Candidate candidate) {
        return Intention.SOCIAL_CALL.getIntentId().equals(candidate.getIntentId());
    }

}
