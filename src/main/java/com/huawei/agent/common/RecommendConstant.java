/*
 * Defines the two intent action strings for content and app recommendations, the extra and result
 * keys used with them, and the result codes. The resultCode values are ints, while CODE_1301,
 * CODE_0X1001 and CODE_0X1002 are Strings, so they are compared with equals. The 0x forms are
 * plain text and are not parsed as numbers.
 */
package com.huawei.agent.common;

/**
 * 定义recommend所使用的相关常量
 */
public class RecommendConstant {
    /**
     * 推荐内容使用的action字段
     */
    public static final String ACTION_REC_CONTENT = "com.huawei.recsys.intent.action.RecContent";

    /**
     * 推荐应用使用的action字段
     */
    public static final String ACTION_REC_APP = "com.huawei.recsys.intent.action.RecApp";

    /**
     * extras字段，表示所需application的类型
     */
    public static final String DESTINATION = "destination";

    /**
     * extras、result字段，表示未过滤的应用列表
     */
    public static final String UNFILTERED_APP = "UnfilteredApp";

    /**
     * extras字段，表示默认应用
     */
    public static final String DEFAULT_APP = "DefaultApp";

    /**
     * result字段，表示结果码
     */
    public static final String RESULT_CODE = "resultCode";

    /**
     * resultCode取值0
     */
    public static final int CODE_0 = 0;

    /**
     * resultCode取值-1
     */
    public static final int CODE_NEG_1 = -1;

    /**
     * resultCode取值-8
     */
    public static final int CODE_NEG_8 = -8;

    /**
     * resultCode取值-9
     */
    public static final int CODE_NEG_9 = -9;

    /**
     * 取值1301
     */
    public static final String CODE_1301 = "1301";

    /**
     * 取值0x1001
     */
    public static final String CODE_0X1001 = "0x1001";

    /**
     * 取值0x1002
     */
    public static final String CODE_0X1002 = "0x1002";

    /**
     * Private constructor keeps this a constant holder that cannot be instantiated.
     */
    private RecommendConstant() {
    }
}
