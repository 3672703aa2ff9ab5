package com.huawei.profile.data;

/**
 *Device online Type
 *
 */
public enum DeviceComType {
    /**
     * Each constant holds one distinct bit, so several online types can be ORed into one int: BLE
     * and WIFI together give 1 | 4 = 5. A new constant must take an unused power of two or the
     * mask checks stop telling types apart.
     */
    BLE(1), // 低功耗
    BR(1 << 1), // 经典蓝牙
    WIFI(1 << 2); // 所有的WIFI类型

    /**
     * Type of enumeration values
     */
    private int type;

    DeviceComType(int type) {
        this.type = type;
    }

    /**
     * Obtain the int value of the enumeration.
     *
     * @return the int value of the enumeration
     */
    public int getType() {
        return type;
    }

    /**
     * Whether to support a specified type
     *
     * @param supportWays int value of supportWays
     * @param deviceComType device online type
     * @return whether the specified type is contained in supportWays
     */
    public static boolean isSupportType(int supportWays, DeviceComType deviceComType) {
        // Zero, negative masks and a null type all answer false. A negative mask is refused even
        // if the bit is set, so bit 31 can never be used as a type.
        if (supportWays > 0 && deviceComType != null) {
            int way = deviceComType.getType();
            // True only when every bit of the type is present in the mask, for example supportWays
            // 6 with BR (2) gives 6 & 2 = 2, so true.
            return way == (supportWays & way);
        }

        return false;
    }
}
