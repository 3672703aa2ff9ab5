/*
 * Supplies two fixed sets of intent ids taken from Intention, each rebuilt as a new HashSet
 * through an anonymous subclass on every call, so one caller's changes never reach another caller.
 */
package com.huawei.decision.util;

import com.huawei.decision.intention.data.Intention;

import java.util.HashSet;
import java.util.Set;

/**
 * 三方意图和异常播控意图工具类
 */
public final class ThirdIntentAndAbnormalPlayControlUtils {
    private ThirdIntentAndAbnormalPlayControlUtils() {
    }

    /**
     * 获取异常播控意图列表
     *
     * @return 意图列表set
     */
    public static Set<String> getAbnormalPlayControlIntention() {
        // The capacities match the number of ids added, 2 here and 4 in getThirdIntent; iterating
        // a HashSet does not follow the order the ids are added.
        return new HashSet<String>(2) {
            {
                add(Intention.GENERALIZED_QA.getIntentId());
                add(Intention.HD_FALLBACK.getIntentId());
            }
        };
    }

    /**
     * 获取三方意图set
     *
     * @return 返回三方意图
     */
    public static Set<String> getThirdIntent() {
        return new HashSet<String>(4) {
            {
                add(Intention.SEARCH_KG.getIntentId());
                add(Intention.SEARCH_ENCYCLOPEDIA.getIntentId());
                add(Intention.SEARCH_WEB.getIntentId());
                add(Intention.SEARCH_DEEP_QA.getIntentId());
            }
        };
    }
}
