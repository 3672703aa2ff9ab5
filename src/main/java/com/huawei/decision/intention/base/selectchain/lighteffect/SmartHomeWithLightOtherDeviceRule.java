/*
 * On devices other than the speaker, settles a candidate list that holds both plain light on/off
 * intents and smart-home switch on/off intents by removing one of the two groups. apply returns
 * the list untouched when the list or params are empty, when the device is the speaker, or when
 * either group is missing. Otherwise the ownership slot of the light candidates picks the group to
 * drop. The input list is changed in place and then returned.
 */
package com.huawei.decision.intention.base.selectchain.lighteffect;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 灯光与非灯光选择
 *
 */
public class SmartHomeWithLightOtherDeviceRule implements SelectOperation<Candidate> {
    /**
     * get light intent ids
     *
     * @return list
     */
    private List<String> getLightIntentIds() {
        // Builds a new two-element list on every call through an anonymous ArrayList subclass.
        // These ids are the whole membership set that isLightIntent tests against.
        return new ArrayList<String>(2) {{
            add(Intention.TURN_ON_LIGHT.getIntentId());
            add(Intention.TURN_OFF_LIGHT.getIntentId());
        }};
    }

    /**
     * get smart home switch intent ids
     *
     * @return list
     */
    private List<String> getSmartHomeSwitchIntentIds() {
        return new ArrayList<String>(2) {{
            add(Intention.SMARTHOME_SWITCH_OFF.getIntentId());
            add(Intention.SMARTHOME_SWITCH_ON.getIntentId());
        }};
    }

    /**
     * 是否是智能家居开关意图
     *
     * @param candidate 候选对象
     * @return boolean
     */
    private boolean isSmartHomeSwitchIntent(Candidate candidate) {
        // Plain list membership on the intent id. A candidate whose id is in neither set stays in
        // the list whatever the rule decides.
        return getSmartHomeSwitchIntentIds().contains(candidate.getIntentId());
    }

    /**
     * 是否是灯光意图
     *
     * @param candidate 候选对象
     * @return boolean
     */
    private boolean isLightIntent(Candidate candidate) {
        return getLightIntentIds().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> list, Map<String, Object> params) {
        if (CollectionUtils.isEmpty(list) || MapUtils.isEmpty(params)) {
            return list;
        }
        // 放音箱说不走这条规则
        if (VarsUtils.isBelongTheDevice(params, DeviceStatus.STATUS_SPEAKER)) {
            return list;
        }
        // Both groups are collected before anything is removed, so a candidate is only dropped
        // when the other group is also present.
        List<Candidate> smartHomeSwitch = list.stream().filter(this::isSmartHomeSwitchIntent).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeSwitch)) {
            return list;
        }

        List<Candidate> lightIntents = list.stream().filter(this::isLightIntent).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(lightIntents)) {
            return list;
        }

        // The literal comes first, so a null ownership value takes the else branch. Only
        // "yourself" keeps the light intents. Any other value, or no value, keeps the smart-home
        // switch intents instead.
        if ("yourself".equals(SlotUtils.getNormalValueByCandidates(lightIntents, "ownership"))) {
            // removeAll drops every list element equal to a member of the group, including
            // duplicates.
            list.removeAll(smartHomeSwitch);
        } else {
            list.removeAll(lightIntents);
        }
        return list;
    }
}
