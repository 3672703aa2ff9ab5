/*
 * Maps snapshot names to a numeric data id and a mode, with UNKNOWN as the fallback for names that
 * match no constant.
 */
package com.huawei.agent;

/**
 * snapshot type
 */
public enum SnapshotType {
    /**
     * network type
     */
    NETWORK("network", 1_0000_0002, 0),

    /**
     * location type
     */
    LOCATION("location", 1_0000_0004, 1),

    /**
     * transportation type
     */
    TRANSPORTATION("transportation", 1_0000_0003, 0),

    /**
     * recentUser type
     */
    RECENTLYUSERAPPS("recentUserApps", 1_0000_0034, 0),
    /**
     * unknown type
     */
    UNKNOWN("unknown", 0, 0);

    private int snapshotDataId;

    /**
     * Only LOCATION uses mode 1; every other constant uses 0.
     */
    private int mode;

    private String snapshotName;

    SnapshotType(String name, int id, int mode) {
        snapshotName = name;
        snapshotDataId = id;
        this.mode = mode;
    }

    /**
     * Does an exact, case-sensitive linear scan over the names. A null or unmatched name yields
     * UNKNOWN, not an exception.
     */
    public static SnapshotType snapshotValueOf(String snapshotName) {
        for (SnapshotType snapshotType : SnapshotType.values()) {
            if (snapshotType.snapshotName.equals(snapshotName)) {
                return snapshotType;
            }
        }

        return SnapshotType.UNKNOWN;
    }

    public int getMode() {
        return mode;
    }

    public int getSnapshotDataId() {
        return snapshotDataId;
    }

    public String getSnapshotName() {
        return snapshotName;
    }
}
