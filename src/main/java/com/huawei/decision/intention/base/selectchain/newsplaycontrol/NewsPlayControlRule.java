/*
 * Decides, on a built-in car device, whether news play-control intents should beat the generic
 * play-control intents. It collects the candidates found in the common play-control list from
 * vars, then the subset of those that are also news play-control intents. The news intents win
 * when the player app package equals a fixed package and either playback is on, or playback is
 * paused with that same package in the foreground. On a win, all common play-control candidates
 * are removed, the news ones are appended back, and vars gets isNewsPlayControlIntentWin set to
 * true. Callers therefore see both the candidate list and vars changed.
 */
package com.huawei.decision.intention.base.selectchain.newsplaycontrol;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 新闻查询中判决意图为播放控制时
 *
 */
public class NewsPlayControlRule {

    private static boolean isCommonPlayControlIntent(Map vars, Candidate candidate) {
        List<String> commonPlayControlIntent = PlayControlIntentUtils.getCommonPlayControlList(vars);
        return commonPlayControlIntent.contains(candidate.getIntentId());
    }

    private static boolean isNewsPlayControlIntent(Candidate candidate) {
        Set<String> newsPlayControlIntent = PlayControlIntentUtils.getNewsPlayControlIntent();
        return newsPlayControlIntent.contains(candidate.getIntentId());
    }

    /**
     * 车机上vassistantcar正在播放，或暂停播放且vassistantcar在前台时，新闻播放控制意图胜出
     * @param candidates 候选
     * @param vars 变量
     */
    public List<Candidate> filterNewsPlayControl(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        if(!VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_BUILTIN_CAR)){
            return candidates;
        }
        // 通用播放控制
        List<Candidate> commonPlayControIntent = candidates.stream().filter(Objects::nonNull).filter(candidate ->
                isCommonPlayControlIntent(vars, candidate)).collect(Collectors.toList());
        // Fewer than two common play-control candidates means there is no clash to resolve, so
        // nothing changes.
        if(CollectionUtils.isEmpty(commonPlayControIntent) || commonPlayControIntent.size() == 1) {
            return candidates;
        }
        // News candidates are drawn from the common subset, so only intents that appear in both
        // lists can win.
        List<Candidate> newsPlayControIntents = commonPlayControIntent.stream().filter(Objects::nonNull).
        filter(candidate -> isNewsPlayControlIntent(candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(newsPlayControIntents)) {
            return candidates;
        }
        // vassistantcar,正在播放
        if (VarsUtils.isPlaying(vars) && "com.huawei.vassistantcar".equals(
                VarsUtils.getPlayerAppPackage(vars))) {
            // Removing the whole common set and then re-adding the news subset leaves the news
            // candidates at the tail of the list, after any unrelated candidates.
            candidates.removeAll(commonPlayControIntent);
            candidates.addAll(newsPlayControIntents);
            vars.put("isNewsPlayControlIntentWin", true);
            return candidates;
        }
        // vassistantcar,暂停播放
        if (!VarsUtils.isPlaying(vars) && "com.huawei.vassistantcar".equals(
                VarsUtils.getForgroundPackage(vars)) && "com.huawei.vassistantcar".equals(
                VarsUtils.getPlayerAppPackage(vars))) {
            candidates.removeAll(commonPlayControIntent);
            candidates.addAll(newsPlayControIntents);
            vars.put("isNewsPlayControlIntentWin", true);
            return candidates;
        }
        return candidates;
    }
}
