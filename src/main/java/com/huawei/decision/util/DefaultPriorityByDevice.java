/*
 * Builds a ranking of media sub-domains that depends on the device, and uses it to pick one
 * candidate intent. Each Constraint field tests a candidate against one sub-domain (music, video,
 * audio books, news, live, FM) or against the voice assistant reader intent ids. A constructor
 * wraps these constraints in Patterns, in an order chosen by device type, and passes the list to
 * SortRule through setSortRules. sortRule builds an instance from the device string, sorts the
 * candidates with the given variables and returns the first result.
 */
package com.huawei.decision.util;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.engine.rule.SortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.NluMappingDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 设备优先级模版构造
 *
 */
public class DefaultPriorityByDevice extends SortRule<Candidate> {
    /**
     * Every sub-domain constraint ignores params and returns false for a null candidate, so a null
     * entry matches no pattern; a match means the candidate's sub-domain id equals the enum
     * constant's id.
     */
    private Constraint<Candidate> musicControl = (candidate, params) -> {
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(candidate.getSubDomainId());
    };
    private Constraint<Candidate> videoControl = (candidate, params) -> {
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(candidate.getSubDomainId());
    };
    private Constraint<Candidate> voiceControl = (candidate, params) -> {
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId());
    };
    private Constraint<Candidate> newsControl = (candidate, params) ->{
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.NEWS.getSubDomainId().equals(candidate.getSubDomainId());
    };
    private Constraint<Candidate> liveControl = (candidate, params) -> {
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(candidate.getSubDomainId());
    };
    private Constraint<Candidate> fmControl = (candidate, params) ->{
        if (candidate == null) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_FM.getSubDomainId().equals(candidate.getSubDomainId());
    };
    // 语音助手文本播报类意图
    private Constraint<Candidate> vassisstantReaderControl = (candidate, params) -> {
        if (candidate == null) {
            return false;
        }
        // Matches on intent id, not on sub-domain, using the set from
        // PlayControlIntentUtils.getVassistantReaderIntents, so one candidate can match both this
        // pattern and a sub-domain pattern.
        return PlayControlIntentUtils.getVassistantReaderIntents().contains(candidate.getIntentId());
    };

    /**
     * 构造函数
     *
     * @param varsConfig 全局变量
     */
    public DefaultPriorityByDevice(Map<String, Object> varsConfig) {
        // Each branch adds seven patterns, five ordered by device plus reader and news, which
        // matches the starting capacity. For the large-screen statuses video normally comes before
        // music, and the two swap only when both the cross-device HD audio priority flag and the
        // cross-device flag are set. Example: a type that maps to STATUS_HD with both flags true
        // gives music, video, live, audio books, FM, reader, news.
        List<Pattern<Candidate>> rules = new ArrayList<>(7);
        // 以设备为前提进行判断
        DeviceStatus deviceStatus = DeviceStatus.getDeviceType(VarsUtils.getDeviceType(varsConfig));
        switch (deviceStatus) {
            case STATUS_HD_SPEAKER:
            case STATUS_HD:
            case STATUS_IDEA_HUB:
            case STATUS_MOBILE_TV:
            case STATUS_HOME_PANEL:
            case STATUS_VR_GLASS:
            case STATUS_SMART_BOX_HOME:
            case STATUS_SMART_BOX_TRAVEL:
            case STATUS_PORTABLE_SMART_SCREEN:
            case STATUS_HOME_MANAGE_CENTER:
                if (VarsUtils.isCrossDeviceHdAudioPriority(varsConfig) && VarsUtils.isCrossDevice(varsConfig)) {
                    rules.add(Pattern.ofConstraint(musicControl));
                    rules.add(Pattern.ofConstraint(videoControl));
                } else {
                    rules.add(Pattern.ofConstraint(videoControl));
                    rules.add(Pattern.ofConstraint(musicControl));
                }
                rules.add(Pattern.ofConstraint(liveControl));
                rules.add(Pattern.ofConstraint(voiceControl));
                rules.add(Pattern.ofConstraint(fmControl));
                break;
            default:
                rules.add(Pattern.ofConstraint(musicControl));
                rules.add(Pattern.ofConstraint(videoControl));
                rules.add(Pattern.ofConstraint(voiceControl));
                rules.add(Pattern.ofConstraint(fmControl));
                rules.add(Pattern.ofConstraint(liveControl));
        }
        // In this constructor the reader pattern comes before news for every device, while the
        // String constructor puts news before the reader.
        rules.add(Pattern.ofConstraint(vassisstantReaderControl));
        rules.add(Pattern.ofConstraint(newsControl));
        setSortRules(rules);
    }

    /**
     * 带所依附设备类型的默认构造函数
     *
     * @param deviceType 设备类型
     */
    public DefaultPriorityByDevice(String deviceType) {
        // Uses the NLU device mapping rather than DeviceStatus. TV and mobile TV put video first.
        // A speaker puts music, audio books, FM and news ahead of live and video. Any other device
        // gets music, video, audio books, FM, live, news. The reader pattern is added last in
        // every case.
        List<Pattern<Candidate>> rules = new ArrayList<>(7);
        // 以设备为前提进行判断
        NluMappingDeviceInfo nluDeviceInfo = NluMappingDeviceInfo.getDeviceType(deviceType);
        switch (nluDeviceInfo) {
            case TV:
            case MOBILE_TV:
                rules.add(Pattern.ofConstraint(videoControl));
                rules.add(Pattern.ofConstraint(musicControl));
                rules.add(Pattern.ofConstraint(voiceControl));
                rules.add(Pattern.ofConstraint(fmControl));
                rules.add(Pattern.ofConstraint(liveControl));
                rules.add(Pattern.ofConstraint(newsControl));
                break;
            case SPEAKER:
                rules.add(Pattern.ofConstraint(musicControl));
                rules.add(Pattern.ofConstraint(voiceControl));
                rules.add(Pattern.ofConstraint(fmControl));
                rules.add(Pattern.ofConstraint(newsControl));
                // 直播
                rules.add(Pattern.ofConstraint(liveControl));
                rules.add(Pattern.ofConstraint(videoControl));
                break;
            default:
                rules.add(Pattern.ofConstraint(musicControl));
                rules.add(Pattern.ofConstraint(videoControl));
                rules.add(Pattern.ofConstraint(voiceControl));
                rules.add(Pattern.ofConstraint(fmControl));
                rules.add(Pattern.ofConstraint(liveControl));
                rules.add(Pattern.ofConstraint(newsControl));
        }
        rules.add(Pattern.ofConstraint(vassisstantReaderControl));
        setSortRules(rules);
    }

    /**
     * Uses the String constructor, so varsConfig reaches only sort and never changes the pattern
     * order; a new instance is built on each call, and a null or empty sort result gives
     * Optional.empty.
     */
    public static Optional<Candidate> sortRule(List<Candidate> candidates, Map<String, Object> varsConfig, String device) {
        List<Candidate> result = new DefaultPriorityByDevice(device).sort(candidates, varsConfig);
        if (CollectionUtils.isNotEmpty(result)) {
            return Optional.of(result.get(0));
        }
        return Optional.empty();
    }

}
