/*
 * Checks whether intent candidates name an app through their slots and whether that app is in the
 * configured app set for the candidate's sub-domain. Both public methods scan each candidate's
 * current slot JSON array. They look for a slot whose name matches what getAppSlotName returns for
 * the candidate's sub-domain, and they skip candidates in any other sub-domain.
 * filterAppCandidates then compares the matched slot's original and normalized values with the app
 * set read from the VarsConfig stored under the "varsConfig" key. hasAppSlotValue only reports
 * whether such a slot exists. The class holds no state and cannot be instantiated.
 */
package com.huawei.decision.intention.base.selectchain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.VarsConfig;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;

public class AppSupportRule {
    private static final String TAG = "AppSupportRule";

    private static final int INITIAL_CAPACITY = 10;

    private static final int FIRST_INDEX = 0;

    /**
     * The slot name shared by all five supported sub-domains.
     */
    private static final String APP_NAME_SLOT = "appName";

    /**
     * The constructor is private because all members are static helpers.
     */
    private AppSupportRule() {
    }

    /**
     * 获取支持的应用
     * 
     * @param subDomainId 子领域id
     * @param varsConfigMap varsConfigMap
     * @return Set 应用集合
     */
    private static Set<String> getAppsForSubDomain(String subDomainId, Map<String, Object> varsConfigMap) {
        // A null or empty map, a missing entry, or an entry that is not a VarsConfig each give a
        // new empty set, so callers can call contains without checking for null.
        if (MapUtils.isEmpty(varsConfigMap)) {
            return new HashSet<>();
        }
        Object varsConfigObject = varsConfigMap.get("varsConfig");
        if (!(varsConfigObject instanceof VarsConfig)) {
            return new HashSet<>();
        }

        // Each supported sub-domain reads its own set from VarsConfig: music apps, voice apps for
        // audio books, news apps, video apps or live apps. Any other id, including null, gives an
        // empty set, so no candidate of that sub-domain passes.
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return ((VarsConfig) varsConfigObject).getMusicApps();
        }
        if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            return ((VarsConfig) varsConfigObject).getVoiceApps();
        }
        if (IntentionDomain.NEWS.getSubDomainId().equals(subDomainId)) {
            return ((VarsConfig) varsConfigObject).getNewsApps();
        }
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return ((VarsConfig) varsConfigObject).getVideoApps();
        }
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(subDomainId)) {
            return ((VarsConfig) varsConfigObject).getLiveApps();
        }
        return new HashSet<>();
    }

    /**
     * Returns the app slot name for the same five sub-domains that getAppsForSubDomain knows and
     * an empty string for any other. Callers treat the empty result as the signal to skip the
     * candidate, so a new sub-domain needs a branch both here and in getAppsForSubDomain.
     */
    private static String getAppSlotName(String subDomainId) {
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(subDomainId)) {
            return APP_NAME_SLOT;
        }
        if (IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(subDomainId)) {
            return APP_NAME_SLOT;
        }
        if (IntentionDomain.NEWS.getSubDomainId().equals(subDomainId)) {
            return APP_NAME_SLOT;
        }
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(subDomainId)) {
            return APP_NAME_SLOT;
        }
        if (IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(subDomainId)) {
            return APP_NAME_SLOT;
        }
        return "";
    }

    /**
     * Builds a new list, in input order, of each candidate whose app slot value is listed for its
     * sub-domain. Candidates with no slot values, in another sub-domain, or with no app slot are
     * left out. The input list is not modified, and an empty list is returned when nothing
     * matches.
     */
    public static List<Candidate> filterAppCandidates(List<Candidate> candidateList, Map<String, Object> varsConfig) {
        List<Candidate> filterCandidateList = new ArrayList<>(INITIAL_CAPACITY);
        for (Candidate candidate : candidateList) {
            JsonArray slotValues = candidate.getCurrentSlotValues();
            // A null, JSON-null or empty slot array skips the candidate entirely.
            if (slotValues != null && !slotValues.isJsonNull() && slotValues.size() != 0) {
                String appSlotName = getAppSlotName(candidate.getSubDomainId());
                if (TextUtils.isEmpty(appSlotName)) {
                    continue;
                }
                Set<JsonObject> slotSet = new HashSet<>();
                for (JsonElement slotJsonElement : slotValues) {
                    // Elements that are not JSON objects are logged and skipped, so one bad
                    // element does not drop the whole candidate.
                    if (slotJsonElement.isJsonNull() || !slotJsonElement.isJsonObject()) {
                        Logger.w(TAG, "currentSlotValues slotJsonElement is null or in not JsonObject.");
                        continue;
                    }
                    JsonObject slotJson = slotJsonElement.getAsJsonObject();
                    String slotName = SlotUtils.getSlotName(slotJson);
                    if (appSlotName.equals(slotName)) {
                        slotSet.add(slotJson);
                    }
                }
                if (!slotSet.isEmpty()) {
                    // When several slots carry the app slot name, the one used is whichever the
                    // HashSet yields first, which follows hash order and not the position in the
                    // array.
                    JsonObject appNameSlot = new ArrayList<>(slotSet).get(FIRST_INDEX);
                    String slotValue = SlotUtils.getNormalValue(appNameSlot);
                    Set<String> appsForSubDomain = getAppsForSubDomain(candidate.getSubDomainId(), varsConfig);
                    // A match on either the original value or the normalized value keeps the
                    // candidate, so the configured set may hold either form of the name.
                    if (appsForSubDomain.contains(SlotUtils.getOrigValue(appNameSlot))
                        || appsForSubDomain.contains(slotValue)) {
                        filterCandidateList.add(candidate);
                    }
                }
            }
        }
        return filterCandidateList;
    }

    /**
     * 判断列表是否包含应用槽位
     * 
     * @param candidateList 候选列表
     * @return true 有应用槽位 false 无应用槽位
     */
    public static boolean hasAppSlotValue(List<Candidate> candidateList) {
        for (Candidate candidate : candidateList) {
            JsonArray slotValues = candidate.getCurrentSlotValues();
            if (slotValues != null && !slotValues.isJsonNull() && slotValues.size() != 0) {
                String appSlotName = getAppSlotName(candidate.getSubDomainId());
                if (TextUtils.isEmpty(appSlotName)) {
                    continue;
                }
                Set<JsonObject> slotSet = new HashSet<>();
                for (JsonElement slotJsonElement : slotValues) {
                    if (slotJsonElement.isJsonNull() || !slotJsonElement.isJsonObject()) {
                        Logger.w(TAG, "currentSlotValues slotJsonElement is null or in not JsonObject.");
                        continue;
                    }
                    JsonObject slotJson = slotJsonElement.getAsJsonObject();
                    String slotName = SlotUtils.getSlotName(slotJson);
                    if (appSlotName.equals(slotName)) {
                        slotSet.add(slotJson);
                    }
                }
                if (!slotSet.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
