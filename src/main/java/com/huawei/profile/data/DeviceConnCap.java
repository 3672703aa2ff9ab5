package com.huawei.profile.data;

/**
 * 设备可支持的发现能力
 *
 */
public enum DeviceConnCap {
    /**
     * BLE之后某些场景
     */
    BLE(1),

    /**
     * BR蓝牙
     */
    BR(1 << 1),

    /**
     * WIFI发现可以广播（PB or JAVA），支持WLAN组网
     */
    WIFI(1 << 2),

    /**
     * WIFI发现，不支持WLAN组网，连接WIFI P2P，通道传输
     */
    WIFI_P2P(1 << 3);

    /**
     * Type of enumeration values
     */
    private int type;

    /**
     * Values are single bits, 1, 2, 4 and 8, so capabilities combine by OR. WIFI and WIFI_P2P stay
     * separate bits because a device may report either one, or both, as its discovery ability.
     */
    DeviceConnCap(int type) {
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
     * Whether to support a specified ability
     *
     * @param connCap int value of the connection capabilities
     * @param deviceConnCap connection capability to check
     * @return whether the specified capability is contained in connCap
     */
    public static boolean isSupportAbility(int connCap, DeviceConnCap deviceConnCap) {
        // A connCap of zero or less, or a null capability, gives false before any bit test runs.
        if (connCap > 0 && deviceConnCap != null) {
            int way = deviceConnCap.getType();
            // Example: connCap 12 is 8 | 4, so WIFI (4) and WIFI_P2P (8) match and BLE (1) does
            // not, because 12 & 1 = 0.
            return way == (connCap & way);
        }

        return false;
    }
}
