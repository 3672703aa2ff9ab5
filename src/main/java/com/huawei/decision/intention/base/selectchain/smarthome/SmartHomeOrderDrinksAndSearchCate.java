/*
 * Resolves a clash between the smart-home order-drinks intent and the search-cate intent. When
 * both are present, the context's order-drinks-device flag picks the survivor. True keeps
 * order-drinks and removes search-cate; false does the reverse. The loser is removed from the
 * input list in place.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 智能家居订购饮品和搜索美食枢纽规则
 * 当意图是订购饮品和搜索美食的时候，点饮品设备选择订购饮品意图，否则选择搜索美食意图
 *
 */
public class SmartHomeOrderDrinksAndSearchCate implements SelectOperation<Candidate> {

    private static boolean isOrderDrinksIntent(Candidate candidate) {
        return Intention.SMARTHOME_ORDERDRINKS.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchCateIntent(Candidate candidate) {
        return Intention.SEARCH_CATE.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }

        List<Candidate> smartOrderDrinks = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeOrderDrinksAndSearchCate::isOrderDrinksIntent)
                .collect(Collectors.toList());
        // If either intent is missing there is no clash, the list is returned unchanged, and the
        // device flag is never read.
        if (CollectionUtils.isEmpty(smartOrderDrinks)) {
            return currentResult;
        }
        List<Candidate> searchCateOrder = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeOrderDrinksAndSearchCate::isSearchCateIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchCateOrder)) {
            return currentResult;
        }
        // The flag is read only after both intents are confirmed present.
        boolean isOrderDrinksDevice = VarsUtils.isOrderDrinksDevice(intentCtx);

        // Every candidate of the losing intent is removed, duplicates included, and all other
        // candidates are left alone.
        if (isOrderDrinksDevice) {
            currentResult.removeAll(searchCateOrder);
        } else {
            currentResult.removeAll(smartOrderDrinks);
        }
        return currentResult;
    }

}
