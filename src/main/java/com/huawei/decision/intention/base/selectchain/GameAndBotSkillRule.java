/*
 * Removes bot-skill trigger candidates whenever any candidate belongs to the games subdomain.
 * apply does nothing on an empty candidate list or empty vars and skips null candidates in both
 * scans. It edits the given list in place with removeAll, so every candidate equal to a bot-skill
 * one is dropped.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * @description 候选结果中存在游戏domain时，将botskill触发意图的候选移除
 */
public class GameAndBotSkillRule implements SelectOperation<Candidate> {


    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        // vars is only checked for emptiness; no value is read from it.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        //判断候选结果中是否存在游戏的domain，若不存在则不处理
        List<Candidate> filtered = candidates.stream().filter(Objects::nonNull).filter(candidate -> isGamesDomain(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(filtered)) {
            return candidates;
        }
        //判断候选结果中是否存在botskill触发意图
        List<Candidate> botSkillIntentList = candidates.stream().filter(Objects::nonNull)
                .filter(candidate -> isBotSkillIntent(candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(botSkillIntentList)) {
            return candidates;
        }
        //游戏的domain和botskill意图存在时将botskill任务删掉
        candidates.removeAll(botSkillIntentList);
        return candidates;
    }

    private static boolean isGamesDomain(Candidate candidate) {
        // The enum's subdomain ID is the receiver, so a candidate with a null subdomain ID does
        // not match.
        return IntentionDomain.GAMES.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isBotSkillIntent(Candidate candidate) {
        return Intention.TRIGGER_BOTSKILL.getIntentId().equals(candidate.getIntentId());
    }

}
