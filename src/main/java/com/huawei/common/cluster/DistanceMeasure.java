package com.huawei.common.cluster;

import java.io.Serializable;

/**
 *
 * 距离计算接口:计算两个空间点之间的距离
 *
 */
public interface DistanceMeasure extends Serializable {
    /**
     * Compute the distance between two n-dimensional vectors.
     * <p>
     * The two vectors are required to have the same dimension.
     *
     * @param a the first vector
     * @param b the second vector
     * @return the distance between the two vectors
     */
    double compute(double[] a, double[] b);
}
