/*
 * Narrows the candidates to music intents when the previous turn was play-music or search-music
 * and at least one music candidate carries a pronoun-music slot. Otherwise the input list is
 * returned unchanged. Unlike the clash rules, it does not edit the list passed in; on a match it
 * returns a new list holding only the music candidates, in their original order.
 */
package com.huawei.decision.intention.base.selectchain.pronoun;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotNameJudgmentsIntentListUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 音乐代词判决规则：上一轮意图为音乐类，且音乐类候选中带有代词音乐槽位时，只保留音乐类候选
 */
public class MusicPronounRule implements SelectOperation<Candidate> {

    private List<String> getMusicIntentIds() {
        return Arrays.asList(Intention.PLAY_MUSIC.getIntentId(),
                Intention.SEARCH_MUSIC.getIntentId());
    }

    /**
     * The list has a raw type, and matching relies on List.contains, that is on equals of the
     * intent id string.
     */
    private static boolean isIntentInList(List list, Candidate candidate) {
        return list.contains(candidate.getIntentId());
    }

    private static boolean hasPronounMusicSlot(Candidate candidate) {
        return SlotUtils.isContainSlotName(candidate, SlotNameJudgmentsIntentListUtils.getSlotNameForPronounMusic());
    }
    /**
     * 满足上述条件则留下音乐类的候选，否则返回原候选
     *
     * @param candidates 候选
     * @param vars 变量
     */
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        // With fewer than two candidates there is nothing to choose between, so the rule skips.
        if (CollectionUtils.isEmpty(candidates) || candidates.size() < 2 || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        String lastIntent = VarsUtils.getLastIntent(vars);
        List<String> musicIntentIds = getMusicIntentIds();
        if (!musicIntentIds.contains(lastIntent)) {
            return candidates;
        }
        List<Candidate> musicCandidates = candidates.stream().filter(candidate ->
                isIntentInList(musicIntentIds, candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(musicCandidates)) {
            return candidates;
        }
        // One pronoun-bearing music candidate is enough to keep all music candidates, including
        // those without the slot. For example, play-music with the slot and search-music without
        // it both survive, while any other intent is dropped.
        if (Optional.ofNullable(musicCandidates)
                .orElse(Collections.emptyList())
                .stream().anyMatch(candidate -> hasPronounMusicSlot(candidate))) {
            return musicCandidates;
        }
        return candidates;
    }
}
