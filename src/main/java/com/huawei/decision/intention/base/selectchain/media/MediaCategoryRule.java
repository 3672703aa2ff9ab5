/*
 * Groups candidates with one pattern. The pattern matches audiobook candidates that have at least
 * one slot whose name is in the configured voice-category set. The instance initializer wraps the
 * constraint field in that pattern. Because the initializer comes after the field in the source,
 * Java runs it after the field is assigned, so the pattern never holds a null constraint.
 * filterFirstGroup calls the inherited group method and returns only its first group.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.GroupRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.VarsConfig;
import com.huawei.decision.util.SlotUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 筛选有声读物子领域、且槽位名属于配置的有声分类的候选。
 **/
public class MediaCategoryRule extends GroupRule<Candidate> {
    private Constraint<Candidate> constraint = (candidate, vars) -> matchesAudioBookCategory(candidate, vars);

    {
        setPatterns(Collections.singletonList(Pattern.ofConstraint(constraint)));
    }

    /**
     * Needs a VarsConfig object under the "varsConfig" key of vars, with a non-empty
     * voice-category set. A missing key, another type or an empty set yields false. Slots that are
     * null, JSON null or not objects are skipped, and the first slot name found in the set returns
     * true.
     */
    private boolean hasVoiceCategorySlot(Candidate candidate, Map<String, Object> vars) {
        JsonArray slots = candidate.getCurrentSlotValues();
        if (slots == null || slots.isJsonNull()) {
            return false;
        }
        Object varsConfig = vars.get("varsConfig");
        if (!(varsConfig instanceof VarsConfig)) {
            return false;
        }
        Set<String> voiceCategorySet = ((VarsConfig) varsConfig).getVoiceCategory();
        if (CollectionUtils.isEmpty(voiceCategorySet)) {
            return false;
        }
        for (JsonElement slot : slots) {
            if (slot != null && !slot.isJsonNull() && slot.isJsonObject()) {
                JsonObject current = slot.getAsJsonObject();
                String name = SlotUtils.getSlotName(current);
                if (voiceCategorySet.contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchesAudioBookCategory(Candidate candidate, Map vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        String subDomain = IntentionDomain.AUDIO_BOOKS.getSubDomainId();
        if (!subDomain.equals(candidate.getSubDomainId())) {
            return false;
        }
        return hasVoiceCategorySlot(candidate, vars);
    }

    /**
     * Empty candidates, empty vars, no groups or an empty first group all give an immutable empty
     * list.
     */
    public List<Candidate> filterFirstGroup(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return Collections.emptyList();
        }
        List<List<Candidate>> groups = group(candidates, vars);
        if (CollectionUtils.isEmpty(groups)) {
            return Collections.emptyList();
        }
        List<Candidate> group = groups.get(0);
        if (CollectionUtils.isEmpty(group)) {
            return Collections.emptyList();
        }
        return group;
    }
}
