/*
 * Pairs each business error with a numeric-string code and an English message. This is the same
 * shape as the errorCode and errorMsg strings in GroupIntentDecisionResponse.
 */
package com.huawei.decision.intention.data;

/**
 * 业务逻辑错误码
 */
public enum ResultCode {


    /*通用错误码**/

    /**
     * 通用处理成功
     */
    SUCCESS("0", "success"),

    /**
     * 通用请求参数有误
     */
    FAILED("-1", "request_param_error"),

    /**
     * 无媒体状态可播放
     */
    NO_MEDIA_PLAY("10000101", "No media is currently playing"),

    /**
     * nlu意图和包名不匹配
     */
    PACKAGE_NO_MATCH("10000102", "Mismatch between intent and package name"),

    /**
     * apk不支持
     */
    APP_NO_SUPPORT("10000103", "app not support"),

    /**
     * 不支持的playControlIntent
     */
    NO_SUPPORT_PLAYCONTROLL("10000201", "No support playControlIntent"),

    /**
     * 不支持的智慧管家意图（智慧管家控制类）
     */
    WISDOM_HOUSE_KEEPER_NO_SUPPORT_INTENT("10000301", "No support wisdomHouseKeeperIntents"),

    /**
     * 智能家居智慧友好回复
     */
    SMARTHOME_FRIENDLY_REPLY("10100101", "smarthome friendly reply"),

    /**
     * 不支持的用户引导页意图
     */
    USER_GUIDE_PAGE_NO_SUPPORT_INTENT("10000302", "No support userGuidePageIntents");


    /**
     * Codes are strings, with "0" for success and "-1" for bad parameters. There is no lookup from
     * a code back to a constant here, so compare codes through getErrorCode.
     */
    private String errorCode;
    private String errorMsg;

    ResultCode(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
