/*
 * Maps the category and id of a request to one known recommend event, with UNKNOWN_EVENT as the
 * answer for anything else.
 */
package com.huawei.agent.data;

import com.huawei.agent.common.RecommendConstant;

/**
 * Recommend events, each identified by the category (action) and id of the request.
 */
public enum RecommendEvent {
    MAP_EVENT(RecommendConstant.ACTION_REC_APP, RecommendConstant.CODE_0X1001),
    HICAR_EVENT(RecommendConstant.ACTION_REC_APP, RecommendConstant.CODE_0X1002),
    MUSIC_VOICE_EVENT(RecommendConstant.ACTION_REC_APP, RecommendConstant.CODE_1301),
    DESTINATION_EVENT(RecommendConstant.ACTION_REC_CONTENT, RecommendConstant.DESTINATION),
    UNKNOWN_EVENT("", "");

    private final String category;

    private final String id;

    RecommendEvent(String category, String id) {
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
    public static RecommendEvent valueOf(String category, String id) {
        // Scans the constants in declaration order and returns the first one that matches by
        // equals. Three events share ACTION_REC_APP, so for them the id alone decides.
        // UNKNOWN_EVENT is skipped so that two empty strings never select it by match. A null
        // argument never equals a stored value, so it returns UNKNOWN_EVENT without throwing. The
        // enum's own one-argument valueOf(String) still exists beside this method and looks up by
        // constant name.
        for (RecommendEvent event : values()) {
            if (event != UNKNOWN_EVENT && event.category.equals(category) && event.id.equals(id)) {
                return event;
            }
        }
        return UNKNOWN_EVENT;
    }
}
