package com.huawei.dis.communication.hicom;

/**
 * Type of the data to be transfer
 */
public enum TransferType {
    /**
     * Byte type, if data < 2Kb
     */
    BYTE(0),
    /**
     * Block type, if data > 2Kb
     */
    DATA_BLOCK(1),
    /**
     * File Type
     */
    FILE(2),
    /**
     * Stream type
     */
    STREAM(3),
    /**
     * UnKnown exception
     */
    UNKNOWN(999);

    private int value;

    TransferType(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    /**
     * Any value with no match gives UNKNOWN, and so does 999 itself.
     */
    static TransferType valueOf(int value) {
        for (TransferType type : values()) {
            if (type.value == value) {
                return type;
            }
        }

        return UNKNOWN;
    }
}
