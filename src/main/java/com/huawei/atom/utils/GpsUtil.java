/*
 * Coordinate helpers: range validation of a latitude and longitude pair, and great-circle distance
 * in meters between two points using the haversine formula on a sphere of radius EARTH_RADIUS.
 * getDistance does not call checkLatAndLon, so any range checking is up to the caller.
 */
package com.huawei.atom.utils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.math.BigDecimal;

/**
 * 坐标工具
 *
 */
@DecisionflowImportable
public class GpsUtil {
    private static final String TAG = "GpsUtil";
    // 地球半径
    private static final double EARTH_RADIUS = 6378137.0;

    //定义2这个数，防止重复写
    private static final double DISTANCE_CALCULATE_PARAMETER = 2.0;

    //定义计算距离时传入的int类型数字
    private static final int DISTANCE_CALCULATE_PARAMETER_DOUBLE = 2;

    //定义180这个数，防止重复写
    private static final double LATITUDE_CALCULATE_PARAMETER = 180.0;

    //定义纬度最大值
    private static final int LATITUDE_MAX_VALUE = 90;

    //定义纬度最小值
    private static final int LATITUDE_MIN_VALUE = -90;

    //定义经度最大值
    private static final int LONGITUDE_MAX_VALUE = 180;

    //定义经度最小值
    private static final int LONGITUDE_MIN_VALUE = -180;

    private GpsUtil() {
    }

    /**
     * 校验经纬度
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @return 是否正确
     */
    public static boolean checkLatAndLon(double latitude, double longitude) {
        // Going through Double.toString gives the decimal the double prints as. NaN or infinite
        // input makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal lat = new BigDecimal(Double.toString(latitude));
        BigDecimal lon = new BigDecimal(Double.toString(longitude));

        // Both bounds are inclusive: latitudes of -90 and 90 pass, while 90.0001 fails.
        if (lat.compareTo(new BigDecimal(LATITUDE_MIN_VALUE)) < 0
                || lat.compareTo(new BigDecimal(LATITUDE_MAX_VALUE)) > 0) {
            Logger.warn(TAG, "latitude compare error");
            return false;
        }

        if (lon.compareTo(new BigDecimal(LONGITUDE_MIN_VALUE)) < 0
                || lon.compareTo(new BigDecimal(LONGITUDE_MAX_VALUE)) > 0) {
            Logger.warn(TAG, "longitude compare error");
            return false;
        }
        return true;
    }

    /**
     * 根据经纬度计算两个位置的距离
     *
     * @param latitude1 位置1 纬度
     * @param longitude1 位置1 经度
     * @param latitude2 位置2 纬度
     * @param longitude2 位置2 经度
     * @return 距离(单位:米)
     */
    @DecisionflowImportable
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double radLat1 = (latitude1 * Math.PI) / LATITUDE_CALCULATE_PARAMETER;
        double radLat2 = (latitude2 * Math.PI) / LATITUDE_CALCULATE_PARAMETER;
        double latA = radLat1 - radLat2;
        double lonB = (longitude1 * Math.PI) / LATITUDE_CALCULATE_PARAMETER
                - (longitude2 * Math.PI) / LATITUDE_CALCULATE_PARAMETER;
        double latASin = Math.sin(latA / DISTANCE_CALCULATE_PARAMETER);
        double lonBSin = Math.sin(lonB / DISTANCE_CALCULATE_PARAMETER);
        // Computes 2R asin(sqrt(sin²(dLat/2) + cos(lat1) cos(lat2) sin²(dLon/2))). For example,
        // from (0, 0) to (0, 1) the half-difference sine is about 0.0087265, its asin is about
        // 0.0087266, and 0.0174533 times 6378137 is about 111,319 meters.
        return Math.asin(Math.sqrt(latASin * latASin + Math.cos(radLat1)
                * Math.cos(radLat2) * lonBSin * lonBSin)) * EARTH_RADIUS
                * DISTANCE_CALCULATE_PARAMETER_DOUBLE;
    }
}
