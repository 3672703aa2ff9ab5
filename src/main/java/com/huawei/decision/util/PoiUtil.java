package com.huawei.decision.util;

import android.location.Location;

/**
 * PoiUtil
 *
 */
public final class PoiUtil {
    private PoiUtil() {
    }
    /**
     * 根据经纬度计算距离
     *
     * @param fromLat 纬度1
     * @param fromLon 经度1
     * @param toLat 纬度2
     * @param toLon 经度2
     * @return 距离
     */
    public static double getDistance(double fromLat, double fromLon, double toLat, double toLon) {
        float[] results = new float[1];
        try {
            // Any IllegalArgumentException thrown by distanceBetween is turned into -1.
            Location.distanceBetween(fromLat, fromLon, toLat, toLon, results);
        } catch (IllegalArgumentException e) {
            return -1;
        }

        // The result is in metres as a float, widened to double.
        return results[0];
    }
}
