/*
 * Drops open-balance-page candidates when an open-app-service candidate is also present and the
 * balance candidates either name no app or name WeChat. Null candidates are skipped while
 * scanning. Empty input or empty vars returns the list unchanged, and removal happens in place.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 存在打开应用意图时，未指定应用或指定微信的打开余额页面候选不予考虑
 */
public class OpenBalancePageRule implements SelectOperation<Candidate> {

    /**
     * Compared with the normalized appName value; a match counts the same as having no appName
     * slot.
     */
    private static final String WECHAT_APP_NAME = "微信";

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates)) {
            return candidates;
        }
        if (MapUtils.isEmpty(vars)) {
            return candidates;
        }
        //判断候选结果中是否存在打开应用程序
        List<Candidate> openAppServiceIntentList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isOpenAppServiceIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(openAppServiceIntentList)) {
            return candidates;
        }
        //判断候选结果中是否存在打开余额页面
        List<Candidate> openBalanceIntentList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isOpenBalancePageIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(openBalanceIntentList)) {
            return candidates;
        }
        //appName槽位为空或其值为微信时，删除打开余额页面的候选
        if (this.isWechatOrNoAppName(openBalanceIntentList)) {
            candidates.removeAll(openBalanceIntentList);
        }
        return candidates;
    }

    private boolean isWechatOrNoAppName(List<Candidate> openBalanceIntentList) {
        // SlotUtils reads the appName slot across the given candidates. Empty text for the slot
        // name means no appName; otherwise only a normalized value equal to WECHAT_APP_NAME
        // triggers removal.
        String appNamePrevSlot = SlotUtils.getSlotNameByCandidates(openBalanceIntentList, "appName");
        return TextUtils.isEmpty(appNamePrevSlot)
                || WECHAT_APP_NAME.equals(SlotUtils.getNormalValueByCandidates(openBalanceIntentList, "appName"));
    }

    private static boolean isOpenAppServiceIntent(Candidate candidate) {
        return Intention.OPEN_APP_SERVICE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isOpenBalancePageIntent(Candidate candidate) {
        return Intention.OPEN_BALANCE_PAGE.getIntentId().equals(candidate.getIntentId());
    }

}
