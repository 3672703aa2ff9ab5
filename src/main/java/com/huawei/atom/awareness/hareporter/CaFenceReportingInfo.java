/*
 * An immutable record of one fence event (its type, identifier and trigger category), stamped with
 * wall-clock milliseconds when it is created.
 */
package com.huawei.atom.awareness.hareporter;

/**
 * 注册的所有围栏信息类。
 *
 */
public class CaFenceReportingInfo {
    private long timestamp;
    /**
     * 围栏类型.
     */
    private String fenceType;
    /**
     * 围栏的identifier.
     */
    private String identifier;
    /**
     * 围栏触发状态.
     */
    private String eventCategory;

    public CaFenceReportingInfo(String fenceType, String identifier, String eventCategory) {
        this.fenceType = fenceType;
        this.identifier = identifier;
        this.eventCategory = eventCategory;
        // The time is taken at construction, not when the record is saved, so any wait in the
        // manager's queue does not shift it.
        this.timestamp = System.currentTimeMillis();
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getFenceType() {
        return fenceType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
