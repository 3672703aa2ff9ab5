/*
 * Same lookup scheme as RecommendEvent but over RecommendExtendConstant's values, with
 * MUSIC_VOICE_EVENT as the only known event.
 */
package com.huawei.agent.data;

import com.huawei.agent.common.RecommendExtendConstant;

/**
 * Extended recommend events, each identified by the category (action) and id of the request.
 */
public enum RecommendExtendEvent {
    MUSIC_VOICE_EVENT(RecommendExtendConstant.ACTION_REC_APP, RecommendExtendConstant.CODE_1301),
    UNKNOWN_EVENT("", "");

    private final String category;

    private final String id;

    RecommendExtendEvent(String category, String id) {
        this.category = category;
        this.id = id;
    }

    /**
     * Finds the event of a request; UNKNOWN_EVENT when no value matches both category and id.
     *
     * @param category category of the request
     * @param id id of the request
     * @return the event
     */
    public static RecommendExtendEvent valueOf(String category, String id) {
        // Equality is tested on the stored values, so a null category or id matches nothing and
        // returns UNKNOWN_EVENT. Skipping UNKNOWN_EVENT keeps empty strings from ever matching it.
        for (RecommendExtendEvent event : values()) {
            if (event != UNKNOWN_EVENT && event.category.equals(category) && event.id.equals(id)) {
                return event;
            }
        }
        return UNKNOWN_EVENT;
    }
}
