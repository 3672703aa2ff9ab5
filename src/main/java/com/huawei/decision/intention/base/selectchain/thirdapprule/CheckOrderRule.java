/*
 * Drops pending-order candidates when a shopping-order candidate is also present in an already
 * filtered candidate list. apply first requires a non-empty list and context, then
 * VarsUtils.isExistThirdAppInfo for the phone device formation, and only then scans for the two
 * intent ids. Any failed check returns the list unchanged. Removal happens in place on the
 * caller's list, which is also the return value.
 */
package com.huawei.decision.intention.base.selectchain.thirdapprule;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 同时收到查看购物订单与查看待处理订单，放行查看购物订单
 *
 */
public class CheckOrderRule implements SelectOperation<Candidate> {
    private static boolean isShoppingOrderIntent(Candidate candidate) {
        return Intention.CHECK_SHOPPING_ORDER.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isPendingOrderIntent(Candidate candidate) {
        return Intention.CHECK_PENDING_ORDER.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 同时收到查看购物订单与查看待处理订单，移除查看待处理订单
     *
     * @param filteredCandidates List<Candidate> 筛选后的候选
     * @param contextParams Map<String, Object> 上下文参数
     * @return List<Candidate> 处理后的候选列表
     */
    @Override
    public List<Candidate> apply(List<Candidate> filteredCandidates, Map<String, Object> contextParams) {
        // An empty or null context map ends the rule early, even when both order intents are
        // present.
        if (CollectionUtils.isEmpty(filteredCandidates) || MapUtils.isEmpty(contextParams)) {
            return filteredCandidates;
        }
        // 筛选不存在第三方，不处理
        if (!VarsUtils.isExistThirdAppInfo(DeviceStatus.STATUS_PHONE.getDeviceFormation(), filteredCandidates,
            contextParams)) {
            return filteredCandidates;
        }
        // Null entries are skipped before the id comparison, so a null element in the list never
        // reaches isShoppingOrderIntent.
        List<Candidate> shoppingOrderIntentList = filteredCandidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isShoppingOrderIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(shoppingOrderIntentList)) {
            return filteredCandidates;
        }
        List<Candidate> pendingOrderIntentList = filteredCandidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isPendingOrderIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(pendingOrderIntentList)) {
            return filteredCandidates;
        }
        // 移除查看待处理订单意图
        filteredCandidates.removeAll(pendingOrderIntentList);
        return filteredCandidates;
    }
}
