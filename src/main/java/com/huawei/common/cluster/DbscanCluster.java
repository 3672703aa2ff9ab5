package com.huawei.common.cluster;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实现了DBSCAN聚类方法
 *
 */
public class DbscanCluster {
    /**
     * Maximum distance, inclusive, at which two points count as neighbors.
     */
    private double radius;
    /**
     * Neighbor count, excluding the point itself, needed for a core point.
     */
    private int minPoints;
    private DistanceMeasure measure;

    private enum PointStatus {
        NOISE,
        PART_OF_CLUSTER
    }

    /**
     * Creates a new density-based clusterer.
     *
     * @param radius radius of neighborhood
     * @param minPoints minimum number of points needed for a cluster
     * @param measure the distance measure to use
     *
     */
    public DbscanCluster(double radius, int minPoints, @NonNull DistanceMeasure measure) {

        this.radius = radius;
        this.minPoints = minPoints;
        this.measure = measure;
    }

    /**
     * 按指定方式聚类
     *
     * @param clusterel Points to add to the cluster.
     * @param points Points to examine.
     * @param visitedPoints All points to search for neighbors.
     * @param pointStatusMap A map that holds the status for all processed points.
     * @return A list of LocationPoints forming the cluster expanded from {@code clusterel}.
     */
    private List<LocationPoint> generateCluster(LocationPoint clusterel,
                                                List<LocationPoint> points,
                                                final Collection<LocationPoint> visitedPoints,
                                                Map<LocationPoint, PointStatus> pointStatusMap) {
        // Sized for the whole data set because a cluster may absorb every point.
        List<LocationPoint> clusterPoints = new ArrayList<LocationPoint>(visitedPoints.size());
        clusterPoints.add(clusterel);
        pointStatusMap.put(clusterel, PointStatus.PART_OF_CLUSTER);

        // A copy, so growing it through merges never alters the caller's neighbor list.
        List<LocationPoint> clusterToExpend = new ArrayList<LocationPoint>(points);

        // s is refreshed after each merge, so newly added neighbors are visited in the same pass.
        for (int i = 0, s = clusterToExpend.size(); i < s; i++) {
            LocationPoint locationPoint = clusterToExpend.get(i);
            PointStatus pointStatus = pointStatusMap.get(locationPoint);
            // 当前点尚未处理过，检查它是否为核心点
            if (pointStatus == null) {
                List<LocationPoint> locationPoints = getNeighbors(locationPoint, visitedPoints);
                if (locationPoints.size() >= minPoints) {
                    clusterToExpend = mergeTwoList(clusterToExpend, locationPoints);
                    s = clusterToExpend.size();
                }
            }
            // NOISE points are added here too, which reclaims them as border points; points
            // already in a cluster are skipped, so no point is added twice.
            if (pointStatus != PointStatus.PART_OF_CLUSTER) {
                clusterPoints.add(locationPoint);
                pointStatusMap.put(locationPoint, PointStatus.PART_OF_CLUSTER);
            }
        }
        return clusterPoints;
    }

    /**
     * @param LocationPoint the point whose neighbors are searched;
     * @param visitedPoints the point list which contain {@code LocationPoint}
     * @return a list which contrains all {@code LocationPoints} wihtin radius
     * of the provided {@code LocationPoint}
     */
    private List<LocationPoint> getNeighbors(LocationPoint LocationPoint,
                                             final Collection<LocationPoint> visitedPoints) {
        List<LocationPoint> neighbors = new ArrayList<LocationPoint>(visitedPoints.size());
        for (LocationPoint neighbor : visitedPoints) {
            // Skips the point itself by reference and any null entries; an equal copy at the same
            // coordinates still counts as a neighbor.
            if (LocationPoint != neighbor
                    && LocationPoint != null
                    && neighbor != null) {
                if (measure.compute(LocationPoint.getPoint(), neighbor.getPoint()) <= radius) {
                    neighbors.add(neighbor);
                }
            }
        }
        return neighbors;
    }

    /**
     * Appends into leftList in place and returns it; items already present or repeated in
     * rightList are not added again.
     */
    private List<LocationPoint> mergeTwoList(List<LocationPoint> leftList,
                                             List<LocationPoint> rightList) {
        Set<LocationPoint> leftSet = new HashSet<>(leftList);
        for (LocationPoint tmp : rightList) {
            if (!leftSet.contains(tmp)) {
                leftList.add(tmp);
            }
        }
        return leftList;
    }

    /**
     * 开始聚类算法
     *
     * @param points the data set to cluster
     * @return a list of clusters containing the points
     */
    public List<List<LocationPoint>> cluster(final @NonNull Collection<LocationPoint> points) {

        final List<List<LocationPoint>> clusters = new ArrayList<>(points.size());
        final Map<LocationPoint, PointStatus> pointStatusMap = new HashMap<LocationPoint, PointStatus>(points.size());

        // Points already labelled, whether noise or clustered, are skipped; a point marked NOISE
        // here can still join a later cluster.
        for (final LocationPoint point : points) {
            if (pointStatusMap.get(point) != null) {
                continue;
            }
            final List<LocationPoint> locationPoints = getNeighbors(point, points);
            // 如果一个点的邻居至少大于预设定的minPoints的值，则新建一个簇
            if (locationPoints.size() >= minPoints) {
                List<LocationPoint> cluster = generateCluster(point,
                        locationPoints,
                        points,
                        pointStatusMap);
                clusters.add(cluster);
            } else {
                pointStatusMap.put(point, PointStatus.NOISE);
            }
        }
        // Points left as noise appear in no cluster.
        return clusters;
    }
}
