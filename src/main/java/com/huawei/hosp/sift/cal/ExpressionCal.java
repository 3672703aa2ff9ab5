package com.huawei.hosp.sift.cal;

/**
 * 表达式计算接口
 *
 */
public interface ExpressionCal<P, T> {
    /**
     * 判断设备值是否符合筛选值
     *
     * @param compareData deviceValue
     * @param condition   filterValue
     * @return true=筛选成功，false=筛选失败
     */
    boolean calculate(P compareData, T condition);
}
