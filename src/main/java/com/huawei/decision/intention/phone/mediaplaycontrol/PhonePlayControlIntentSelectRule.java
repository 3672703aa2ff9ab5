/*
 * Phone-specific media play-control selection, built by overriding the hooks of
 * BaseMediaPlayControl. Most hooks look at the voice-assistant reader scene flag read from vars
 * (foreground, player, or not existing). Depending on that flag they either narrow the caller's
 * list to its first reader-related candidate or return nothing. Intent filtering merges the
 * phone's own play-control intents with third-party ones when third-party app info exists.
 * selectOptionalResult is the public entry: it delegates to the inherited selectCandidates and
 * wraps a non-empty result in an Optional.
 */
package com.huawei.decision.intention.phone.mediaplaycontrol;

import com.huawei.decision.intention.base.playcontrol.BaseMediaPlayControl;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.data.VassistantReaderStatue;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class PhonePlayControlIntentSelectRule extends BaseMediaPlayControl {
    /*
     * 只保留首个声音助手阅读相关候选
     *
     * */
    private boolean keepVassistantReaderCandidate(List<Candidate> candidateList) {
        // Mutates the caller's list: for [music, readerA, readerB] the list becomes [readerA] and
        // true is returned. With no reader candidate the list is left as it was and false is
        // returned.
        List<Candidate> candidates = candidateList.stream().filter(PhonePlayControlIntentSelectRule::isVassistantReaderIntent2)
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(candidates)) {
            candidateList.clear();
            candidateList.add(candidates.get(0));
            return true;
        }
        return false;
    }

    private static boolean containsIntent(Set<String> executeIntents, Candidate candidate) {
        return executeIntents.contains(candidate.getIntentId());
    }

    private static boolean isVassistantReaderIntent2(Candidate candidate) {
        return PlayControlIntentUtils.getVassistantReaderIntents().contains(candidate.getIntentId());
    }

    private static boolean isReaderIntent(Candidate candidate) {
        return PlayControlIntentUtils.getVassistantReaderIntents().contains(candidate.getIntentId());
    }

    @Override
    public boolean hasValidGroupResult(List<Candidate> list) {
        // Any non-empty list counts as a valid group result.
        return CollectionUtils.isNotEmpty(list);
    }

    @Override
    public boolean hasValidLocalResult(List<Candidate> list) {
        return false;
    }

    @Override
    public List<Candidate> getDomainCandidates(List<Candidate> inputCandidates, Map<String, Object> vars, ResultIntent resultIntent) {
        // Only a single candidate goes on; two or more candidates, or empty vars, give an empty
        // list.
        if (CollectionUtils.isEmpty(inputCandidates) || MapUtils.isEmpty(vars) || inputCandidates.size() >= 2) {
            return Collections.emptyList();
        }
        // Short-audio removal runs on the caller's list before the reader check, so whatever it
        // removes is gone from inputCandidates too.
        removeShortAudioCandidates(inputCandidates, vars);
        List<Candidate> candidateList = inputCandidates.stream().filter(PhonePlayControlIntentSelectRule::isReaderIntent)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(candidateList)) {
            return Collections.emptyList();
        }

        /*
        * 当候选存在声音助手阅读相关候选，并且声音助手阅读不存在，前台包名不属于已知包名且播放器包名为空时，置无媒体播放结果码
        * */
        String sceneFlag = VarsUtils.getVassistantReaderWithForeground(vars);
        // All three conditions must hold: the reader is absent, the foreground package is not one
        // of the known packages for this device type, and no player package is set.
        if (VassistantReaderStatue.VASSISTANT_READER_NO_EXIST.getStatue().equals(sceneFlag) &&
                !GetPackageNamesUtils.getAllPackageNamesByDeviceType(vars).contains(VarsUtils.getForgroundPackage(vars)) &&
                TextUtils.isEmpty(VarsUtils.getPlayerAppPackage(vars))) {
            // The result code is written into the caller's ResultIntent, and the whole input list
            // is returned, not just the reader candidates.
            resultIntent.setResultCode(ResultCode.NO_MEDIA_PLAY);
            return inputCandidates;
        }

        return Collections.emptyList();
    }

    @Override
    public List<Candidate> getAppDomainCandidates(List<Candidate> candidates, Map<String, Object> vars, ResultIntent resultIntent) {
        return candidates;
    }

    @Override
    public void setForegroundAppResult(String forgroundPackage, ResultIntent resultIntent) {

    }

    @Override
    public void setPlayerAppResult(String playerAppPackage, ResultIntent resultIntent) {

    }

    /*
    * 1、手机执行媒体响应，存在第三方，将第三方执行意图与手机执行意图合并
    * 2、获取手机过滤后的候选
    * */
    @Override
    public List<Candidate> getFilteredCandidates(List<Candidate> inputCandidates, Map<String, Object> vars) {
        // Starts from the phone's own executable play-control intents. Supported third-app intents
        // are added only when third-party app info exists for the phone form factor.
        Set<String> filteredIntents = PlayControlIntentUtils.getPhoneExecutePlayControlIntent();
        if (VarsUtils.isExistThirdAppInfo(DeviceStatus.STATUS_PHONE.getDeviceFormation(), inputCandidates, vars)) {
            filteredIntents.addAll(PlayControlIntentUtils.getSupportedThirdAppIntent());
        }
        // Keeps the input order and drops every candidate whose intent ID is outside the merged
        // set.
        return inputCandidates.stream().filter(c -> containsIntent(filteredIntents, c)).collect(Collectors.toList());
    }

    /*
    * 获取前台候选逻辑：
    * 声音助手阅读在前台时，保留首个阅读相关候选并返回，否则返回空
    *
    * */
    @Override
    public List<Candidate> getForegroundCandidates(List<Candidate> plyControlCandidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(plyControlCandidates) || MapUtils.isEmpty(vars)) {
            return Collections.emptyList();
        }

        String sceneFlag = VarsUtils.getVassistantReaderWithForeground(vars);
        // Any scene flag other than "reader in foreground", including null, yields an empty list.
        if (!VassistantReaderStatue.VASSISTANT_READER_FOREGROUND.getStatue().equals(sceneFlag)) {
            return Collections.emptyList();
        }

        // On success the returned list is the caller's own list, now trimmed to one reader
        // candidate.
        return keepVassistantReaderCandidate(plyControlCandidates) ? plyControlCandidates : Collections.emptyList();
    }

    @Override
    public List<Candidate> getForegroundIntentCandidates(List<Candidate> virtualPlayerCandidates, Map<String, Object> vars, ResultIntent resultIntent) {

        // The player package is read once and compared against each candidate's package set.
        String playerPackage = VarsUtils.getPlayerAppPackage(vars);
        //用于组装播放器执行的播放控制候选
        List<Candidate> virtualCandidateList = new ArrayList<>(10);

        for (Candidate candidate : virtualPlayerCandidates) {
            Set<String> packageNameSet = GetPackageNamesUtils.getPackageNamesByDeviceType(candidate.getSubDomainId(), vars, candidate.getIntentId());
            // A candidate with no package set for its sub-domain and intent is skipped rather than
            // treated as a match.
            if (packageNameSet == null) {
                continue;
            }
            // Example: with player package P, a candidate whose set is {P, Q} is kept, while one
            // whose set is {Q} is dropped.
            if (packageNameSet.contains(playerPackage)) {
                virtualCandidateList.add(candidate);
            }
        }
        return virtualCandidateList;
    }

    @Override
    public List<Candidate> getPlayerIntentCandidates(List<Candidate> candidateList, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)) {
            return Collections.emptyList();
        }

        String sceneFlag = VarsUtils.getVassistantReaderWithForeground(vars);
        // Both steps must pass: the scene must be "reader as player" and a reader candidate must
        // exist. The second check is only reached when the scene matches, and it trims the
        // caller's list.
        if (!VassistantReaderStatue.VASSISTANT_READER_PLAYER.getStatue().equals(sceneFlag) ||
                !keepVassistantReaderCandidate(candidateList)) {
            return Collections.emptyList();
        }

        return candidateList;
    }

    //获取最佳播放控制候选
    public Optional<List<Candidate>> selectOptionalResult(List<Candidate> inputCandidates, Map<String, Object> vars, ResultIntent resultIntent) {
        // Empty input short-circuits before selectCandidates is called.
        if (CollectionUtils.isEmpty(inputCandidates) || MapUtils.isEmpty(vars)) {
            return Optional.empty();
        }
        List<Candidate> selectedCandidates = selectCandidates(inputCandidates, vars, resultIntent);
        // An empty selection is reported as an empty Optional, so callers never receive an empty
        // list wrapped in one.
        if (CollectionUtils.isNotEmpty(selectedCandidates)) {
            return Optional.of(selectedCandidates);
        }
        return Optional.empty();
    }
}
