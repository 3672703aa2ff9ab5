/*
 * Classifies a recognized intent candidate by the value of its chipsType slot. Both public checks
 * read the candidate's current slot values, skip entries that are JSON null or not objects, and
 * use SlotUtils to get each object's slot name, original value and normalized value. A chipsType
 * slot matches when either value is in the checked set. The two checks differ only in the set they
 * use: app and H5 types for high priority, skill and QA types for the other.
 */
package com.huawei.decision.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ChipsIntentUtils {
    private static final String TAG = "ChipsIntentUtils";

    private static final String SLOT_CHIPS_TYPE = "chipsType";

    /**
     * Membership is exact, case-sensitive String equality, so an original value of "H5" matches
     * only if its normalized value is "h5"; a null value from SlotUtils just fails the lookup,
     * because HashSet accepts null queries.
     */
    private static final Set<String> CHIPS_TYPE_HIGH_PRIORITY_SET = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("h5", "fastapp", "nativeapp")));

    private static final Set<String> SKILL_QA_SET = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("qa", "skill")));

    private ChipsIntentUtils() {
    }

    /**
     * 判断是否是应用/H5等高优先级的Chips类意图
     *
     * @param candidate 请求数据实体类
     * @return 是/否: true/false
     */
    public static boolean isHighPriorityChipsIntent(Candidate candidate) {
        if (candidate == null) {
            Logger.w(TAG, "isHighPriorityChipsIntent candidate is null.");
            return false;
        }

        final JsonArray currentSlotValues = candidate.getCurrentSlotValues();
        // A missing, JSON-null or empty slot array cannot hold a chipsType slot, so the result is
        // false rather than an error.
        if (currentSlotValues == null || currentSlotValues.isJsonNull() || currentSlotValues.size() == 0) {
            Logger.w(TAG, "isHighPriorityChipsIntent currentSlotValues is null.");
            return false;
        }

        // Returns at the first matching chipsType slot; a chipsType slot with a value outside the
        // set does not end the scan, so a later chipsType slot can still give true. Example: for
        // slots [null, a plain string, a chipsType object with original "App" and normalized
        // "nativeapp"], the first two are skipped with warnings and the third returns true.
        for (JsonElement jsonElement : currentSlotValues) {
            if (jsonElement == null || jsonElement.isJsonNull()) {
                Logger.w(TAG, "isHighPriorityChipsIntent currentSlotValues jsonElement is null.");
                continue;
            }
            if (!jsonElement.isJsonObject()) {
                Logger.w(TAG, "isHighPriorityChipsIntent currentSlotValues jsonElement is not jsonObject.");
                continue;
            }

            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            final String slotName = SlotUtils.getSlotName(jsonObject);
            if (!SLOT_CHIPS_TYPE.equals(slotName)) {
                continue;
            }
            final String orgValue = SlotUtils.getOrigValue(jsonObject);
            final String normalValue = SlotUtils.getNormalValue(jsonObject);
            if (CHIPS_TYPE_HIGH_PRIORITY_SET.contains(orgValue) || CHIPS_TYPE_HIGH_PRIORITY_SET.contains(normalValue)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断是否是技能/问答的Chips类意图
     *
     * @param candidate 请求数据实体类
     * @return 是/否: true/false
     */
    public static boolean isSkillOrQaChipsIntent(Candidate candidate) {
        if (candidate == null) {
            Logger.w(TAG, "isSkillOrQaChipsIntent candidate is null.");
            return false;
        }
        final JsonArray currentSlotValues = candidate.getCurrentSlotValues();
        if (currentSlotValues == null || currentSlotValues.isJsonNull() || currentSlotValues.size() == 0) {
            Logger.w(TAG, "isSkillOrQaChipsIntent currentSlotValues is null.");
            return false;
        }

        for (JsonElement jsonElement : currentSlotValues) {
            if (jsonElement == null || jsonElement.isJsonNull()) {
                Logger.w(TAG, "isSkillOrQaChipsIntent currentSlotValues jsonElement is null.");
                continue;
            }
            if (!jsonElement.isJsonObject()) {
                Logger.w(TAG, "isSkillOrQaChipsIntent currentSlotValues jsonElement is not jsonObject.");
                continue;
            }

            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            final String slotName = SlotUtils.getSlotName(jsonObject);
            if (!SLOT_CHIPS_TYPE.equals(slotName)) {
                continue;
            }
            final String orgValue = SlotUtils.getOrigValue(jsonObject);
            final String normalValue = SlotUtils.getNormalValue(jsonObject);
            // The two sets share no value, so a single chipsType slot cannot satisfy both this
            // method and isHighPriorityChipsIntent, though a candidate with two chipsType slots
            // could.
            if (SKILL_QA_SET.contains(orgValue) || SKILL_QA_SET.contains(normalValue)) {
                return true;
            }
        }
        return false;
    }
}
