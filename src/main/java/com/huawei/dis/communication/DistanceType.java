/*
 * Near, far and unknown distance types, each carrying the string value that map matches against.
 */
package com.huawei.dis.communication;

/**
 * 远近场类型
 */
public enum DistanceType {
    /**
     * 近场
     */
    NEAR_FIELD("near"),

    /**
     * 远场
     */
    DECISION_HUB("far"),

    /**
     * 未知
     */
    UNKNOWN("unknown");

    private String value;

    DistanceType(String value) {
        this.value = value;
    }

    /**
     * value映射到类型, 不存在则映射为UNKNOWN
     *
     * @param value 远近场类型值
     * @return 类型
     */
    public static DistanceType map(String value) {
        // Matches value exactly; null or any other string, such as "mid", gives UNKNOWN.
        for (DistanceType distanceType : values()) {
            if (distanceType.value.equals(value)) {
                return distanceType;
            }
        }

        return UNKNOWN;
    }

    public String getValue() {
        return value;
    }
}
