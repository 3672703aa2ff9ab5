/*
 * Speaker-only counterpart of the light rule. It chooses between plain light intents (on, off, set
 * color) and smart-home light intents (switch on, switch off, set color) when both are present. An
 * ownership of "yourself" keeps the plain light intents at once. Otherwise the deviceType slot of
 * the first light candidate must appear in the lamp name list from params, or the list is left as
 * it is. When it does appear, the smart-home light scene flag decides which group is removed. The
 * input list is changed in place and returned.
 */
package com.huawei.decision.intention.base.selectchain.lighteffect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 智能家居与灯光意图选择
 *
 */
public class SmartHomeWithLightRule implements SelectOperation<Candidate> {
    /**
     * 获取操作的设备的名称
     *
     * @param candidate 候选对象
     * @return '指定设备'slot值
     */
    private String getDeviceType(Candidate candidate) {
        // A null candidate and a candidate with no slot array both end here with an empty string,
        // so the caller never gets null.
        JsonArray slotValues = Optional.ofNullable(candidate).map(Candidate::getCurrentSlotValues).orElse(null);
        if (slotValues == null) {
            return "";
        }
        for (JsonElement element : slotValues) {
            // Null entries and non-object entries such as primitives or arrays are skipped,
            // because slot name and value can only be read from objects.
            if (!element.isJsonNull() && element.isJsonObject()) {
                JsonObject jsonObject = element.getAsJsonObject();
                String slotName = SlotUtils.getSlotName(jsonObject);
                // The first deviceType slot wins. Any later deviceType slots on the same candidate
                // are ignored.
                if ("deviceType".equals(slotName)) {
                    return SlotUtils.getNormalValue(jsonObject);
                }
            }
        }
        return "";
    }

    private List<String> getLightIntentIds() {
        // Three ids here, against two in the non-speaker rule: set color is also counted as a
        // light intent on this path.
        return new ArrayList<String>(3) {{
            add(Intention.TURN_ON_LIGHT.getIntentId());
            add(Intention.TURN_OFF_LIGHT.getIntentId());
            add(Intention.SET_COLOR.getIntentId());
        }};
    }

    private List<String> getSmartHomeLightIntentIds() {
        return new ArrayList<String>(3) {{
            add(Intention.SMARTHOME_SWITCH_OFF.getIntentId());
            add(Intention.SMARTHOME_SWITCH_ON.getIntentId());
            add(Intention.SMARTHOME_SET_COLOR.getIntentId());
        }};
    }

    private boolean isLightIntent(Candidate candidate) {
        return getLightIntentIds().contains(candidate.getIntentId());
    }

    private boolean isSmartHomeLightIntent(Candidate candidate) {
        return getSmartHomeLightIntentIds().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> list, Map<String, Object> params) {
        if (CollectionUtils.isEmpty(list) || MapUtils.isEmpty(params)) {
            return list;
        }
        // 仅音箱走这条规则
        if (!VarsUtils.isBelongTheDevice(params, DeviceStatus.STATUS_SPEAKER)) {
            return list;
        }
        // Both groups must be non-empty before the rule does anything. With only one kind present
        // there is nothing to arbitrate.
        List<Candidate> lightIntents = list.stream().filter(this::isLightIntent).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(lightIntents)) {
            return list;
        }
        List<Candidate> smartHomeLightIntents = list.stream().filter(this::isSmartHomeLightIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeLightIntents)) {
            return list;
        }

        // With ownership "yourself" the method returns at once, so neither the lamp name check nor
        // the scene check runs.
        if ("yourself".equals(SlotUtils.getNormalValueByCandidates(lightIntents, "ownership"))) {
            list.removeAll(smartHomeLightIntents);
            return list;
        }

        // Only the first light candidate's device type is read. For example, with light candidates
        // [turn on (deviceType lamp), set color (deviceType strip)], only "lamp" is looked up.
        String lampName = getDeviceType(lightIntents.get(0));
        // When the device type is not a known lamp name, both groups stay and later rules must
        // choose.
        if (!VarsUtils.getLampNameList(params).contains(lampName)) {
            return list;
        }

        // In the smart-home light scene the plain light intents go and the smart-home ones stay.
        // Outside it the opposite happens.
        if (VarsUtils.isSmartHomeLightScene(params)) {
            list.removeAll(lightIntents);
        } else {
            list.removeAll(smartHomeLightIntents);
        }
        return list;
    }
}
