/*
 * Picks the media play-control candidates to keep by running a fixed cascade in selectCandidates.
 * The stages run in this order: an appName slot decision, video player state, screen media info,
 * the subclass's app-domain and domain filters, playback state, then foreground and player package
 * arbitration with a device-priority fallback. The first stage that gives a non-empty or
 * subclass-approved result ends the decision. Subclasses supply the filtering and validity hooks
 * and record package results through setForegroundAppResult and setPlayerAppResult, while the
 * helpers here write result codes and DecisionInfo into the shared ResultIntent. The caller's
 * candidate list is changed in place: the pool from getFilteredCandidates is removed from it and
 * the stage's pick is appended back.
 */
package com.huawei.decision.intention.base.playcontrol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.decision.intention.base.basepackagedecision.impl.BasePackageDecisionImpl;
import com.huawei.decision.intention.data.AppType;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.MediaType;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.data.VassistantReaderStatue;
import com.huawei.decision.util.DefaultPriorityByDevice;
import com.huawei.decision.util.DteClientContextUtil;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.MediaAppNamesUtils;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 媒体播控公用处理逻辑
 */
public abstract class BaseMediaPlayControl extends BasePackageDecisionImpl {
    /**
     * Two is the smallest candidate count that needs a tie-break in the arbitration methods; it
     * also sizes the two-entry map that holds the appName slot's normalValue and origValue.
     */
    private static final int PAIR_SIZE = 2;

    /**
     * 判断domain候选结果是否有效
     *
     * @param domainCandidates 候选列表
     * @return true / false
     */
    public abstract boolean hasValidGroupResult(List<Candidate> domainCandidates);

    /**
     * 判断应用domain候选结果是否有效
     *
     * @param appDomainCandidates 候选列表
     * @return true / false
     */
    public abstract boolean hasValidLocalResult(List<Candidate> appDomainCandidates);

    /**
     * 获取domain列表
     *
     * @param candidates 包含所有domain列表
     * @param variableMap 上下文变量
     * @param intent 决策结果
     * @return 满足条件的列表
     */
    public abstract List<Candidate> getDomainCandidates(
            List<Candidate> candidates, Map<String, Object> variableMap, ResultIntent intent);

    /**
     * 获取应用domain列表
     *
     * @param candidates 包含所有domain列表
     * @param variableMap 上下文变量
     * @param intent 决策结果
     * @return 满足条件的列表
     */
    public abstract List<Candidate> getAppDomainCandidates(
            List<Candidate> candidates, Map<String, Object> variableMap, ResultIntent intent);

    /**
     * 设置前台播放器的决策结果
     *
     * @param pkgName 前台播放器包名
     * @param intent 决策结果
     */
    public abstract void setForegroundAppResult(String pkgName, ResultIntent intent);

    /**
     * 设置播放器的决策结果
     *
     * @param pkgName 播放器包名
     * @param intent 决策结果
     */
    public abstract void setPlayerAppResult(String pkgName, ResultIntent intent);

    /**
     * 过滤初选候选列表
     *
     * @param candidates 候选列表
     * @param variableMap 上下文变量
     * @return 过滤后的候选列表
     */
    public abstract List<Candidate> getFilteredCandidates(List<Candidate> candidates, Map<String, Object> variableMap);

    /**
     * 前台媒体播控信息中选择候选列表
     *
     * @param candidates 候选列表
     * @param variableMap 上下文变量
     * @return 前台的候选意图列表
     */
    public abstract List<Candidate> getForegroundCandidates(
            List<Candidate> candidates, Map<String, Object> variableMap);

    /**
     * 前台候选列表
     *
     * @param candidates 候选列表
     * @param variableMap 上下文变量
     * @param decisionPointSet 决策结果
     * @return 前台含意图的候选列表
     */
    public abstract List<Candidate> getForegroundIntentCandidates(
            List<Candidate> candidates, Map<String, Object> variableMap, ResultIntent decisionPointSet);

    /**
     * 播放器候选列表
     *
     * @param candidates 候选列表
     * @param variables 上下文变量
     * @return 播放器含意图的候选列表
     */
    public abstract List<Candidate> getPlayerIntentCandidates(List<Candidate> candidates,
            Map<String, Object> variables);

    /**
     * 获取音频类媒体类型
     *
     * @return 媒体类型列表
     */
    private List<String> getAudioMediaTypes() {
        // Local music, Bluetooth music and the third flow type all count as audio, and
        // filterByMediaType maps any of them to the music subdomain.
        return Arrays.asList(
                MediaType.LOCAL_MUSIC.getMediaType(),
                MediaType.BT_MUSIC.getMediaType(), MediaType.TENCENT_FLOW.getMediaType());
    }

    /**
     * 处理大屏情况下的播放器选择
     *
     * @param candidateList 候选领域
     * @param screensMediaAppInfo 大屏端类型
     * @return 选择后的领域列表,无数据时返回空列表
     */
    private List<Candidate> getCandidatesByScreenInfo(
            List<Candidate> candidateList, RequestIntent.ClientContext.ScreensMediaAppInfo screensMediaAppInfo) {
        // A null screen info leaves this empty list as the result, which selectCandidates reads as
        // "no screen-based choice" and moves on.
        List<Candidate> resultList = Collections.emptyList();
        if (Objects.nonNull(screensMediaAppInfo)) {
            // 根据大屏的类型确定领域
            resultList = filterByScreenAppType(candidateList, screensMediaAppInfo);
            if (CollectionUtils.isNotEmpty(resultList)) {
                return resultList;
            }
        }
        return resultList;
    }

    /**
     * 按屏幕应用类型过滤候选
     *
     * @param candidates 候选领域列表
     * @param screensMediaAppInfo 影音娱乐信息
     * @return 满足条件的列表
     */
    private List<Candidate> filterByScreenAppType(
            List<Candidate> candidates, RequestIntent.ClientContext.ScreensMediaAppInfo screensMediaAppInfo) {
        // 优先选择播放器
        List<Candidate> playerCandidates =
                DteClientContextUtil.getCandidatesByDteClientContext(
                        candidates, screensMediaAppInfo.getMediaPlayAppType());
        // The type of the app currently playing media outranks the foreground app's type; the
        // foreground type is tried only when no candidate matches the player type.
        if (CollectionUtils.isNotEmpty(playerCandidates)) {
            return playerCandidates;
        }

        // 前台类型匹配
        List<Candidate> foregroundCandidates =
                DteClientContextUtil.getCandidatesByDteClientContext(
                        candidates, screensMediaAppInfo.getForegroundAppType());
        if (CollectionUtils.isNotEmpty(foregroundCandidates)) {
            return foregroundCandidates;
        }

        // Neither the player type nor the foreground type matched any candidate.
        return Collections.emptyList();
    }

    /**
     * 按优先级添加优先级最高的候选
     *
     * @param candidates 结果候选列表
     * @param variables 上下文状态属性
     * @param sourceList 原始候选列表
     */
    private void addTopPriorityCandidate(
            List<Candidate> candidates, Map<String, Object> variables, List<Candidate> sourceList) {
        // DefaultPriorityByDevice orders candidates by the device's default domain priority, and
        // only the head is kept; an empty source list adds nothing to candidates.
        List<Candidate> sortedList = new DefaultPriorityByDevice(variables).sort(sourceList, variables);
        if (CollectionUtils.isNotEmpty(sortedList)) {
            candidates.add(sortedList.get(0));
        }
    }

    /**
     * 过滤vassistant阅读场景候选
     *
     * @param candidates 候选列表
     * @param variables 上下文变量
     * @return 过滤后的候选列表
     */
    private List<Candidate> filterVassistantReaderCandidates(
            List<Candidate> candidates, Map<String, Object> variables) {
        // Reader candidates count only when the reader is both the foreground player and in the
        // reading state; in every other state this filter gives an empty list.
        if (VassistantReaderStatue.VASSISTANT_READER_PLAYER.getStatue().equals(
                VarsUtils.getVassistantReaderWithForeground(variables))
                && VassistantReaderStatue.VASSISTANT_READER_READING.getStatue().equals(
                VarsUtils.getVassistantReaderState(variables))) {
            // On a hit, keepVassistantReaderCandidate has already shrunk candidates to its first
            // reader intent, so the same list object is returned.
            if (keepVassistantReaderCandidate(candidates)) {
                return candidates;
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }

    /**
     * 判定决策点是否为appName
     *
     * @param decisionPointList 决策结果
     * @return true / false
     */
    private boolean isAppNameDecision(ResultIntent decisionPointList) {
        // Optional.of throws on a null argument, so the ResultIntent must be non-null, which
        // selectCandidates ensures through isInvalidInput; a missing DecisionInfo or decision
        // point yields false.
        return Optional.of(decisionPointList)
                .map(ResultIntent::getDecisionInfo)
                .map(ResultIntent.DecisionInfo::getDecisionPoint)
                .map("appName"::equals)
                .orElse(false);
    }

    /**
     * 判断候选列表是否有效
     *
     * @param candidates 候选领域
     * @return true / false
     */
    private boolean hasCandidates(List<Candidate> candidates) {
        return CollectionUtils.isNotEmpty(candidates);
    }

    /**
     * 按播放包策略选择候选
     *
     * @param candidates 结果候选列表
     * @param variables 上下文状态属性
     * @param decisionPointList 决策点
     * @param sourceList 原始候选列表
     * @return true / false
     */
    private boolean selectByPlayerStrategies(List<Candidate> candidates,
            Map<String, Object> variables, ResultIntent decisionPointList, List<Candidate> sourceList) {
        // 前台仲裁
        List<Candidate> foregroundCandidates = mergeCandidates(
                filterByForegroundPackage(sourceList, variables), getForegroundCandidates(sourceList, variables));
        // selectByForegroundPackage may cut this list down to one entry before it is copied into
        // candidates.
        if (selectByForegroundPackage(foregroundCandidates, variables, decisionPointList)) {
            candidates.addAll(foregroundCandidates);
            return true;
        }

        // 处理响一声
        if (handleShortAudioControl(sourceList, variables)) {
            candidates.addAll(sourceList);
            return true;
        }

        // 播放器仲裁
        List<Candidate> playerCandidates = mergeCandidates(
                getForegroundIntentCandidates(sourceList, variables, decisionPointList),
                getPlayerIntentCandidates(sourceList, variables));
        // Same arbitration as the foreground stage, but keyed on the playing app's package.
        if (selectByPlayerApp(playerCandidates, variables, decisionPointList)) {
            candidates.addAll(playerCandidates);
            return true;
        }

        // With no foreground or player match the code is set to PACKAGE_NO_MATCH even when a
        // top-priority candidate is still appended, so the caller can get a candidate together
        // with that code.
        setPackageNoMatch(decisionPointList);
        // Argument order matters here: sourceList is the pool that gets ranked, and candidates is
        // the target that receives its top entry; the method returns true only if something was
        // appended.
        List<Candidate> topPriorityCandidates = appendTopPriorityCandidate(sourceList, variables, candidates);
        return CollectionUtils.isNotEmpty(topPriorityCandidates);
    }

    /**
     * 仅保留第一个vassistant阅读意图候选
     *
     * @param candidates 候选列表
     * @return 是否存在阅读意图候选
     */
    private boolean keepVassistantReaderCandidate(List<Candidate> candidates) {
        // The passed list is changed in place: on a match every other candidate is dropped and
        // only the first reader intent in list order remains; without a match the list is left as
        // it was.
        List<Candidate> readerCandidates =
                candidates.stream()
                        .filter(BaseMediaPlayControl::isVassistantReaderIntent)
                        .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(readerCandidates)) {
            candidates.clear();
            candidates.add(readerCandidates.get(0));
            return true;
        }
        return false;
    }

    /**
     * 判断列表是否存在继续播放意图
     *
     * @param candidates 候选列表
     * @return true / false
     */
    private boolean hasResumeIntent(List<Candidate> candidates) {
        // Resume intents for music, voice and video all count, so any one of them in the list
        // turns on the extra appName checks.
        List<String> resumeIntentList = Arrays.asList(
                Intention.RESUME_MUSIC.getIntentId(),
                Intention.RESUME_VOICE.getIntentId(),
                Intention.RESUME_VIDEO.getIntentId());
        return candidates.stream()
                .anyMatch(item -> containsIntentId(resumeIntentList, item));
    }

    /**
     * 按前台包名选择播控域
     *
     * @param combinedCandidates 候选列表
     * @param variables 播放状态相关上下文
     * @param decisionPointList 决策点
     * @return true / false
     */
    private boolean selectByForegroundPackage(List<Candidate> combinedCandidates,
            Map<String, Object> variables, ResultIntent decisionPointList) {
        // An empty list means no foreground match, which lets selectByPlayerStrategies move on to
        // the short-audio check.
        if (CollectionUtils.isEmpty(combinedCandidates)) {
            return false;
        }
        String foregroundPackageName = VarsUtils.getForgroundPackage(variables);
        // A single match needs no tie-break, so the foreground package is recorded as the result.
        if (combinedCandidates.size() == 1) {
            setForegroundAppResult(foregroundPackageName, decisionPointList);
            return true;
        }
        if (combinedCandidates.size() >= PAIR_SIZE) {
            // With two or more matches, an app-type match wins if one exists, and selectByAppType
            // then records the result itself; otherwise device priority picks the winner.
            List<Candidate> appTypeFiltered = selectByAppType(combinedCandidates,
                    foregroundPackageName,
                    decisionPointList, variables, "foregroundPkgName");
            if (CollectionUtils.isNotEmpty(appTypeFiltered)) {
                return true;
            }
            // The list is replaced in place by its highest-priority entry so the caller's addAll
            // copies only that winner.
            List<Candidate> sortedList = new DefaultPriorityByDevice(variables).sort(combinedCandidates, variables);
            setForegroundAppResult(foregroundPackageName, decisionPointList);
            combinedCandidates.clear();
            combinedCandidates.add(sortedList.get(0));
            return true;
        }
        return false;
    }

    /**
     * 判断输入是否无效
     *
     * @param candidates 可选领域
     * @param variables 上下文变量
     * @param decisionPointList 决策结果
     * @return true / false
     */
    private boolean isInvalidInput(List<Candidate> candidates,
            Map<String, Object> variables, ResultIntent decisionPointList) {
        // Any empty or null argument makes selectCandidates return an empty list before any list
        // or ResultIntent is changed.
        return CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(variables)
            || Objects.isNull(decisionPointList);
    }

    /**
     * 按播放器仲裁
     *
     * @param combinedCandidateList 候选列表
     * @param variables 播放状态相关上下文
     * @param decisionPointList 决策点
     * @return true / false
     */
    private boolean selectByPlayerApp(List<Candidate> combinedCandidateList,
            Map<String, Object> variables, ResultIntent decisionPointList) {
        // An empty list means no player match, so the caller falls through to PACKAGE_NO_MATCH and
        // the priority fallback.
        if (CollectionUtils.isEmpty(combinedCandidateList)) {
            return false;
        }
        String playerAppPackage = VarsUtils.getPlayerAppPackage(variables);
        // A single match needs no tie-break, so the player package is recorded as the result.
        if (combinedCandidateList.size() == 1) {
            setPlayerAppResult(playerAppPackage, decisionPointList);
            return true;
        }
        if (combinedCandidateList.size() >= PAIR_SIZE) {
            // selectByAppType records the player result itself when it succeeds, so a non-empty
            // return needs no further work here.
            List<Candidate> appTypeFiltered = selectByAppType(combinedCandidateList,
                    playerAppPackage,
                    decisionPointList, variables, "playerApp");
            if (CollectionUtils.isNotEmpty(appTypeFiltered)) {
                return true;
            }
            // Device priority breaks the tie; the list is replaced in place by its top entry so
            // the caller copies only that winner.
            List<Candidate> sortedList = new DefaultPriorityByDevice(variables).sort(combinedCandidateList, variables);
            setPlayerAppResult(playerAppPackage, decisionPointList);
            combinedCandidateList.clear();
            combinedCandidateList.add(sortedList.get(0));
            return true;
        }
        return false;
    }

    /**
     * 播放态决策
     *
     * @param candidates 候选列表
     * @param variables 上下文状态属性
     * @param decisionPointList 决策点
     * @return 决策结果
     */
    private List<Candidate> selectForPlayingState(
            List<Candidate> candidates, Map<String, Object> variables, ResultIntent decisionPointList) {
        // For devices whose vt id is in the listed set, the reported media type decides first: FM
        // keeps FM candidates and the audio types keep music ones. An empty match falls through to
        // the playback check.
        if (VarsUtils.getToyotaCarVtIds().contains(VarsUtils.getDeviceVtId(variables))) {
            List<Candidate> filteredCandidates = filterByMediaType(candidates, variables);
            if (CollectionUtils.isNotEmpty(filteredCandidates)) {
                return filteredCandidates;
            }
        }
        // When nothing is playing, only the reader scenario can decide here; any other non-playing
        // state returns an empty list so selectCandidates goes on to the package strategies.
        if (!VarsUtils.isPlaying(variables)) {
            List<Candidate> filteredCandidates = filterVassistantReaderCandidates(candidates, variables);
            if (CollectionUtils.isNotEmpty(filteredCandidates)) {
                return filteredCandidates;
            }
            return Collections.emptyList();
        }
        String playerAppPackage = VarsUtils.getPlayerAppPackage(variables);
        List<Candidate> playingCandidates = new ArrayList<>(10);
        // A candidate counts as playing when the playing app's package is among the packages the
        // device type maps to that candidate's subdomain and intent.
        for (Candidate candidate : candidates) {
            if (GetPackageNamesUtils.getPackageNamesByDeviceType(
                    candidate.getSubDomainId(), variables, candidate.getIntentId()).contains(playerAppPackage)) {
                playingCandidates.add(candidate);
            }
        }
        if (CollectionUtils.isNotEmpty(playingCandidates)) {
            if (playingCandidates.size() == 1) {
                // A sole owner of the playing package wins, and the player package is recorded as
                // the result.
                return resolvePlayerAppResult(playingCandidates, playerAppPackage, decisionPointList);
            }
            // With several owners, only an app-type match on a qualifying device settles the
            // choice here; otherwise the code falls through to domain priority.
            if (CollectionUtils.isNotEmpty(playingCandidates) && playingCandidates.size() > 1) {
                List<Candidate> appTypeFiltered =
                        selectByAppType(playingCandidates, playerAppPackage,
                                decisionPointList, variables, "playerApp");
                if (CollectionUtils.isNotEmpty(appTypeFiltered)) {
                    return appTypeFiltered;
                }
            }
        }
        // This fallback looks only at music, audiobook and FM candidates. Example: a pool of
        // video, music and FM with no package owner keeps whichever of music or FM ranks higher,
        // while a pool with none of these three subdomains returns an empty list.
        List<String> domainList = Arrays.asList(IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId(),
                IntentionDomain.AUDIO_BOOKS.getSubDomainId(), IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId());
        List<Candidate> domainCandidates = candidates.stream()
                .filter(item -> containsSubDomainId(domainList, item))
                .collect(Collectors.toList());
        // 按默认优先级获取优先级最高的领域
        List<Candidate> priorityFiltered =
                new DefaultPriorityByDevice(variables).sort(domainCandidates, variables);
        if (CollectionUtils.isNotEmpty(priorityFiltered)) {
            // The pool is replaced in place, so resolvePlayerAppResult returns it with exactly one
            // entry and records the player package even though that package matched no candidate.
            candidates.clear();
            candidates.add(priorityFiltered.get(0));
            return resolvePlayerAppResult(candidates, playerAppPackage, decisionPointList);
        }
        return Collections.emptyList();
    }

    /**
     * 判断结果列表是否合法
     *
     * @param candidates 选择的领域
     * @return true / false
     */
    private boolean hasValidIntentResult(List<Candidate> candidates) {
        return CollectionUtils.isNotEmpty(candidates);
    }

    private static boolean isAppCpIntent(Candidate candidate) {
        // App-CP intents are the only candidates whose slots selectByAppNameSlot searches for an
        // appName.
        return IntentDecisionUtils.appCpIntentList().contains(candidate.getIntentId());
    }

    private static boolean isVideoSubDomain(Candidate candidate) {
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isResumeAppMatch(Map<String, Object> variables,
            String normalValue, String origValue, Candidate item) {
        // A match on either the normalised or the original slot text against the resume app names
        // for the candidate's subdomain on this device is enough.
        return MediaAppNamesUtils.getResumeAppNamesBySubDomainId(item.getSubDomainId(), variables)
                .contains(normalValue)
                || MediaAppNamesUtils.getResumeAppNamesBySubDomainId(item.getSubDomainId(), variables)
                .contains(origValue);
    }

    private static boolean isAppTypeMatch(AppType appType, Candidate item) {
        // AppType carries its own subdomain id, so a match means the candidate belongs to the app
        // type reported in the context.
        return appType.getSubDomainId().equals(item.getSubDomainId());
    }

    private static boolean isFmSubDomain(Candidate candidate) {
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isMusicSubDomain(Candidate candidate) {
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isVassistantReaderIntent(Candidate candidate) {
        return PlayControlIntentUtils.getVassistantReaderIntents().contains(candidate.getIntentId());
    }

    private static boolean containsIntentId(List<String> intentIdList, Candidate candidate) {
        return intentIdList.contains(candidate.getIntentId());
    }

    private static boolean containsSubDomainId(List<String> subDomainIdList, Candidate candidate) {
        return subDomainIdList.contains(candidate.getSubDomainId());
    }

    private static boolean isCommonPlayControl(Map<String, Object> variables, Candidate candidate) {
        // This covers common play-control intents that are not also short-audio intents;
        // handleShortAudioControl removes these when a short-audio turn continues.
        return PlayControlIntentUtils.getCommonPlayControlList(variables).contains(candidate.getIntentId())
                && !PlayControlIntentUtils.getShortAudioPlayControlIntents().contains(candidate.getIntentId());
    }

    private static boolean isShortAudioIntent(Candidate candidate) {
        return PlayControlIntentUtils.getShortAudioPlayControlIntents()
                .contains(candidate.getIntentId());
    }

    /**
     * Same test as isShortAudioIntent; removeShortAudioCandidates uses this one.
     */
    private static boolean isShortAudioControlIntent(Candidate candidate) {
        return PlayControlIntentUtils.getShortAudioPlayControlIntents()
                .contains(candidate.getIntentId());
    }

    private void applyAppNameResult(List<Candidate> candidates, Map<String, Object> variables,
                                    ResultIntent decisionPointList, Map<String, String> slotMap,
                                    List<Candidate> singleCandidateList) {
        // One resume-capable candidate is appended directly, while several are narrowed to the top
        // device-priority one. Either way DecisionInfo records the appName point with the package
        // resolved from the first matching candidate's subdomain.
        if (singleCandidateList.size() == 1) {
            setAppNameDecisionInfo(variables, decisionPointList, slotMap, singleCandidateList);
            candidates.add(singleCandidateList.get(0));
        }
        if (singleCandidateList.size() > 1) {
            setAppNameDecisionInfo(variables, decisionPointList, slotMap, singleCandidateList);
            addTopPriorityCandidate(candidates, variables, singleCandidateList);
        }
    }

    private List<Candidate> appendTopPriorityCandidate(List<Candidate> candidates,
                                                       Map<String, Object> variables,
                                                       List<Candidate> filteredCandidates) {
        // Ranks the first list and appends its top entry to the second, returning that target
        // list; an empty ranking returns a fresh empty list and leaves the target unchanged.
        List<Candidate> priorityFiltered =
                new DefaultPriorityByDevice(variables).sort(candidates, variables);
        if (CollectionUtils.isNotEmpty(priorityFiltered)) {
            filteredCandidates.add(priorityFiltered.get(0));
            return filteredCandidates;
        }
        return Collections.emptyList();
    }

    private Map<String, String> extractAppNameSlot(Candidate candidate) {
        // Returns the first appName slot's normalValue and origValue. A null or JSON-null array,
        // or no appName slot at all, gives an empty map, which selectByAppNameSlot treats as "no
        // slot".
        JsonArray slotValueJsonArray = candidate.getCurrentSlotValues();
        if (slotValueJsonArray == null || slotValueJsonArray.isJsonNull()) {
            return Collections.emptyMap();
        }
        for (JsonElement jsonElement : slotValueJsonArray) {
            // Null, JSON-null and non-object entries are skipped instead of failing the whole
            // scan.
            if (jsonElement == null || jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
                continue;
            }
            JsonObject slotValueJsonObject = jsonElement.getAsJsonObject();
            String slotName = SlotUtils.getSlotName(slotValueJsonObject);
            if (!"appName".equals(slotName)) {
                continue;
            }
            String normalValue = SlotUtils.getNormalValue(slotValueJsonObject);
            String origValue = SlotUtils.getOrigValue(slotValueJsonObject);
            // Both keys are always present in a non-empty result, so callers read them without
            // checking containsKey.
            Map<String, String> resultMap = new HashMap<>(PAIR_SIZE);
            resultMap.put("normalValue", normalValue);
            resultMap.put("origValue", origValue);
            return resultMap;
        }
        return Collections.emptyMap();
    }

    private ResultCode resolveAppNameResultCode(Map<String, Object> variables,
                                                String normalValue, String origValue,
                                                List<Candidate> candidateList,
                                                List<Candidate> filteredCandidates) {
        // The checks run only when the app-CP candidates include a resume intent. Example: a name
        // unknown to every app list gives PACKAGE_NO_MATCH, and a known name that is not
        // resume-capable gives APP_NO_SUPPORT. A resume-capable name with no candidate whose
        // subdomain resumes it also gives APP_NO_SUPPORT. An empty app-name set skips its own
        // check.
        if (hasResumeIntent(filteredCandidates)) {
            Set<String> allAppList = MediaAppNamesUtils.getAllAppName(variables);
            if (CollectionUtils.isNotEmpty(allAppList) && !allAppList.contains(normalValue)
                    && !allAppList.contains(origValue)) {
                return ResultCode.PACKAGE_NO_MATCH;
            }
            Set<String> resumeAppList = MediaAppNamesUtils.getAllResumeAppName(variables);
            if (CollectionUtils.isNotEmpty(resumeAppList) && !resumeAppList.contains(normalValue)
                    && !resumeAppList.contains(origValue)) {
                return ResultCode.APP_NO_SUPPORT;
            }
            if (candidateList.size() == 0) {
                return ResultCode.APP_NO_SUPPORT;
            }
        }
        // Without a resume intent the code is SUCCESS here, and selectByAppNameSlot still maps an
        // empty match list to PACKAGE_NO_MATCH.
        return ResultCode.SUCCESS;
    }

    private List<Candidate> resolvePlayerAppResult(List<Candidate> candidates,
                                                   String playerAppPackage,
                                                   ResultIntent decisionPointList) {
        // The player package is recorded only when a candidate is returned.
        if (CollectionUtils.isNotEmpty(candidates)) {
            setPlayerAppResult(playerAppPackage, decisionPointList);
            return candidates;
        }
        return Collections.emptyList();
    }

    private void setPackageNoMatch(ResultIntent decisionPointList) {
        // Overwrites any result code set earlier on this ResultIntent.
        decisionPointList.setResultCode(ResultCode.PACKAGE_NO_MATCH);
    }

    /**
     * appName slot参数决策
     *
     * @param candidates 选择的领域
     * @param variables 上下文变量
     * @param decisionPointList 决策点
     * @return 选择的结果
     */
    private List<Candidate> selectByAppNameSlot(List<Candidate> candidates,
            Map<String, Object> variables, ResultIntent decisionPointList) {
        // With no app-CP intents, or no appName slot on the first one, the input list comes back
        // unchanged and no decision point is set, so selectCandidates goes on to its other stages.
        List<Candidate> filteredList = candidates.stream()
                .filter(BaseMediaPlayControl::isAppCpIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(filteredList)) {
            return candidates;
        }
        // Only the first app-CP candidate's slots are read; Optional.ofNullable covers a null
        // element in the list.
        Map<String, String> slotMap = Optional.ofNullable(filteredList.get(0))
                .map(this::extractAppNameSlot)
                .orElse(Collections.emptyMap());
        if (MapUtils.isEmpty(slotMap)) {
            return candidates;
        }
        // 移除appCp意图候选
        candidates.removeAll(filteredList);
        // getFilteredCandidates now sees the list with the app-CP candidates already removed.
        List<Candidate> filteredCandidates = getFilteredCandidates(candidates, variables);
        if (CollectionUtils.isNotEmpty(filteredCandidates)) {
            candidates.removeAll(filteredCandidates);
        }
        String normalValue = slotMap.get("normalValue");
        String origValue = slotMap.get("origValue");
        // Keeps only the app-CP candidates whose subdomain can resume the named app.
        List<Candidate> singleCandidateList = filterByResumeAppNames(
                variables, filteredList, normalValue, origValue);
        // Every path below sets DecisionInfo with the appName decision point, which is what makes
        // selectCandidates return this result straight away.
        ResultCode resultCode = resolveAppNameResultCode(
                variables, normalValue, origValue, singleCandidateList, filteredList);
        if (!ResultCode.SUCCESS.equals(resultCode)) {
            return failWithResultCode(candidates, variables, decisionPointList, filteredList, resultCode);
        }
        // An empty match under a SUCCESS code, for example when no resume intent is present, is
        // still reported as PACKAGE_NO_MATCH.
        if (singleCandidateList.size() == 0) {
            return failWithResultCode(
                    candidates, variables, decisionPointList, filteredList, ResultCode.PACKAGE_NO_MATCH);
        }
        applyAppNameResult(candidates, variables, decisionPointList, slotMap, singleCandidateList);
        return candidates;
    }

    private List<Candidate> failWithResultCode(List<Candidate> candidates, Map<String, Object> variables,
            ResultIntent decisionPointList, List<Candidate> filteredList, ResultCode resultCode) {
        // The package is null because no app could be matched; the top-priority app-CP candidate
        // is still appended so the caller has a domain to answer with the error code.
        decisionPointList.setDecisionInfo(new ResultIntent.DecisionInfo("appName", null));
        decisionPointList.setResultCode(resultCode);
        addTopPriorityCandidate(candidates, variables, filteredList);
        return candidates;
    }

    private void setAppNameDecisionInfo(Map<String, Object> variables, ResultIntent decisionPointList,
            Map<String, String> slotMap, List<Candidate> singleCandidateList) {
        // The original slot text is tried first, and the normalised value is used only when that
        // gives an empty package; the lookup uses the first matching candidate's subdomain.
        String pkgName1 = MediaAppNamesUtils.getPackageByAppNameSlotValue(
                variables, slotMap, "origValue", singleCandidateList.get(0).getSubDomainId());
        String pkgName2 = MediaAppNamesUtils.getPackageByAppNameSlotValue(
                variables, slotMap, "normalValue", singleCandidateList.get(0).getSubDomainId());
        String pkgName = TextUtils.isEmpty(pkgName1) ? pkgName2 : pkgName1;
        decisionPointList.setDecisionInfo(new ResultIntent.DecisionInfo("appName",
                pkgName));
    }

    /**
     * 处理点播场景下的播放器选择
     *
     * @param candidateList 候选领域
     * @param videoPlayerState 播放器状态
     * @return 选择后的领域列表,无数据时返回空列表
     */
    private List<Candidate> filterVideoPlayerCandidates(
            List<Candidate> candidateList, RequestIntent.ClientContext.VideoPlayerState videoPlayerState) {
        // A known video player package makes every video-subdomain candidate a winner; without it
        // this stage contributes nothing.
        if (Objects.isNull(videoPlayerState) || TextUtils.isEmpty(videoPlayerState.getPackageName())) {
            return Collections.emptyList();
        }
        return candidateList.stream()
                .filter(BaseMediaPlayControl::isVideoSubDomain)
                .collect(Collectors.toList());
    }

    private List<Candidate> filterByResumeAppNames(
            Map<String, Object> variables, List<Candidate> candidates,
            String normalValue, String origValue) {
        // Keeps the candidates for which isResumeAppMatch accepts either slot value.
        return candidates.stream()
                .filter(item -> isResumeAppMatch(variables, normalValue, origValue, item))
                .collect(Collectors.toList());
    }

    private List<Candidate> selectByAppType(List<Candidate> candidates, String pkgName,
            ResultIntent decisionPointList, Map<String, Object> variables, String flag) {
        // 按app类型选择
        AppType appType = AppType.getAppType(VarsUtils.getAppType(variables));
        if (!AppType.DEFAULT.equals(appType) && VarsUtils.isX1F1EvDevice(variables)) {
            List<Candidate> appTypeFiltered =
                    candidates.stream()
                            .filter(item -> isAppTypeMatch(appType, item))
                            .collect(Collectors.toList());
            // On a match the passed list is cut in place to the first matching candidate, so a
            // non-empty return means both the list and the result are already settled.
            if (CollectionUtils.isNotEmpty(appTypeFiltered)) {
                candidates.clear();
                candidates.add(appTypeFiltered.get(0));
                // flag works as a mode switch: "foregroundPkgName" records a foreground result,
                // and any other value records a player result.
                if ("foregroundPkgName".equals(flag)) {
                    setForegroundAppResult(pkgName, decisionPointList);
                } else {
                    setPlayerAppResult(pkgName, decisionPointList);
                }
                return candidates;
            }
        } else {
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }

    private List<Candidate> mergeCandidates(List<Candidate> foregroundCandidates,
            List<Candidate> playerCandidates) {
        // Concatenates in order without removing duplicates; null or empty inputs are skipped, so
        // the result is never null.
        List<Candidate> combinedCandidates = new ArrayList<>(10);
        if (CollectionUtils.isNotEmpty(foregroundCandidates)) {
            combinedCandidates.addAll(foregroundCandidates);
        }
        if (CollectionUtils.isNotEmpty(playerCandidates)) {
            combinedCandidates.addAll(playerCandidates);
        }
        return combinedCandidates;
    }

    /**
     * 按照媒体类型匹配领域
     *
     * @param candidates 初选获取候选
     * @param variables 上下文变量
     * @return 获取到的domain
     */
    public List<Candidate> filterByMediaType(List<Candidate> candidates, Map<String, Object> variables) {
        // Null entries are skipped. A null or unlisted media type matches neither branch and gives
        // an empty list.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(variables)) {
            return Collections.emptyList();
        }
        String mediaType = VarsUtils.getMediaType(variables);
        // LOCAL_FM keeps the FM subdomain candidates.
        if (MediaType.LOCAL_FM.getMediaType().equals(mediaType)) {
            return candidates.stream()
                    .filter(Objects::nonNull)
                    .filter(BaseMediaPlayControl::isFmSubDomain).collect(Collectors.toList());
        }
        if (getAudioMediaTypes().contains(mediaType)) {
            return candidates.stream()
                    .filter(Objects::nonNull)
                    .filter(BaseMediaPlayControl::isMusicSubDomain)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * 获取直播和点播中的包名列表
     *
     * @param variableMap 上下文变量
     * @return 包名列表
     */
    protected Set<String> getVideoAndLivePackages(Map<String, Object> variableMap) {
        // The set merges packages listed under both subdomains; 100 is only the initial capacity.
        Set<String> videoAndLivePackages = new HashSet<>(100);
        videoAndLivePackages.addAll(GetPackageNamesUtils.getPackageNamesByDeviceType(
                IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId(), variableMap, ""));
        videoAndLivePackages.addAll(GetPackageNamesUtils.getPackageNamesByDeviceType(
                IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId(), variableMap, ""));
        return videoAndLivePackages;
    }

    /**
     * 处理响一声场景的domain选择
     *
     * @param candidates 输入的候选domain
     * @param variables 上下文变量
     * @return 响一声场景处理是否成功
     */
    protected boolean handleShortAudioControl(List<Candidate> candidates, Map<String, Object> variables) {
        // With no short-audio candidates present it returns false and leaves the list untouched.
        if (MapUtils.isEmpty(variables) || CollectionUtils.isEmpty(candidates)) {
            return false;
        }
        // 过滤响一声类领域
        List<Candidate> filteredCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(BaseMediaPlayControl::isShortAudioIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(filteredCandidates)) {
            return false;
        }
        // If the previous turn was a short-audio or play-sound intent, the short-audio candidates
        // stay and the common play-control ones are dropped. Example: a list holding a short-audio
        // intent and a common pause intent becomes just the short-audio one, and the method
        // returns true.
        if (PlayControlIntentUtils
                .getShortAudioPlayControlIntents()
                .contains(VarsUtils.getLastIntent(variables))
                || Intention.PLAY_SOUND.getIntentId().equals(VarsUtils.getLastIntent(variables))) {
            List<Candidate> commonCandidates = candidates.stream()
                    .filter(Objects::nonNull)
                    .filter(item ->
                            isCommonPlayControl(variables, item))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(commonCandidates)) {
                candidates.removeAll(commonCandidates);
            }
            return true;
        } else {
            // 若上一轮意图非响一声类意图,移除响一声类自身
            candidates.removeAll(filteredCandidates);
            return false;
        }
    }

    /**
     * 上一轮意图非响一声类意图时,移除响一声类领域
     *
     * @param candidateList 候选领域列表
     * @param variables 上下文状态属性
     */
    protected void removeShortAudioCandidates(List<Candidate> candidateList, Map<String, Object> variables) {
        // Does the same removal as handleShortAudioControl's false branch on its own: short-audio
        // candidates are dropped unless the previous turn was short-audio or play-sound.
        List<Candidate> filteredCandidates =
                candidateList.stream()
                        .filter(Objects::nonNull)
                        .filter(BaseMediaPlayControl::isShortAudioControlIntent)
                        .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(filteredCandidates)
                && !PlayControlIntentUtils.getShortAudioPlayControlIntents()
                .contains(VarsUtils.getLastIntent(variables))
                && !Intention.PLAY_SOUND.getIntentId().equals(VarsUtils.getLastIntent(variables))) {
            candidateList.removeAll(filteredCandidates);
        }
    }

    /**
     * 选择候选,返回结果
     *
     * @param candidates 输入的候选domain
     * @param variables 上下文变量
     * @param decisionPoints 决策点
     * @return 获取到的domain
     */
    public List<Candidate> selectCandidates(
            List<Candidate> candidates, Map<String, Object> variables, ResultIntent decisionPoints) {
        if (isInvalidInput(candidates, variables, decisionPoints)) {
            return Collections.emptyList();
        }

        // appName slot参数决策
        List<Candidate> selectByAppNameSlot = selectByAppNameSlot(candidates, variables, decisionPoints);
        // The appName decision point is set on every path where the slot was used, so seeing it
        // means that stage has decided.
        if (isAppNameDecision(decisionPoints)) {
            return selectByAppNameSlot;
        }

        // 移除过滤出的候选
        List<Candidate> filteredCandidates = getFilteredCandidates(candidates, variables);
        if (!hasCandidates(filteredCandidates)) {
            return Collections.emptyList();
        }
        // The pool is taken out of candidates so each stage can append only its pick; candidates
        // outside the pool pass through unchanged.
        candidates.removeAll(filteredCandidates);
        // Fallback intents are dropped after the removal, so they end up neither in candidates nor
        // in the pool.
        filteredCandidates = IntentDecisionUtils.filterFallBackIntent(filteredCandidates);

        // 点播场景下的播放器选择
        RequestIntent.ClientContext.VideoPlayerState videoPlayerState =
                VarsUtils.getVideoPlayerState(variables);
        List<Candidate> result = filterVideoPlayerCandidates(filteredCandidates, videoPlayerState);
        if (CollectionUtils.isNotEmpty(result)) {
            // A non-empty result implies videoPlayerState is non-null with a package name, because
            // filterVideoPlayerCandidates checks both; the decision point is left empty.
            decisionPoints.setDecisionInfo(new ResultIntent.DecisionInfo("",
                    videoPlayerState.getPackageName()));
            candidates.addAll(result);
            return candidates;
        }

        // 屏显相关信息场景下的播放器选择
        Optional<RequestIntent.ClientContext.ScreensMediaAppInfo> mediaInfo =
                DteClientContextUtil.getMediaInfo(filteredCandidates, variables);
        result = getCandidatesByScreenInfo(filteredCandidates, mediaInfo.orElse(null));
        if (CollectionUtils.isNotEmpty(result)) {
            // Unlike the other stages, this returns the screen-matched list alone, without the
            // candidates outside the pool.
            return result;
        }

        // 按应用domain过滤
        result = getAppDomainCandidates(filteredCandidates, variables, decisionPoints);
        // Validity is left to the subclass; a rejected result moves on to the domain filter.
        if (hasValidLocalResult(result)) {
            candidates.addAll(result);
            return candidates;
        }

        // 按domain意图过滤
        result = getDomainCandidates(filteredCandidates, variables, decisionPoints);
        if (hasValidGroupResult(result)) {
            candidates.addAll(result);
            return candidates;
        }

        // 按播放态决策
        result = selectForPlayingState(filteredCandidates, variables, decisionPoints);
        if (hasValidIntentResult(result)) {
            candidates.addAll(result);
            return candidates;
        }

        // 播放包决策
        if (selectByPlayerStrategies(candidates, variables, decisionPoints, filteredCandidates)) {
            return candidates;
        }
        return Collections.emptyList();
    }
}
