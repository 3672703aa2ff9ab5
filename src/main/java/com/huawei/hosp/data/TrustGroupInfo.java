package com.huawei.hosp.data;

import java.util.Locale;

/**
 * Trust group info
 *
 */
public class TrustGroupInfo {
    /**
     * Both fields default to 0 until set.
     */
    private int groupType;
    private int visibility;

    /**
     * get group type
     *
     * @return group type
     */
    public int getGroupType() {
        return groupType;
    }

    /**
     * get visibility
     *
     * @return visibility
     */
    public int getVisibility() {
        return visibility;
    }

    /**
     * set group Type
     *
     * @param type group Type
     */
    public void setGroupType(int type) {
        this.groupType = type;
    }

    /**
     * set visibility
     *
     * @param visibility visibility
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the digits locale-independent in the formatted text.
        return String.format(Locale.ENGLISH,
                "groupType: %d, visibility: %d.", groupType, visibility);
    }
}
