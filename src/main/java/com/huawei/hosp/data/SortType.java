package com.huawei.hosp.data;

/**
 * Sift and sort type
 *
 */
public enum SortType {
    /**
     * The numeric values are the wire form read from the sortType request key.
     */
    MRU(0),
    MFU(1),
    AI(2),
    UNKNOWN(-1);

    private int value;

    SortType(int valueOfType) {
        this.value = valueOfType;
    }

    /**
     * Get SortType by value
     *
     * @param value , int type
     * @return SortType
     */
    public static SortType valueOf(int value) {
        for (SortType data : SortType.values()) {
            if (data.value == value) {
                return data;
            }
        }
        return UNKNOWN;
    }
}
