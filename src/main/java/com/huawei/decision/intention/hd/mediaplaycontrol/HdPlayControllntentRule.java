/*
 * Supplies the device-specific hooks of the inherited play-control flow that decides which media
 * play-control intent and which app should answer. decideIntents checks its inputs, runs the
 * inherited selectCandidates and wraps a non-empty result. getAppDomainCandidates narrows
 * candidates to resume intents and accepts a single one when the device type allows it. With
 * several resume intents it falls back to the device's default priority. App decisions are
 * recorded on the ResultIntent as decision info keyed foregroundApp or playerApp.
 * getDomainCandidates may set a result code and rewrites the caller's list in place.
 */
package com.huawei.decision.intention.hd.mediaplaycontrol;

import com.huawei.decision.intention.base.playcontrol.BaseMediaPlayControl;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.util.DefaultPriorityByDevice;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Hd Decision-making logic for multimedia playback control domains
 */
public class HdPlayControllntentRule extends BaseMediaPlayControl {

    /**
     * Keeps, in input order, the candidates whose intent id is one of five resume intents: music,
     * video, voice, news and FM.
     */
    private List<Candidate> filterResumeIntents(List<Candidate> candidates) {
        List<String> intentIds = Arrays.asList(Intention.RESUME_MUSIC.getIntentId(),
            Intention.RESUME_VIDEO.getIntentId(), Intention.RESUME_VOICE.getIntentId(),
            Intention.RESUME_NEWS.getIntentId(), Intention.RESUME_FM.getIntentId());
        return candidates.stream()
            .filter(candidate -> containsIntent(intentIds, candidate)).collect(Collectors.toList());
    }

    /**
     * The three any-match helpers test different resume subsets: the four media resumes without
     * news, then music/voice/FM, then video/news.
     */
    private boolean hasResumeMediaCandidate(List<Candidate> candidates) {
        return candidates.stream().anyMatch(candidate -> isResumeMediaIntent(candidate));
    }

    private boolean hasResumeMusicVoiceFm(List<Candidate> candidates) {
        return candidates.stream().anyMatch(candidate -> isResumeMusicVoiceFmIntent(candidate));
    }

    private boolean hasResumeVideoNews(List<Candidate> candidates) {
        return candidates.stream().anyMatch(candidate -> isResumeVideoNewsIntent(candidate));
    }

    /**
     * Membership tests used as stream filters. Both read the candidate's id directly, so the
     * candidate must be non-null.
     */
    private static boolean containsSubDomain(List<String> subDomainIds, Candidate candidate) {
        return subDomainIds.contains(candidate.getSubDomainId());
    }

    private static boolean containsIntent(List<String> intentIds, Candidate candidate) {
        return intentIds.contains(candidate.getIntentId());
    }

    /**
     * 判断候选意图是否为恢复音乐、恢复有声、恢复电台或恢复视频的意图
     *
     * @param candidate 多媒体控制对应的意图
     * @return true 当前意图为多媒体媒体恢复类的意图
     */
    private static boolean isResumeMediaIntent(Candidate candidate) {
        // Resume news is not part of this set.
        return Intention.RESUME_MUSIC.getIntentId().equals(candidate.getIntentId())
            || Intention.RESUME_VOICE.getIntentId().equals(candidate.getIntentId())
            || Intention.RESUME_FM.getIntentId().equals(candidate.getIntentId())
            || Intention.RESUME_VIDEO.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isResumeMusicVoiceFmIntent(Candidate candidate) {
        return Intention.RESUME_MUSIC.getIntentId().equals(candidate.getIntentId())
            || Intention.RESUME_VOICE.getIntentId().equals(candidate.getIntentId())
            || Intention.RESUME_FM.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isResumeVideoNewsIntent(Candidate candidate) {
        return Intention.RESUME_VIDEO.getIntentId().equals(candidate.getIntentId())
            || Intention.RESUME_NEWS.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Looks up the package names that support the first candidate's sub-domain and intent, so the
     * list must be non-empty. The foreground app wins over the player app, and when both are
     * supported only foregroundApp is recorded. Example: a supported foreground app a gives
     * (foregroundApp, a); otherwise a supported player app b gives (playerApp, b); if neither is
     * supported, nothing is recorded. On every path the list is returned unchanged.
     */
    private List<Candidate> applyAppDecision(List<Candidate> candidates, Map<String, Object> vars,
        ResultIntent resultIntent) {
        String foregroundApp = VarsUtils.getForgroundPackage(vars);
        String playerApp = VarsUtils.getPlayerAppPackage(vars);
        // 前台应用支持该意图时，优先记录前台应用
        if (!TextUtils.isEmpty(foregroundApp) && GetPackageNamesUtils.getPackageNamesByDeviceType(candidates.get(0)
            .getSubDomainId(), vars, candidates.get(0).getIntentId()).contains(foregroundApp)) {
            resultIntent.setDecisionInfo(new ResultIntent.DecisionInfo("foregroundApp", foregroundApp));
            return candidates;
        }
        if (!TextUtils.isEmpty(playerApp) && GetPackageNamesUtils.getPackageNamesByDeviceType(candidates.get(0)
            .getSubDomainId(), vars, candidates.get(0).getIntentId()).contains(playerApp)) {
            resultIntent.setDecisionInfo(new ResultIntent.DecisionInfo("playerApp", playerApp));
        }
        return candidates;
    }

    /**
     * Returns the top candidate by device default priority. It returns empty when no choice is
     * needed or none can be made.
     */
    private static Optional<Candidate> pickDefaultCandidate(List<Candidate> candidates,
        Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return Optional.empty();
        }
        String foregroundApp = "";
        String playerApp = "";
        // Package names are read only when the context holds a RequestIntent.ClientContext.
        // Otherwise both stay empty strings for the check below.
        Object clientContext = vars.get("clientContext");
        if (clientContext instanceof RequestIntent.ClientContext) {
            foregroundApp = VarsUtils.getForgroundPackage(vars);
            playerApp = VarsUtils.getPlayerAppPackage(vars);
        }
        // foregroundApp在已知包里面，或者playerApp存在，无需设置default
        if (GetPackageNamesUtils.getAllPackageNamesByDeviceType(vars).contains(foregroundApp)
            || !TextUtils.isEmpty(playerApp)) {
            return Optional.empty();
        }
        // 按设备默认优先级取第一个候选意图
        DefaultPriorityByDevice defaultPriorityByDevice = new DefaultPriorityByDevice(vars);
        // DefaultPriorityByDevice is built from the context, and the first element of its sorted
        // list is the default. An empty sort result yields an empty Optional.
        List<Candidate> result = defaultPriorityByDevice.sort(candidates, vars);
        if (CollectionUtils.isNotEmpty(result)) {
            return Optional.of(result.get(0));
        }
        return Optional.empty();
    }

    @Override
    public boolean hasValidGroupResult(List<Candidate> candidates) {
        // Both validity checks treat any non-empty list as a valid result.
        return CollectionUtils.isNotEmpty(candidates);
    }

    @Override
    public boolean hasValidLocalResult(List<Candidate> candidates) {
        return CollectionUtils.isNotEmpty(candidates);
    }

    @Override
    public List<Candidate> getDomainCandidates(List<Candidate> candidates, Map<String, Object> vars,
        ResultIntent resultIntent) {
        // Unlike pickDefaultCandidate, these names are read without checking the client context
        // type.
        String foregroundApp = VarsUtils.getForgroundPackage(vars);
        String playerApp = VarsUtils.getPlayerAppPackage(vars);
        // foregroundApp在已知包里面，或者playerApp存在，返回空列表
        if (GetPackageNamesUtils.getAllPackageNamesByDeviceType(vars).contains(foregroundApp)
            || !TextUtils.isEmpty(playerApp)) {
            return Collections.emptyList();
        }

        // When the inherited short-audio handling accepts the candidates, they are returned
        // unchanged and no result code is set.
        if (handleShortAudioControl(candidates, vars)) {
            return candidates;
        }
        // The result code is set before sorting, so it stays on the ResultIntent even when the
        // sort yields nothing and an empty list is returned.
        resultIntent.setResultCode(ResultCode.NO_MEDIA_PLAY);
        DefaultPriorityByDevice defaultPriorityByDevice = new DefaultPriorityByDevice(vars);
        List<Candidate> result = defaultPriorityByDevice.sort(candidates, vars);
        if (CollectionUtils.isNotEmpty(result)) {
            // Rewrites the caller's list in place so it holds only the top candidate, which means
            // the list must be mutable. The same list object is returned.
            candidates.clear();
            candidates.add(result.get(0));
            return candidates;
        }
        return Collections.emptyList();
    }

    @Override
    public List<Candidate> getAppDomainCandidates(List<Candidate> candidates, Map<String, Object> vars,
        ResultIntent resultIntent) {
        // Guard: any missing input means no app-domain decision.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars) || null == resultIntent) {
            return Collections.emptyList();
        }
        // 1、先筛选出当前的所有恢复意图
        List<Candidate> resumeIntents = filterResumeIntents(candidates);
        List<Candidate> finalCandidates = new ArrayList<>(10);
        // Built-in car devices accept a lone resume intent. The device matched by isX1F1EvDevice
        // also accepts a lone resume video, while other car devices accept only music, voice or
        // FM. Example: another car device with resumes [RESUME_VIDEO] fails both checks here, but
        // the capability check below may still accept it.
        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_BUILTIN_CAR)) {
            if (VarsUtils.isX1F1EvDevice(vars) && resumeIntents.size() == 1
                && hasResumeMediaCandidate(resumeIntents)) {
                finalCandidates.addAll(resumeIntents);
                return applyAppDecision(finalCandidates, vars, resultIntent);
            }
            if (resumeIntents.size() == 1 && hasResumeMusicVoiceFm(resumeIntents)) {
                finalCandidates.addAll(resumeIntents);
                return applyAppDecision(finalCandidates, vars, resultIntent);
            }
        }
        // Devices passing the capability check accept a lone resume video or news. A lone resume
        // that no branch accepts ends in the empty list.
        if (VarsUtils.isHdCapabilityDevice(vars)) {
            // 2、单一的视频和资讯恢复， 直接返回
            if (resumeIntents.size() == 1 && hasResumeVideoNews(resumeIntents)) {
                finalCandidates.addAll(resumeIntents);
                return applyAppDecision(finalCandidates, vars, resultIntent);
            }
        }
        // 3、多个恢复意图时走default策略
        if (resumeIntents.size() > 1) {
            Optional<Candidate> defaultCandidate = pickDefaultCandidate(resumeIntents, vars);
            if (defaultCandidate.isPresent()) {
                finalCandidates.add(0, defaultCandidate.get());
                return finalCandidates;
            }
        }
        // 4、其它情况下，返回空列表
        return Collections.emptyList();
    }

    /**
     * Both setters record the app under the same decision-info keys that applyAppDecision uses.
     */
    @Override
    public void setForegroundAppResult(String foregroundApp, ResultIntent resultIntent) {
        resultIntent.setDecisionInfo(new ResultIntent.DecisionInfo("foregroundApp", foregroundApp));
    }

    @Override
    public void setPlayerAppResult(String playerAppId, ResultIntent resultIntent) {
        resultIntent.setDecisionInfo(new ResultIntent.DecisionInfo("playerApp", playerAppId));
    }

    /**
     * Non-empty input is narrowed by PlayControlIntentUtils.getContainPlayCandidates.
     */
    @Override
    public List<Candidate> getFilteredCandidates(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }

        return PlayControlIntentUtils.getContainPlayCandidates(candidates, vars);
    }

    /**
     * This hook contributes no candidates on this device, and getPlayerIntentCandidates does the
     * same.
     */
    @Override
    public List<Candidate> getForegroundCandidates(List<Candidate> candidates, Map<String, Object> vars) {
        return Collections.emptyList();
    }

    @Override
    public List<Candidate> getForegroundIntentCandidates(List<Candidate> candidates, Map<String, Object> vars,
        ResultIntent resultIntent) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars) || null == resultIntent) {
            return Collections.emptyList();
        }
        String playerApp = VarsUtils.getPlayerAppPackage(vars);
        List<Candidate> filterDeviceCandidates = new ArrayList<>(10);
        List<String> playDeviceVoiceDomains = Arrays.asList(IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId(),
            IntentionDomain.AUDIO_BOOKS.getSubDomainId(), IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId());
        // 收集播放应用支持的候选意图
        for (Candidate candidate : candidates) {
            // Keeps each candidate whose supported package set, for its sub-domain and intent,
            // contains the player app.
            Set<String> foregroundPackages = GetPackageNamesUtils.getPackageNamesByDeviceType(candidate.getSubDomainId(), vars, candidate.getIntentId());
            if (foregroundPackages.contains(playerApp)) {
                filterDeviceCandidates.add(candidate);
            }
        }
        // Inherited set of video and live packages. A player app in this set blocks the fallback
        // below.
        Set<String> packageNames = getVideoAndLivePackages(vars);
        // Fallback when no candidate matched, a player app is named and it is not a video or live
        // app: the top music, audio-book or FM candidate by device priority is picked. Example:
        // with music and video candidates, only the music one survives the sub-domain filter, so
        // it is returned if the sort keeps it.
        if (CollectionUtils.isEmpty(filterDeviceCandidates) && !TextUtils.isEmpty(playerApp)
            && !packageNames.contains(playerApp)) {
            List<Candidate> needPickCandidates = candidates.stream()
                .filter(candidate -> containsSubDomain(playDeviceVoiceDomains, candidate))
                .collect(Collectors.toList());
            DefaultPriorityByDevice defaultPriorityByDevice = new DefaultPriorityByDevice(vars);
            List<Candidate> result = defaultPriorityByDevice.sort(needPickCandidates, vars);
            if (CollectionUtils.isNotEmpty(result)) {
                filterDeviceCandidates.add(result.get(0));
            }
        }
        return filterDeviceCandidates;
    }

    @Override
    public List<Candidate> getPlayerIntentCandidates(List<Candidate> candidates, Map<String, Object> vars) {
        return Collections.emptyList();
    }

    /**
     * decide intents
     *
     * @param candidates candidates
     * @param vars vars
     * @param resultIntent resultIntent
     * @return selected candidates, or empty
     */
    public Optional<List<Candidate>> decideIntents(List<Candidate> candidates, Map<String, Object> vars,
        ResultIntent resultIntent) {
        // Any missing input gives an empty Optional before the inherited selection runs.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars) || Objects.isNull(resultIntent)) {
            return Optional.empty();
        }
        // selectCandidates is inherited. An empty or null result from it also becomes an empty
        // Optional.
        List<Candidate> resultCandidates = selectCandidates(candidates, vars, resultIntent);
        if (CollectionUtils.isNotEmpty(resultCandidates)) {
            return Optional.of(resultCandidates);
        }
        return Optional.empty();
    }
}
