package com.huawei.hosp.data;

import java.util.Set;

/**
 * Saved device char and service information
 *
 */
public class QueryDpParams {
    /**
     * Both sets stay null until set; callers must allow for null.
     */
    private Set<String> serviceIdSet;
    private Set<String> characterIdSet;

    /**
     * Getters and setters for charIdSet
     *
     * @return charIdSet
     */
    public Set<String> getCharacterIdSet() {
        return characterIdSet;
    }

    /**
     * Getters and setters for serviceIdSet
     *
     * @return serviceIdSet
     */
    public Set<String> getServiceIdSet() {
        return serviceIdSet;
    }

    /**
     * Getters and setters for charIdSet
     *
     * @param characterIdSet charIdSet
     */
    public void setCharacterIdSet(Set<String> characterIdSet) {
        this.characterIdSet = characterIdSet;
    }

    /**
     * Getters and setters for serviceIdSet
     *
     * @param serviceIdSet serviceIdSet
     */
    public void setServiceIdSet(Set<String> serviceIdSet) {
        this.serviceIdSet = serviceIdSet;
    }

    @Override
    public String toString() {
        // The quote marks are part of the output text and do not enclose the sets.
        return "QueryDpParams{serviceIdSet=" + serviceIdSet
                + "', characterIdSet=" + characterIdSet + "'}";
    }
}
