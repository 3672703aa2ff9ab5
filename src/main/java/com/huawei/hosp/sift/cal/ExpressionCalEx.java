package com.huawei.hosp.sift.cal;

/**
 * 可返回额外数据的表达式计算
 */

public abstract class ExpressionCalEx<P, T> implements ExpressionCal<P, T> {
    /**
     * 返回计算过程产生的额外数据
     */
    public abstract String extraData();
}
