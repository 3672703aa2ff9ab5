/*
 * Orders media candidates by a device-specific priority of seven constraints: music, video, live,
 * listen-voice, listen-story, other audiobook, and artistic-work or video-information search. The
 * constructor reads the device type from vars, picks one of five orderings and passes the pattern
 * list to the inherited SortRule. The video constraint excludes the intents that the artistic
 * constraint catches. The audiobook constraint excludes listen-voice and listen-story. As a
 * result, those intents are ranked only by their own patterns. selectTopCandidate builds a rule
 * for the given vars, sorts with null vars and returns the first result.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.engine.rule.SortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 按设备类型设置音乐、视频、直播、有声等媒体类候选的排序优先级。
 **/
public class MediaMusicVoiceNewsSortRule extends SortRule<Candidate> {
    /**
     * Capacity 7 matches the seven patterns that each add method appends. The constraint fields
     * are instance fields, so Java initialises them before this constructor body runs and the add
     * methods see them set.
     */
    public MediaMusicVoiceNewsSortRule(Map<String, Object> vars) {
        List<Pattern<Candidate>> patterns = new ArrayList<>(7);
        DeviceStatus deviceStatus = DeviceStatus.getDeviceType(VarsUtils.getDeviceType(vars));
        // Every device type not listed in the cases, such as the phone, falls to the default
        // order.
        switch (deviceStatus) {
            case STATUS_HD:
            case STATUS_HD_SPEAKER:
            case STATUS_IDEA_HUB:
            case STATUS_MOBILE_TV:
            case STATUS_HOME_PANEL:
            case STATUS_VR_GLASS:
            case STATUS_SMART_BOX_HOME:
            case STATUS_SMART_BOX_TRAVEL:
            case STATUS_PORTABLE_SMART_SCREEN:
            case STATUS_HOME_MANAGE_CENTER:
            case STATUS_SMART_DESK_LAMP:
            case STATUS_SMART_SCANNING_PEN:
                addHdRules(patterns);
                break;
            case STATUS_BUILTIN_CAR:
                addCarRules(patterns);
                break;
            case ROBOT:
                addRobotRules(patterns);
                break;
            case STATUS_SPORT_WATCH:
            case STATUS_INTELLIGENT_WATCH:
                addWatchRules(patterns);
                break;

            default:
                addDefaultRules(patterns);
                break;
        }
        setSortRules(patterns);
    }

    /**
     * Calls equals on the candidate's sub-domain id, so this constraint, and likewise the video
     * and audiobook ones, need that id to be set. The live and artistic constraints compare from
     * the constant side instead.
     */
    private Constraint<Candidate> musicConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return candidate.getSubDomainId().equals(IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId());
    };
    private Constraint<Candidate> videoConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        // Artistic-work and video-information searches are held back here so they rank with the
        // artistic constraint. Every ordering except the watch one puts that constraint last.
        if (Intention.SEARCH_VIDEO_ARTISTIC_WORKS.getIntentId().equals(candidate.getIntentId())
                || Intention.SEARCH_VIDEO_INFORMATION.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return candidate.getSubDomainId().equals(IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId());
    };
    private Constraint<Candidate> listenVoiceConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return Intention.LISTEN_VOICE.getIntentId().equals(candidate.getIntentId());
    };
    private Constraint<Candidate> listenStoryConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return Intention.LISTEN_STORY.getIntentId().equals(candidate.getIntentId());
    };
    private Constraint<Candidate> audioBookConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        // Listen-voice and listen-story are excluded here so that, in every ordering, they keep
        // their own slots ahead of other audiobook intents.
        if (Intention.LISTEN_VOICE.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        if (Intention.LISTEN_STORY.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return candidate.getSubDomainId().equals(IntentionDomain.AUDIO_BOOKS.getSubDomainId());
    };
    private Constraint<Candidate> liveConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(candidate.getSubDomainId());
    };

    //搜索影视作品、视频资讯类候选。
    private Constraint<Candidate> artisticConstraint = (candidate, vars) -> {
        if (candidate == null) {
            return false;
        }
        return Intention.SEARCH_VIDEO_ARTISTIC_WORKS.getIntentId().equals(candidate.getIntentId())
                || Intention.SEARCH_VIDEO_INFORMATION.getIntentId().equals(candidate.getIntentId());
    };


    /**
     * Car order: music first, then the three audio constraints, with video, live and artistic
     * search at the end.
     */
    private void addCarRules(List<Pattern<Candidate>> list) {
        //设置车机的排序规则。
        list.add(Pattern.ofConstraint(musicConstraint));
        list.add(Pattern.ofConstraint(listenVoiceConstraint));
        list.add(Pattern.ofConstraint(listenStoryConstraint));
        list.add(Pattern.ofConstraint(audioBookConstraint));
        list.add(Pattern.ofConstraint(videoConstraint));
        list.add(Pattern.ofConstraint(liveConstraint));
        list.add(Pattern.ofConstraint(artisticConstraint));
    }

    private void addDefaultRules(List<Pattern<Candidate>> list) {
        //设置默认的排序规则。
        list.add(Pattern.ofConstraint(musicConstraint));
        list.add(Pattern.ofConstraint(videoConstraint));
        list.add(Pattern.ofConstraint(liveConstraint));
        list.add(Pattern.ofConstraint(listenVoiceConstraint));
        list.add(Pattern.ofConstraint(listenStoryConstraint));
        list.add(Pattern.ofConstraint(audioBookConstraint));
        list.add(Pattern.ofConstraint(artisticConstraint));
    }


    /**
     * The large-screen order differs from the default only by putting video before music.
     */
    private void addHdRules(List<Pattern<Candidate>> list) {
        //设置大屏等设备的排序规则，视频优先。
        list.add(Pattern.ofConstraint(videoConstraint));
        list.add(Pattern.ofConstraint(musicConstraint));
        list.add(Pattern.ofConstraint(liveConstraint));
        list.add(Pattern.ofConstraint(listenVoiceConstraint));
        list.add(Pattern.ofConstraint(listenStoryConstraint));
        list.add(Pattern.ofConstraint(audioBookConstraint));
        list.add(Pattern.ofConstraint(artisticConstraint));
    }

    /**
     * The robot order differs from the default only by putting listen-story ahead of listen-voice.
     */
    private void addRobotRules(List<Pattern<Candidate>> list) {
        // 设置机器人的排序优先级
        list.add(Pattern.ofConstraint(musicConstraint));
        list.add(Pattern.ofConstraint(videoConstraint));
        list.add(Pattern.ofConstraint(liveConstraint));
        list.add(Pattern.ofConstraint(listenStoryConstraint));
        list.add(Pattern.ofConstraint(listenVoiceConstraint));
        list.add(Pattern.ofConstraint(audioBookConstraint));
        list.add(Pattern.ofConstraint(artisticConstraint));
    }

    /**
     * The watch order moves artistic-work and video-information search to the front. The rest
     * follows the default order.
     */
    private void addWatchRules(List<Pattern<Candidate>> list) {
        //设置手表的排序规则。
        list.add(Pattern.ofConstraint(artisticConstraint));
        list.add(Pattern.ofConstraint(musicConstraint));
        list.add(Pattern.ofConstraint(videoConstraint));
        list.add(Pattern.ofConstraint(liveConstraint));
        list.add(Pattern.ofConstraint(listenVoiceConstraint));
        list.add(Pattern.ofConstraint(listenStoryConstraint));
        list.add(Pattern.ofConstraint(audioBookConstraint));
    }

    /**
     * Index of the top candidate in the sorted list.
     */
    private static final int defaultRank = 0;

    public static Optional<Candidate> selectTopCandidate(List<Candidate> candidates, Map<String, Object> vars) {
        MediaMusicVoiceNewsSortRule mediaSortRule = new MediaMusicVoiceNewsSortRule(vars);
        // Null vars is passed to sort. None of the constraints here reads its vars argument, so
        // the pattern order depends only on the vars given to the constructor.
        List<Candidate> result = mediaSortRule.sort(candidates, null);
        // Example: on a large-screen device with one music and one video candidate, the video
        // candidate is returned. An empty or null sorted result gives Optional.empty.
        if (CollectionUtils.isNotEmpty(result)) {
            return Optional.of(result.get(defaultRank));
        }
        return Optional.empty();
    }
}
