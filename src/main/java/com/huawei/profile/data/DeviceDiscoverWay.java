package com.huawei.profile.data;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device discovery channel type.
 * It is possible to receive notifications from multiple channels.
 */
public enum DeviceDiscoverWay {
    /**
     * 低功耗BLE发现设备
     */
    BY_BLE(1 << 0, "DevChangeByBle"),

    /**
     * WIFI发现设备
     */
    BY_WIFI(1 << 1, "DevChangeByWifi"),

    /**
     * wlan组网发现设备
     */
    BY_HILINK(1 << 2, "DevChangeByHiLink"),

    /**
     * 软总线发现机制
     */
    BY_SOFT_BUS(1 << 3, "DevChangeBySoftBus"),

    /**
     * UNKNOWN is -1, which has every bit set. It is no flag and must be skipped by any mask loop,
     * or it would seem contained in every mask. It is also the fallback for lookups that fail.
     */
    UNKNOWN(-1, "unknown");

    /**
     * Type of enumeration values
     */
    private int wayType;

    /**
     * 发现渠道对应的key
     */
    private String wayKey;

    DeviceDiscoverWay(int way, String key) {
        wayType = way;
        wayKey = key;
    }

    /**
     * 返回DeviceDiscoverWay的 String值
     *
     * @return 返回wayKey的String值的key
     */
    public String getWayKey() {
        return wayKey;
    }

    /**
     * Obtain the int value of the enumeration.
     *
     * @return the int value of the enumeration
     */
    public int getWayType() {
        return wayType;
    }

    /**
     * 根据int值信息转换成{@link DeviceDiscoverWay}
     *
     * @param way int类型的DeviceDiscoverWay的值
     * @return 合法的值返回相应的{@link DeviceDiscoverWay}, 非法值返回{@link DeviceDiscoverWay#UNKNOWN}
     */
    public static DeviceDiscoverWay valueOfType(int way) {
        // The match is exact, so a combined mask such as 3 (BLE | WIFI) equals no single way and
        // returns UNKNOWN. Use getWaysByInt to split combined values.
        for (DeviceDiscoverWay fieldWay : values()) {
            if (fieldWay.wayType == way) {
                return fieldWay;
            }
        }
        return UNKNOWN;
    }

    /**
     * 从whichWays的int类型里面转换所有的{@link DeviceDiscoverWay}类型
     *
     * @param whichWays whichWays如果为大于0的都得遍历一次
     * @return 合法的值返回所有whichWays涉及的{@link DeviceDiscoverWay}, 非法返回空List<br>
     *         返回的List内容里从不包括值{@link DeviceDiscoverWay#UNKNOWN}
     */
    @NonNull
    public static List<DeviceDiscoverWay> getWaysByInt(int whichWays) {
        // Zero or a negative mask gives an immutable empty list. Callers must not add to it,
        // though a non-empty result is a fresh ArrayList they may change.
        if (whichWays <= 0) {
            return Collections.emptyList();
        }

        List<DeviceDiscoverWay> result = new ArrayList<DeviceDiscoverWay>();
        for (DeviceDiscoverWay way : values()) {
            // Without this skip UNKNOWN would pass the bit test for any mask, since whichWays & -1
            // == whichWays is true only when whichWays is -1. The skip keeps it out of every
            // result as the contract promises.
            if (way == UNKNOWN) {
                continue;
            }

            // The result follows declaration order, not bit order. Example: mask 10 (2 | 8) gives
            // BY_WIFI, then BY_SOFT_BUS. Bits with no matching way, such as 16, are ignored
            // silently.
            int fieldWay = way.getWayType();
            if (fieldWay == (whichWays & fieldWay)) {
                result.add(way);
            }
        }
        return result;
    }

    /**
     * Checks whether the combined int value contains the enumeration parameter.
     *
     * @param way combined int value; only values greater than 0 are checked
     * @param check type of enumeration to be checked
     * @return Whether the check type is included in way
     */
    public static boolean isContainTheWay(int way, DeviceDiscoverWay check) {
        // Passing UNKNOWN as check yields false for every positive mask, since way & -1 equals way
        // and not -1.
        if (way > 0 && check != null) {
            int fieldWay = check.getWayType();
            return fieldWay == (way & fieldWay);
        }

        return false;
    }
}
