/*
 * Matches media candidates against a lookup table taken from VarsConfig, which maps slot text to a
 * list of keys. A candidate passes when a relevant slot's original or normalized value maps to a
 * list that holds the expected key. The constructor reads the device and that table from params.
 * filterByAppType then sends VOICE_NAME, VOICE_ARTIST and VIDEO_NAME to one of three filters. Each
 * filter examines a single candidate found by subdomain, so it returns either nothing or that one
 * candidate. The video filter can add it more than once.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.decision.intention.data.AppType;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.VarsConfig;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 白名单过滤<br/>
 *
 */
public class FilterAllowList {
    // 有声书名称对应的key
    private static final String AUDIO_NAME_KEY = "audioName";

    // 有声书艺人对应的key
    private static final String AUDIO_ARTIST_KEY = "audioArtist";

    // 视频名称对应的key
    private static final String VIDEO_NAME_KEY = "videoName";

    /**
     * Null when params are empty or hold no VarsConfig. lookupMediaData turns that case into empty
     * results.
     */
    private Map<String, List<String>> mediaDataMap;

    /**
     * Set only when params hold a RequestIntent.Device under "device", and null otherwise.
     */
    private RequestIntent.Device device;

    /**
     * 白名单过滤构造函数
     *
     * @param params params
     */
    public FilterAllowList(Map<String, Object> params) {
        // Empty params leave both fields null, so every filter later returns an empty list.
        if (MapUtils.isEmpty(params)) {
            return;
        }

        Object deviceObj = params.get("device");
        if (deviceObj instanceof RequestIntent.Device) {
            this.device = (RequestIntent.Device) deviceObj;
        }

        Object varsConfigObj = params.get("varsConfig");
        if (varsConfigObj instanceof VarsConfig) {
            this.mediaDataMap = ((VarsConfig) varsConfigObj).getMediaDataMap();
        }
    }

    /**
     * 视频名称候选
     *
     * @param candidateList 总候选
     * @return 视频名书候选
     */
    private List<Candidate> filterVideoNameCandidates(List<Candidate> candidateList) {
        List<Candidate> result = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(candidateList)) {
            // findAny on this sequential stream picks one video-subdomain candidate. Any other
            // video candidates are never examined.
            Candidate videoCandidate = candidateList.stream().filter(FilterAllowList::isVideoCandidate)
                    .findAny().orElse(null);
            JsonArray slotValues = Optional.ofNullable(videoCandidate).map(FilterAllowList::getVideoSlotValues)
                    .orElse(null);
            // Also reached when no video candidate exists, because the Optional turns a null
            // candidate into a null array.
            if (slotValues == null) {
                return result;
            }
            addVideoNameMatches(result, videoCandidate, slotValues);
        }
        return result;
    }

    /**
     * 添加视频名称编入集合
     *
     * @param result     返回集合
     * @param candidate  候选对象
     * @param slotValues slot 值
     */
    private void addVideoNameMatches(List<Candidate> result, Candidate candidate, JsonArray slotValues) {
        for (JsonElement jsonElement : slotValues) {
            if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
                continue;
            }
            JsonObject slotJson = jsonElement.getAsJsonObject();
            String slotName = SlotUtils.getSlotName(slotJson);
            // The slot must be named videoName and its text must map to a key list that contains
            // "videoName".
            if ("videoName".equals(slotName) && getSlotValueKeys(slotJson).contains(VIDEO_NAME_KEY)) {
                // There is no break, so each matching slot appends the same candidate again. For
                // example, two matching videoName slots give a list with the candidate twice.
                result.add(candidate);
            }
        }
    }

    /**
     * 有声书艺人白名单过滤
     *
     * @param candidateList 总的候选
     * @return 艺人候选
     */
    private List<Candidate> filterArtistCandidates(List<Candidate> candidateList) {
        List<Candidate> result = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(candidateList)) {
            // Any audiobook-subdomain candidate can be picked, story intents included. The name
            // filter below excludes them.
            Candidate audioCandidate = candidateList.stream().filter(FilterAllowList::isAudioBookCandidate)
                    .findAny().orElse(null);
            JsonArray slotValues = Optional.ofNullable(audioCandidate).map(FilterAllowList::getAudioBookSlotValues)
                    .orElse(null);
            if (slotValues == null) {
                return result;
            }
            addArtistMatches(result, audioCandidate, slotValues);
        }
        return result;
    }

    /**
     * 有声书艺人名称
     *
     * @param result     集合
     * @param candidate  候选对象
     * @param slotValues 插槽值
     */
    private void addArtistMatches(List<Candidate> result, Candidate candidate, JsonArray slotValues) {
        for (JsonElement jsonElement : slotValues) {
            if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
                continue;
            }

            JsonObject slotJson = jsonElement.getAsJsonObject();
            String slotName = SlotUtils.getSlotName(slotJson);
            // Only a slot named artist whose text maps to a key list containing "audioArtist"
            // qualifies.
            if ("artist".equals(slotName) && getSlotValueKeys(slotJson).contains(AUDIO_ARTIST_KEY)) {
                result.add(candidate);
                // The break keeps the candidate from being added twice when several artist slots
                // match.
                break;
            }
        }
    }

    /**
     * 有声书名称白名单过滤
     *
     * @param candidateList 候选集合
     * @return 有声书候选
     */
    private List<Candidate> filterVoiceNameCandidates(List<Candidate> candidateList) {
        List<Candidate> result = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(candidateList)) {
            // Audiobook candidates with story intents are excluded, so only non-story audiobooks
            // are checked by name.
            Candidate audioCandidate = candidateList.stream().filter(FilterAllowList::isNonStoryAudioBook)
                    .findAny().orElse(null);
            JsonArray slotValues = Optional.ofNullable(audioCandidate).map(FilterAllowList::getNonStorySlotValues)
                    .orElse(null);
            if (slotValues == null) {
                return result;
            }
            addAudioNameMatches(result, audioCandidate, slotValues);
        }
        return result;
    }

    /**
     * 添加有声书名称
     *
     * @param matches    集合
     * @param candidate  候选对象
     * @param slotValues slot 值
     */
    private void addAudioNameMatches(List<Candidate> matches, Candidate candidate, JsonArray slotValues) {
        for (JsonElement jsonElement : slotValues) {
            if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
                continue;
            }

            JsonObject slotJson = jsonElement.getAsJsonObject();
            String slotName = SlotUtils.getSlotName(slotJson);
            // Either the voiceName or the programmeName slot can carry the audiobook name, and the
            // key must be "audioName".
            if (("voiceName".equals(slotName) || "programmeName".equals(slotName))
                    && getSlotValueKeys(slotJson).contains(AUDIO_NAME_KEY)) {
                matches.add(candidate);
                break;
            }
        }
    }

    /**
     * 获取槽的List
     *
     * @param slotJson 槽
     * @return 文案key的List
     */
    private List<String> getSlotValueKeys(JsonObject slotJson) {
        // Collects the table keys for both the original and the normalized slot text. For example,
        // orig "A" and normal "A" need one lookup. Orig "A" and normal "B" give the keys of A
        // followed by the keys of B, with possible duplicates. Both empty gives an empty list.
        String oraValue = SlotUtils.getOrigValue(slotJson);
        String didValue = SlotUtils.getNormalValue(slotJson);
        if (TextUtils.isEmpty(oraValue) && TextUtils.isEmpty(didValue)) {
            return Collections.emptyList();
        }

        // When both texts are equal, one lookup is enough and the table's own list is returned
        // directly.
        if (!TextUtils.isEmpty(oraValue) && oraValue.equals(didValue)) {
            return lookupMediaData(oraValue);
        }

        List<String> averKeys = new ArrayList<>(10);
        if (!TextUtils.isEmpty(oraValue)) {
            List<String> oraKeys = lookupMediaData(oraValue);
            if (CollectionUtils.isNotEmpty(oraKeys)) {
                averKeys.addAll(oraKeys);
            }
        }

        if (!TextUtils.isEmpty(didValue)) {
            List<String> keys = lookupMediaData(didValue);
            if (CollectionUtils.isNotEmpty(keys)) {
                averKeys.addAll(keys);
            }
        }
        return averKeys;
    }

    /**
     * 根据value 查找对应的name id 集合
     *
     * @param value 槽值
     * @return keys
     */
    private List<String> lookupMediaData(String value) {
        if (MapUtils.isEmpty(mediaDataMap)) {
            return Collections.emptyList();
        }
        // Exact-string lookup. Text not in the table gives an empty list, never null.
        return mediaDataMap.getOrDefault(value, Collections.emptyList());
    }

    private static boolean isVideoCandidate(Candidate candidate) {
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static JsonArray getVideoSlotValues(Candidate candidate) {
        return candidate.getCurrentSlotValues();
    }

    private static boolean isAudioBookCandidate(Candidate candidate) {
        return IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static JsonArray getAudioBookSlotValues(Candidate candidate) {
        return candidate.getCurrentSlotValues();
    }

    private static boolean isNonStoryAudioBook(Candidate candidate) {
        return IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId())
                && !IntentDecisionUtils.getStoryIntentIds().contains(candidate.getIntentId());
    }

    private static JsonArray getNonStorySlotValues(Candidate candidate) {
        return candidate.getCurrentSlotValues();
    }

    /**
     * 按不同的Type过滤候选
     *
     * @param candidateList 总候选
     * @param appType       过滤类型
     * @return 按照类型过滤的结果
     */
    public List<Candidate> filterByAppType(List<Candidate> candidateList, AppType appType) {
        // Empty or null input returns the shared immutable empty list, so callers must not add to
        // the result.
        if (CollectionUtils.isEmpty(candidateList)) {
            return Collections.EMPTY_LIST;
        }
        // appType must be non-null, because a switch on a null enum throws NullPointerException.
        switch (appType) {
            case VOICE_NAME:
                List<Candidate> voiceNameCandidates = filterVoiceNameCandidates(candidateList);
                if (CollectionUtils.isNotEmpty(voiceNameCandidates)) {
                    return voiceNameCandidates;
                }
                return Collections.EMPTY_LIST;
            case VOICE_ARTIST:
                List<Candidate> voiceArtistCandidates = filterArtistCandidates(candidateList);
                if (CollectionUtils.isNotEmpty(voiceArtistCandidates)) {
                    return voiceArtistCandidates;
                }
                return Collections.EMPTY_LIST;
            case VIDEO_NAME:
                List<Candidate> videoCandidates = filterVideoNameCandidates(candidateList);
                if (CollectionUtils.isNotEmpty(videoCandidates)) {
                    return videoCandidates;
                }
                return Collections.EMPTY_LIST;
            // Any AppType other than the three handled ones yields no candidates.
            default:
                return Collections.EMPTY_LIST;
        }
    }
}
