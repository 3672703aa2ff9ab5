/*
 * Wraps a single sift-filter string; EMPTY_FAINFO is a shared instance whose filter is null.
 */
package com.huawei.agent.data;

public class FaInfo {
    public static final FaInfo EMPTY_FAINFO = new FaInfo();

    private String siftFilter;

    public FaInfo(String siftFilter) {
        this.siftFilter = siftFilter;
    }

    /**
     * Private, so outside code gets a null filter only from EMPTY_FAINFO or by passing null
     * explicitly.
     */
    private FaInfo() {
        this(null);
    }

    public String getSiftFilter() {
        return siftFilter;
    }

    public void setSiftFilter(String siftFilter) {
        this.siftFilter = siftFilter;
    }

    @Override
    public String toString() {
        return "FaInfo { siftFilter= " + siftFilter + "}";
    }
}
