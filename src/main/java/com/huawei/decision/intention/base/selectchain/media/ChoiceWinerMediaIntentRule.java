/*
 * Second-level arbitration among media control intents. apply takes the media candidates from
 * MediaIntentionFilterRule.filter2 and acts only when there are two or more.
 * resolveMediaCandidates runs them through a fixed cascade: app slot, hot words, voice-artist
 * allow list with music sort, media category, client context app type, foreground package, then a
 * scene-dependent sort, with the first element as the last resort. Each stage either ends the
 * cascade with its result or, when it returned two or more candidates, narrows the working set for
 * the next stage. The resolved candidates stay in the input list and the other media candidates
 * are removed. In kids mode the losers are also ranked and saved into params with the winner.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.base.selectchain.AppSupportRule;
import com.huawei.decision.intention.data.AppType;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.util.DefaultPriorityByDevice;
import com.huawei.decision.util.DteClientContextUtil;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 播控类意图二层仲裁选优规则
 */
public class ChoiceWinerMediaIntentRule implements SelectOperation<Candidate> {
    private static final String LOG_TAG = "ChoiceWinerMediaIntentRule";

    /**
     * A stage that returns exactly SINGLE_SIZE candidates ends the cascade. EMPTY_SIZE is used
     * only as index 0 when the winner is read.
     */
    private static final int SINGLE_SIZE = 1;
    private static final int EMPTY_SIZE = 0;

    /**
     * 音乐二次选优
     *
     * @param params    params
     * @param voiceList 音乐候选
     * @return 音乐命中规则二次选优结果
     */
    private List<Candidate> pickBestByMusicSort(Map<String, Object> params, List<Candidate> voiceList) {
        // Yields at most one candidate. It is empty when the input is empty or when the sort picks
        // nothing.
        if (CollectionUtils.isNotEmpty(voiceList)) {
            Optional<Candidate> candidate = MediaMusicVoiceNewsSortRule.selectTopCandidate(voiceList, params);
            if (candidate.isPresent()) {
                return Collections.singletonList(candidate.get());
            }
        }
        return Collections.emptyList();
    }

    /**
     * 音乐规则二次筛选
     *
     * @param winnerCandidate 选优候选
     * @param params     params
     * @return 二次筛选结果
     */
    private List<Candidate> filterVoiceArtistCandidates(List<Candidate> winnerCandidate, Map<String, Object> params) {
        // A new allow list is built from params on each call. The VOICE_ARTIST filter returns at
        // most one audiobook candidate.
        List<Candidate> singerCandidates = new FilterAllowList(params).filterByAppType(winnerCandidate,
                AppType.VOICE_ARTIST);
        if (CollectionUtils.isNotEmpty(singerCandidates)) {
            return singerCandidates;
        }
        return Collections.emptyList();
    }

    /**
     * 多个候选直接返回
     *
     * @param candidates 候选
     * @param result     命中结果
     * @return 多个直接返回
     */
    private List<Candidate> preferMultipleCandidates(List<Candidate> candidates, List<Candidate> result) {
        // A stage result replaces the working set only when it holds two or more candidates. With
        // zero or one the previous set is kept. For example, with 3 candidates and 2 hot-word
        // matches the set shrinks to those 2; with 0 matches it stays at 3.
        if (CollectionUtils.isNotEmpty(result) && result.size() > SINGLE_SIZE) {
            return result;
        }
        return candidates;
    }

    /**
     * 媒体类目规则二次筛选
     *
     * @param candidates 候选
     * @param params     params
     * @return 二次筛选结果
     */
    private List<Candidate> filterMediaCategoryCandidates(List<Candidate> candidates, Map<String, Object> params) {
        // Only the first category group chosen by MediaCategoryRule is used.
        List<Candidate> categoryCandidates = new MediaCategoryRule().filterFirstGroup(candidates, params);
        if (CollectionUtils.isNotEmpty(categoryCandidates)) {
            return categoryCandidates;
        }
        return Collections.emptyList();
    }

    /**
     * 按照支持的前台Package列表匹配
     *
     * @param params   params
     * @param allCandidates 候选
     * @return 匹配结果
     */
    private List<Candidate> filterByForegroundPackage(Map<String, Object> params, List<Candidate> allCandidates) {
        List<Candidate> result = new ArrayList<>();
        // Maps a subdomain id to the package names that serve it. With no map or no foreground
        // package, nothing can match and the empty result sends the cascade on to the final sort.
        Map<String, List<String>> audioSubDomainMap = VarsUtils.getSupportedDeviceSubdomainPkgMap(params);
        String forgroundPackage = VarsUtils.getForgroundPackage(params);
        if (MapUtils.isEmpty(audioSubDomainMap) || TextUtils.isEmpty(forgroundPackage)) {
            return result;
        }

        for (Candidate candidate : allCandidates) {
            List<String> matchedApps;
            // Story intents are looked up under one fixed subdomain key instead of their own
            // subdomain id.
            if (IntentDecisionUtils.getStoryIntentIds().contains(candidate.getIntentId())) {
                matchedApps = audioSubDomainMap.getOrDefault("010031004", Collections.emptyList());
            } else {
                matchedApps = audioSubDomainMap.getOrDefault(candidate.getSubDomainId(), Collections.emptyList());
            }
            // A candidate is kept when the foreground package is one of the packages listed for
            // its key.
            if (matchedApps.contains(forgroundPackage)) {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * 媒体播控的最优选择
     *
     * @param params     params
     * @param candidates 候选意图对象
     * @return 最优选择
     */
    private Optional<Candidate> selectBestCandidate(Map<String, Object> params, List<Candidate> candidates) {
        // In the all-scene case the device priority order is used, keyed by the deviceType slot
        // value. Otherwise the music, voice and news sort picks the top candidate.
        if (VarsUtils.isBelongAllScene(params)) {
            return DefaultPriorityByDevice.sortRule(candidates, params,
                    SlotUtils.getNormalValueByCandidates(candidates, "deviceType"));
        }
        // 普通场景走仲裁规则
        return MediaMusicVoiceNewsSortRule.selectTopCandidate(candidates, params);
    }

    /**
     * 视频提取
     *
     * @param candidates 总候选
     * @return 文学名著候选
     */
    private List<Candidate> extractVoiceSearchCandidates(List<Candidate> candidates) {
        // Removes the search-video candidates from the given list as well as returning them, so
        // the caller's list is changed.
        List<Candidate> searchCandidates = candidates.stream()
                .filter(ChoiceWinerMediaIntentRule::isSearchVideoIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(searchCandidates)) {
            // Removing the candidates here and re-adding them at the caller moves them to the end.
            // For example, [searchVideo A, music B] becomes [B, A], which matters for the get(0)
            // fallback.
            candidates.removeAll(searchCandidates);
        }
        return searchCandidates;
    }

    /**
     * 百灵模块规则
     *
     * @param allCandidates 候选
     * @param params        params
     * @return 百灵模块筛选结果
     */
    private List<Candidate> resolveMediaCandidates(List<Candidate> allCandidates, Map<String, Object> params) {
        // Copy, so the first working set is separate from allCandidates, which is mediaCandidates
        // in apply.
        List<Candidate> assignCandidates = new ArrayList<>(allCandidates);
        // 有App slot 值
        if (AppSupportRule.hasAppSlotValue(assignCandidates)) {
            List<Candidate> appCandidates = AppSupportRule.filterAppCandidates(assignCandidates, params);
            // A single app-slot match wins at once and is the only path that logs the winner.
            if (appCandidates.size() == SINGLE_SIZE) {
                logCandidate(appCandidates.get(0));
                return appCandidates;
            }
            assignCandidates = preferMultipleCandidates(assignCandidates, appCandidates);
        }
        List<Candidate> hotWords = new HotWordSortRule().collectHotWordCandidates(assignCandidates, params);
        // Checked before preferMultipleCandidates, so a lone hot-word match is returned rather
        // than being ignored as too small to narrow the set.
        if (hotWords.size() == SINGLE_SIZE) {
            return hotWords;
        }

        assignCandidates = preferMultipleCandidates(assignCandidates, hotWords);
        // Any artist match gives exactly one winner through the music sort. No match falls through
        // to the category stage.
        List<Candidate> singerCandidates = filterVoiceArtistCandidates(assignCandidates, params);
        List<Candidate> singerWinner = pickBestByMusicSort(params, singerCandidates);
        if (CollectionUtils.isNotEmpty(singerWinner)) {
            return singerWinner;
        }

        List<Candidate> mediaCategories = filterMediaCategoryCandidates(assignCandidates, params);
        if (CollectionUtils.isNotEmpty(mediaCategories) && mediaCategories.size() == SINGLE_SIZE) {
            return mediaCategories;
        }
        assignCandidates = preferMultipleCandidates(assignCandidates, mediaCategories);

        // Search-video candidates are moved to the tail of the working set before the
        // client-context and fallback steps look at its order.
        List<Candidate> voiceSearchCandidates = extractVoiceSearchCandidates(assignCandidates);
        if (CollectionUtils.isNotEmpty(voiceSearchCandidates)) {
            assignCandidates.addAll(voiceSearchCandidates);
        }

        // 增加端上context后的播控解决方案
        Optional<RequestIntent.ClientContext.ScreensMediaAppInfo> mediaClientContextOptional =
                DteClientContextUtil.getMediaInfo(assignCandidates, params);
        // Unlike most stages, the client-context path returns every candidate matching the
        // foreground app type, which may be more than one.
        if (mediaClientContextOptional.isPresent()) {
            RequestIntent.ClientContext.ScreensMediaAppInfo screensMediaAppInfo = mediaClientContextOptional.get();
            // 按照前端播放App的类型过滤候选
            List<Candidate> clientContextCandidates =
                    DteClientContextUtil.getCandidatesByDteClientContext(assignCandidates,
                            screensMediaAppInfo.getForegroundAppType());
            if (CollectionUtils.isNotEmpty(clientContextCandidates)) {
                return clientContextCandidates;
            }
        }

        // 播控意图与前台应用匹配
        List<Candidate> foregroundAudio = filterByForegroundPackage(params, assignCandidates);
        // 只有一个候选是前台app支持的意图
        if (foregroundAudio.size() == SINGLE_SIZE) {
            return foregroundAudio;
        }

        // 媒体播控的最优选择
        Optional<Candidate> candidate = selectBestCandidate(params, assignCandidates);
        if (candidate.isPresent()) {
            return Collections.singletonList(candidate.get());
        }
        // The working set still has at least two entries here: it is only replaced by results
        // larger than one, and the search-video candidates are added back.
        return Collections.singletonList(assignCandidates.get(0));
    }

    /**
     * 媒体候选是否存在2个及以上
     *
     * @param mediaCandidates 候选列表
     * @return 是否为多个候选
     */
    private boolean hasMultipleCandidates(List<Candidate> mediaCandidates) {
        // True only for two or more entries. A lone media candidate needs no arbitration.
        return CollectionUtils.isNotEmpty(mediaCandidates) && mediaCandidates.size() >= 2;
    }

    private static boolean isSearchVideoIntent(Candidate candidate) {
        return Intention.SEARCH_VIDEO_ARTISTIC_WORKS.getIntentId().equals(candidate.getIntentId())
                || Intention.SEARCH_VIDEO_INFORMATION.getIntentId().equals(candidate.getIntentId());
    }

    private void logCandidate(Candidate candidate) {
        // Printf-style log of the identifying fields of the candidate chosen by the app-slot
        // stage.
        Logger.i(LOG_TAG, "MediaMusicVoiceNewsSortRule intentId = %s, intentName = %s, taskModeId = %s, subDoMainId = %s",
                candidate.getIntentId(), candidate.getIntentName(), candidate.getTaskModelId(),
                candidate.getSubDomainId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> list, Map<String, Object> params) {
        if (CollectionUtils.isEmpty(list) || MapUtils.isEmpty(params)) {
            return list;
        }

        // filter2 is called with null params, so the media extraction here does not depend on
        // request variables.
        List<Candidate> mediaCandidates = new MediaIntentionFilterRule().filter2(list, null);
        if (!hasMultipleCandidates(mediaCandidates)) {
            return list;
        }
        Candidate winnerCandidate;

        // The first element of the result is treated as the winner, even when the client-context
        // stage returns several candidates.
        List<Candidate> result = resolveMediaCandidates(mediaCandidates, params);
        if (CollectionUtils.isNotEmpty(result)) {
            winnerCandidate = result.get(EMPTY_SIZE);
            // After this removal mediaCandidates holds only the losing media candidates.
            mediaCandidates.removeAll(result);

            // 儿童模式下未执行的意图优先级排序
            if (VarsUtils.isMobileTvKidsModeScene(params) && CollectionUtils.isNotEmpty(mediaCandidates)) {
                MediaMusicVoiceNewsSortRule sortRule = new MediaMusicVoiceNewsSortRule(params);
                List<Candidate> failList = sortRule.sort(mediaCandidates, params);
                VarsUtils.saveMediaDecisionInfo(params, winnerCandidate, failList);
            }
        }
        // Drops the losing media candidates from the caller's list. Non-media candidates and every
        // resolved candidate stay, and the list is changed in place.
        list.removeAll(mediaCandidates);
        return list;
    }
}
