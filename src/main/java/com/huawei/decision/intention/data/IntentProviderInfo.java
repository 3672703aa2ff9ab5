/*
 * Lists the sources an intent can come from, each with a string form.
 */
package com.huawei.decision.intention.data;

/**
 * 意图提供者的信息
 */
public enum IntentProviderInfo {

    /**
     * hw
     */
    HW("HW"),

    /**
     * bot
     */
    BOT("BOT"),

    /**
     * other
     */
    OTHER("OTHER"),

    /**
     * iot
     */
    IOT("IOT"),

    /**
     * 视觉nlu
     */
    VISUAL_NLU("VISUAL_NLU"),

    /**
     * 默认枚举值
     */
    DEFAULT_ENUM("");

    IntentProviderInfo(String provider) {
        this.provider = provider;
    }

    /**
     * The string equals name() for every constant except DEFAULT_ENUM, and there is no reverse
     * lookup in this enum.
     */
    private String provider;

    public String getProvider() {
        return provider;
    }
}
