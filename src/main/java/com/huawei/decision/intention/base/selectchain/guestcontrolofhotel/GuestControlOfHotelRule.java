/*
 * Selection-chain rule for hotel guest-control devices: when a SMARTHOME_SCENE_IFTTT candidate is
 * present, candidates in the system-tools or system-settings subdomains are removed. A device
 * counts as guest-control when its vtId is in the set returned by
 * VarsUtils.getGuestControlOfHotelVtIds. Each check returns the list untouched when it fails. Only
 * the last step changes the passed-in list, in place.
 */
package com.huawei.decision.intention.base.selectchain.guestcontrolofhotel;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 酒店场景边控
 */
public class GuestControlOfHotelRule implements SelectOperation<Candidate> {

    /**
     * 存在智能家居IFTTT场景意图时，过滤系统工具和系统设置子域的候选
     */
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates)
                || MapUtils.isEmpty(vars)) {
            return candidates;
        }

        // 设备不在酒店客控名单中时，不进行过滤
        Set<String> guestControlOfHotelVtIds = VarsUtils.getGuestControlOfHotelVtIds(vars);
        if (!guestControlOfHotelVtIds.contains(VarsUtils.getDeviceVtId(vars))) {
            return candidates;
        }

        // 不存在智能家居IFTTT场景意图时，不进行过滤
        List<Candidate> exemptSmartHome = candidates.stream()
                .filter(candidate -> isSmartHomeSceneIfttt(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(exemptSmartHome)) {
            return candidates;
        }

        // 系统工具和系统设置需要过滤
        List<Candidate> deleteSmartHome = candidates.stream()
                .filter(candidate -> isSystemSubDomain(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(deleteSmartHome)) {
            return candidates;
        }

        candidates.removeAll(deleteSmartHome);
        return candidates;// 返回剔除其他候选词的结果
    }

    private static boolean isSmartHomeSceneIfttt(Candidate candidate) {
        return Intention.SMARTHOME_SCENE_IFTTT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSystemSubDomain(Candidate candidate) {
        return IntentionDomain.SYSTEM_BUILTIN_SYSTEM_TOOLS.getSubDomainId().equals(candidate.getSubDomainId()) ||
                IntentionDomain.SYSTEM_BUILTIN_SYSTEM_SETTING.getSubDomainId().equals(candidate.getSubDomainId());
    }
}
