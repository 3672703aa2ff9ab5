package com.huawei.decision.util;

import java.math.BigDecimal;

/**
 * 原始值判断基类
 *
 */
public class Evaluate {
    private static final double SCALE = 0.0001;

    /**
     * 日志TAG
     */
    protected static final String TAG = "Evaluate";

    /**
     * 判断表达式
     */
    protected String mCondition;

    /**
     * 构造函数
     *
     * @param condition 表达式
     */
    protected Evaluate(String condition) {
        mCondition = condition;
    }

    /**
     * 判断是否接近于0
     *
     * @param result 判断值
     * @return result == 0
     */
    public static boolean about0(double result) {
        // The tolerance is absolute, so values below 0.0001 count as zero whatever their
        // magnitude.
        return Math.abs(result) < SCALE;
    }

    /**
     * 判断是否相等
     *
     * @param a 参数a
     * @param b 参数b
     * @return result == 0
     */
    public static boolean equals(double a, double b) {
        // The BigDecimal(double) form keeps the exact binary value; the difference is converted
        // back to double before the tolerance test.
        BigDecimal bigA = new BigDecimal(a);
        BigDecimal bigB = new BigDecimal(b);
        return about0(bigA.subtract(bigB).doubleValue());
    }

    /**
     * 获得表达式
     *
     * @return mCondition
     */
    public String getCondition() {
        return mCondition;
    }
}
