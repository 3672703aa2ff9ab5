package com.huawei.hosp.sift.base;

/**
 * 能力条件过滤功能接口
 */
public interface FilterRule<P, T, R> {
    /**
     * filter
     *
     * @param input the input to be filtered
     * @param filterRule the filter rule
     * @return filter result
     */
    R filter(P input, T filterRule);
}
