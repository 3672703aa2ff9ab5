package com.huawei.common.cluster;

import java.util.Arrays;

/**
 * 空间点，用于DBSCAN聚类
 *
 */
public class LocationPoint {
    /**
     * 空间点
     */
    private final double[] point;


    /**
     * 构造函数，用来构造一个空间点
     *
     * @param point the point does contain a clone of the array.
     */
    public LocationPoint(final double[] point) {
        // Cloned so later changes to the caller's array cannot alter this point.
        this.point = point.clone();
    }

    /**
     * 构造函数，由一个整型空间点来构造一个LocationPoint对象
     * @param point the point does contain a clone of the array.
     */
    public LocationPoint(int[] point) {
        super();
        // A null array yields a zero-length point instead of throwing.
        int length = point == null ? 0 : point.length;
        this.point = new double[length];

        for (int index = 0; index < length; index++) {
            this.point[index] = point[index];
        }
    }


    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof LocationPoint)) {
            return false;
        }
        LocationPoint point2 = (LocationPoint) other;
        // Equality and hashCode go by coordinates, so equal points collapse in HashMap and HashSet
        // lookups.
        return Arrays.equals(point, point2.point);
    }

    /**
     * Get a copy of the point data.
     *
     * @return a copy of the point data
     */
    public double[] getPoint() {
        // Returns a copy, so callers cannot mutate the stored coordinates.
        return point.clone();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(point);
    }

    @Override
    public String toString() {
        return Arrays.toString(point);
    }

}
