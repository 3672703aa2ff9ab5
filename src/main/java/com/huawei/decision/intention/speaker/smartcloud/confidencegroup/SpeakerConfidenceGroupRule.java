/*
 * Orders speaker candidates by confidence level. A completely-believable pattern comes first and a
 * relatively-credible pattern second, and both are given to the inherited GroupRule.
 * selectByConfidence records an IoT-only flag in vars, removes conflicting candidates from the
 * caller's list, and groups what remains with the inherited group. It then tags each group with
 * its index as group priority and concatenates the groups after SpeakerSameConfidenceGroupRule has
 * ordered each one. Both the candidate list and the vars map are mutated.
 */
package com.huawei.decision.intention.speaker.smartcloud.confidencegroup;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.GroupRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ConfidenceLevel;
import com.huawei.decision.intention.data.IntentProviderInfo;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.speaker.util.SpeakerDecisionUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SpeakerConfidenceGroupRule extends GroupRule<Candidate> {
    /**
     * Both constraints ignore vars and compare only the candidate's confidence level; a null
     * candidate never matches.
     */
    private Constraint<Candidate> completeConfidenceConstraint = (cand, vars) -> isCompletelyBelievable(cand,vars);
    private Constraint<Candidate> relativeConfidenceConstraint = (cand, vars) -> isRelativelyCredible(cand, vars);

    public SpeakerConfidenceGroupRule() {
        // The pattern order is the order passed to setPatterns: complete confidence first,
        // relative confidence second.
        List<Pattern<Candidate>> patterns = new ArrayList<>(2);
        patterns.add(Pattern.ofConstraint(completeConfidenceConstraint));
        patterns.add(Pattern.ofConstraint(relativeConfidenceConstraint));
        setPatterns(patterns);
    }

    //过滤冲突候选
    private List<Candidate> filterConflictingCandidates(List<Candidate> inputCandidate,Map<String,Object> vars){
        // Conflict filtering happens only when the vars flag checked here is set; otherwise the
        // list is returned untouched.
        if(!VarsUtils.isSpeakerMatchCutReceive(vars)){
            return inputCandidate;
        }
        //过滤有声读物
        List<Candidate> audioCandidates = inputCandidate.stream()
                .filter(Objects::nonNull)
                .filter(SpeakerConfidenceGroupRule::isAudioBooks)
                .collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(audioCandidates)){
            // removeAll works on the caller's list, so removed candidates are gone for the caller
            // as well.
            inputCandidate.removeAll(audioCandidates);
        }
        //过滤文学馆
        List<Candidate> literatureCandidates = inputCandidate.stream()
                .filter(Objects::nonNull)
                .filter(SpeakerConfidenceGroupRule::isLiteratureLibrary)
                .collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(literatureCandidates)){
            inputCandidate.removeAll(literatureCandidates);
        }


        //K歌候选及非定制决策的音乐候选
        List<Candidate> karaokeOrCustomMusic = inputCandidate.stream()
                .filter(Objects::nonNull)
                .filter(cand -> SpeakerConfidenceGroupRule.isKaraokeOrCustomMusic(vars,cand))
                .collect(Collectors.toList());
        // A karaoke-versus-IoT conflict exists only when both kinds are present; if either is
        // missing, the list is returned after the audiobook and literature removals.
        if(CollectionUtils.isEmpty(karaokeOrCustomMusic)){
            return inputCandidate;
        }
        //IOT候选
        List<Candidate> iotCandidates = inputCandidate.stream()
                .filter(Objects::nonNull)
                .filter(SpeakerConfidenceGroupRule::isIotProvider)
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(iotCandidates)){
            return inputCandidate;
        }

        // When IoT voice slots match or IoT has high priority, music and karaoke are dropped.
        // Otherwise IoT is dropped. Example: for [karaoke, iot-light] with neither IoT flag set,
        // the result is [karaoke].
        if(VarsUtils.isMatchIotVoiceSlots(vars) || VarsUtils.isIotHighLevelPriority(vars)){
            inputCandidate.removeAll(karaokeOrCustomMusic);
        }else{
            inputCandidate.removeAll(iotCandidates);
        }
        return inputCandidate;

    }

    private static boolean isAudioBooks(Candidate candidate){
        return IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isLiteratureLibrary (Candidate candidate){
        return IntentionDomain.LITERATURE_LIBRARY.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isKaraokeOrCustomMusic(Map vars, Candidate candidate){
        // Karaoke always counts. A music sub-domain candidate counts only when it is not covered
        // by the speaker's custom domain decision.
        return Intention.PLAY_KARAOKE.getIntentId().equals(candidate.getIntentId())||
                (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.
                        getSubDomainId().
                        equals(candidate.getSubDomainId()) &&
                        !VarsUtils.isSpeakerWisdomDomainCustomDecision(candidate,vars));
    }

    private static boolean isIotProvider (Candidate candidate){
        return IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider());
    }

    private static boolean isCompletelyBelievable(Candidate candidate, Map map){
        if(candidate==null){
            return false;
        }
        // The candidate's level must equal the completely-believable level exactly.
        return candidate.getConfidenceLevel() == ConfidenceLevel.COMPLETELY_BELIEVABLE_LEVEL.getLevel();

    }

    private static boolean isRelativelyCredible(Candidate candidate, Map map){
        if(candidate==null){
            return false;
        }

        return candidate.getConfidenceLevel() == ConfidenceLevel.RELATIVELY_CREDIBLE_LEVEL.getLevel();
    }

    /**
     * 基于置信度筛选解析领域
     * @param inputCandidate 输入候选列表
     * @param vars 变量集合
     * @return 按置信度分组排序后的候选列表
     */
    public List<Candidate> selectByConfidence(List<Candidate> inputCandidate, Map<String,Object> vars){
        // vars must be a mutable map, since a flag is written into it below.
        if(CollectionUtils.isEmpty(inputCandidate) || MapUtils.isEmpty(vars)){
            return Collections.emptyList();
        }
        // The IoT-only flag is computed on the unfiltered input, before conflicting candidates are
        // removed.
        vars.put("isIotUniqueConfidenceScene",SpeakerDecisionUtils.hasSingleFullConfidenceIotOnly(inputCandidate));
        //过滤有声读物、文学馆等冲突候选
        List<Candidate> noConflictInputCandidate = filterConflictingCandidates(inputCandidate,vars);
        List<List<Candidate>> totalPriorityCandidates = this.group(noConflictInputCandidate,vars);
        if(CollectionUtils.isEmpty(totalPriorityCandidates)){
            // If grouping yields nothing, the caller's list is returned, already reduced by the
            // conflict filter, because that filter mutated it in place.
            return inputCandidate;
        }

        List<Candidate> finalCandidate = new LinkedList<>();
        SpeakerSameConfidenceGroupRule speakerSameConfidenceGroupRule  = new SpeakerSameConfidenceGroupRule();
        for(int i=0;i<totalPriorityCandidates.size();i++){
            if(CollectionUtils.isNotEmpty(totalPriorityCandidates.get(i))){
                // The group's index in the grouped result becomes its priority, so the first group
                // gets 0. An empty group is skipped, but its index is still consumed.
                SpeakerDecisionUtils.addGroupPriorityToAll(totalPriorityCandidates.get(i),i);
                // Groups are appended in index order, so every candidate from an earlier group
                // comes before any candidate from a later one.
                finalCandidate.addAll(speakerSameConfidenceGroupRule.prioritizeSameConfidence(totalPriorityCandidates.get(i),vars));
            }
        }
        return finalCandidate;
    }

    public Constraint<Candidate> getCompleteConfidenceConstraint(){
        return this.completeConfidenceConstraint;
    }

    public Constraint<Candidate> getRelativeConfidenceConstraint(){
        return this.relativeConfidenceConstraint;
    }
}
