/*
 * Int constants named as initial collection sizes and read statically: MIN 2, SMALL 4, DEFAULT 10,
 * MEDIUM and LARGE both 16, and MAX 100, so MEDIUM and LARGE give the same size.
 */
package com.huawei.decision.common.data;

/**
 * 初始化集合大小的阈值常量类
 */
public class InitSizeConstant {
    /**
     * 小
     */
    public static final int SMALL_INITIAL_SIZE = 4;

    /**
     * 中
     */
    public static final int MEDIUM_INITIAL_SIZE = 16;

    /**
     * 默认
     */
    public static final int DEFAULT_INITIAL_SIZE = 10;

    /**
     * 大
     */
    public static final int LARGE_INITIAL_SIZE = 16;

    /**
     * 最大
     */
    public static final int MAX_INITIAL_SIZE = 100;

    /**
     * 最小
     */
    public static final int MIN_INITIAL_SIZE = 2;

    /**
     * Private, so no instance can be made outside the class and the fields are read statically.
     */
    private InitSizeConstant() {
    }
}
