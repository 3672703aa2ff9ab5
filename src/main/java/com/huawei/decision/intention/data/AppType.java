/*
 * Maps integer app-type codes to the sub-domain id of their content domain. Three voice codes
 * share the audio-book sub-domain, and DEFAULT (code 0) has an empty sub-domain.
 */
package com.huawei.decision.intention.data;

/**
 * app Type
 *
 */
public enum AppType {
    MUSIC(1, IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId()),
    VOICE(2, IntentionDomain.AUDIO_BOOKS.getSubDomainId()),
    VOICE_NAME(3, IntentionDomain.AUDIO_BOOKS.getSubDomainId()),
    VOICE_ARTIST(4, IntentionDomain.AUDIO_BOOKS.getSubDomainId()),
    VIDEO_NAME(5, IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId()),
    DEFAULT(0, "");

    private int appType;
    private String subDomainId;

    AppType(int appType, String subDomainId) {
        this.appType = appType;
        this.subDomainId = subDomainId;
    }

    public int getAppType() {
        return appType;
    }

    public String getSubDomainId() {
        return subDomainId;
    }

    /**
     * get AppType
     *
     * @param type appType
     * @return AppType
     */
    public static AppType getAppType(int type) {
        // A linear scan over the constants. For example, getAppType(3) returns VOICE_NAME, while
        // an unknown code such as 9 falls through to DEFAULT.
        for (AppType appType : AppType.values()) {
            if (appType.getAppType() == type) {
                return appType;
            }
        }
        return DEFAULT;
    }
}
