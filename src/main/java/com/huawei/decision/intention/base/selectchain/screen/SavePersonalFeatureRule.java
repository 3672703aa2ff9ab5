/*
 * Settles a clash between a create-note candidate and candidates that save personal details: name,
 * birthday, gender or age. When both kinds are present, an app check on vars picks the winner. If
 * the check holds, create-note candidates are removed; otherwise the personal-detail ones are.
 * Null candidates are skipped when the two groups are gathered. The list passed in is edited in
 * place and returned, and if either kind is absent it comes back unchanged.
 */
package com.huawei.decision.intention.base.selectchain.screen;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 保存个人信息与创建便签冲突时如何处理
 * 1.小艺应用中保存个人信息胜出，否则创建便签胜出
 *
 */
public class SavePersonalFeatureRule implements SelectOperation<Candidate> {

    /**
     * A fresh list is built on each call, and isPersonalFeatureIntent calls this once per
     * candidate.
     */
    private List<String> getPersonalFeatureIntentIds() {
        return Arrays.asList(Intention.SAVE_PERSONAL_NAME.getIntentId(),
                Intention.SAVE_PERSONAL_BIRTHDAY.getIntentId(),
                Intention.SAVE_PERSONAL_GENDER.getIntentId(),
                Intention.SAVE_PERSONAL_AGE.getIntentId()
        );
    }

    private static boolean isCreateNoteIntent(Candidate candidate) {
        return Intention.CREATE_NOTE.getIntentId().equals(candidate.getIntentId());
    }

    private boolean isPersonalFeatureIntent(Candidate candidate) {
        return getPersonalFeatureIntentIds().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        List<Candidate> createNoteCandidates = candidates.stream().filter(Objects::nonNull).filter(candidate ->
                isCreateNoteIntent(candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(createNoteCandidates)) {
            return candidates;
        }
        List<Candidate> personalFeatureCandidates = candidates.stream().filter(Objects::nonNull).filter(candidate ->
                isPersonalFeatureIntent(candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(personalFeatureCandidates)) {
            return candidates;
        }

        /* 小艺应用胜出，去除便签 */
        if (VarsUtils.isXiaoyiApp(vars)) {
            candidates.removeAll(createNoteCandidates);
        } else {
            candidates.removeAll(personalFeatureCandidates);
        }
        return candidates;
    }
}
