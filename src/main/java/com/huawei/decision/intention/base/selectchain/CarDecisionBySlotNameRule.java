/*
 * Narrows candidates to those carrying a slot named "control", reading each candidate's current
 * slot JSON array through SlotUtils. Unlike the other rules here, it does not implement
 * SelectOperation and takes no vars config. It leaves the input list unchanged and returns either
 * a new list or an immutable empty list.
 */
package com.huawei.decision.intention.base.selectchain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.util.SlotUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CarDecisionBySlotNameRule {
    private static final String CONTROL_SLOT_NAME = "control";

    public List<Candidate> filterControlCandidates(List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        List<Candidate> filterCandidates = new ArrayList<>(candidates.size());
        for (Candidate candidate : candidates) {
            // Null candidates and candidates with no usable slot array are skipped instead of
            // raising an error.
            if (candidate == null) {
                continue;
            }
            JsonArray slotValues = candidate.getCurrentSlotValues();
            if (slotValues == null || slotValues.isJsonNull() || slotValues.size() == 0) {
                continue;
            }
            for (JsonElement slotJsonElement : slotValues) {
                if (!slotJsonElement.isJsonNull() && slotJsonElement.isJsonObject()) {
                    JsonObject slotJson = slotJsonElement.getAsJsonObject();
                    String slotName = SlotUtils.getSlotName(slotJson);
                    // The candidate is added once per matching slot, so a candidate with two
                    // control slots appears twice in the result.
                    if (CONTROL_SLOT_NAME.equals(slotName)) {
                        filterCandidates.add(candidate);
                    }
                }
            }
        }
        // An empty result comes back as the shared immutable empty list, so callers must not add
        // to it.
        if (CollectionUtils.isNotEmpty(filterCandidates)) {
            return filterCandidates;
        }
        return Collections.emptyList();
    }
}
