package com.huawei.forecast;

import android.location.Location;

import com.huawei.common.cluster.DbscanCluster;
import com.huawei.common.cluster.DistanceMeasure;
import com.huawei.common.cluster.LocationPoint;
import com.huawei.common.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * compute the cluster of the gps points
 */
public class GpsCluster {
    private static final double clusterRadius = 100d;// the radius of cluster, unit: meter
    private static final int minPoints = 30;
    private static final int pointDimension = 2;// lon and lat
    /**
     * Static, so classify and merge are serialized across every GpsCluster instance, not just this
     * one.
     */
    private static final Object lock = new Object();

    private ClusterResult result = new ClusterResult();
    private GeoDistance distance = new GeoDistance();

    private List<double[]> toPoints(List<LocationPoint> locationPoints) {
        if (null == locationPoints || locationPoints.isEmpty()) {
            return Collections.emptyList();
        }

        List<double[]> points = new ArrayList<>(locationPoints.size());
        for (LocationPoint lp : locationPoints) {
            if (null == lp || null == lp.getPoint()) {
                continue;
            }

            points.add(lp.getPoint());
        }
        return points;
    }

    /**
     * True as soon as one member lies within 100 m, so clusters join through their nearest points,
     * not through a centre.
     */
    private boolean isNearCluster(double[] point, List<double[]> cluster) {
        for (double[] p : cluster) {
            if (distance.compute(point, p) <= clusterRadius) {
                return true;
            }
        }

        return false;
    }

    // 将点与已有cluster合并
    private void mergeClusters(List<double[]> noisePoints, List<List<double[]>> incrementalClusterCenters) {
        // merge noise points
        result.noisePoints.clear();
        result.noisePoints.addAll(noisePoints);

        // New ids carry on from the last id in the list; for example, with ids [1, 3], the next
        // new cluster gets 4. With no clusters the first id is 1, and 0 is kept for noise.
        int classId = 0;
        int lastIndex = result.classIds.size() - 1;
        if (lastIndex >= 0) {
            classId = result.classIds.get(lastIndex);
        }

        int n = incrementalClusterCenters.size();
        for (int i = 0; i < n; i++) { // for new cluster centers
            List<double[]> needAdd = incrementalClusterCenters.get(i);

            List<double[]> canUse = null;
            int size = result.clusterCenters.size();
            for (int j = 0; j < size; j++) {
                List<double[]> exists = result.clusterCenters.get(j);
                boolean isNear = false;
                // check whether exists a point close to cluster
                for (double[] point : needAdd) {
                    if (isNearCluster(point, exists)) {
                        // Near a cluster
                        isNear = true;
                        break;
                    }
                }

                if (!isNear) {
                    continue;
                }

                if (null == canUse) {
                    // use the first near cluster
                    canUse = exists;
                    // add new points to cluster
                    canUse.addAll(needAdd);
                } else {
                    // add all points of current exist cluster to canUse
                    canUse.addAll(exists);

                    // remove current cluster
                    result.clusterCenters.remove(j);
                    result.classIds.remove(j);
                    size = result.clusterCenters.size();
                    // The current slot now holds the next cluster, so j steps back to check it.
                    --j;
                }
            }

            if (null != canUse) {
                // remove the processed cluster
                incrementalClusterCenters.remove(i);
                n = incrementalClusterCenters.size();
                // Merged clusters leave the incremental list, so only clusters that touched
                // nothing are added below.
                --i;
            }
        }

        // add new cluster to result
        n = incrementalClusterCenters.size();
        for (int i = 0; i < n; i++) {
            result.clusterCenters.add(incrementalClusterCenters.get(i));
            classId++;
            result.classIds.add(classId);
        }
    }

    private List<LocationPoint> toLocationPoints(Collection<double[]> points) {
        if (null == points || points.isEmpty()) {
            return Collections.emptyList();
        }

        List<LocationPoint> locationPoints = new ArrayList<>(points.size());
        for (double[] point : points) {
            if (null == point) {
                continue;
            }

            locationPoints.add(new LocationPoint(point));
        }

        return locationPoints;
    }

    /**
     * Returns the id of the first stored cluster with a point within 100 m, and 0 for noise.
     * Points are lon/lat.
     */
    public int classify(double[] lonlat) {
        synchronized (lock) {
            int size = result.clusterCenters.size();
            for (int i = 0; i < size; i++) {
                for (double[] point : result.clusterCenters.get(i)) {
                    if (distance.compute(lonlat, point) <= clusterRadius) {
                        // near cluster
                        return result.classIds.get(i);
                    }
                }
            }

            // noise
            return 0;
        }
    }

    // read cluster result from file
    public void load(String filePath) {
        // A file that cannot be read keeps the current result.
        ClusterResult ret = FileUtil.readObject(filePath, ClusterResult.class);
        if (null != ret) {
            result = ret;
        }
    }

    // save cluster result to file
    public void save(String filePath) {
        FileUtil.writeObject(result, filePath);
    }

    /**
     * Old noise points are clustered again together with the new points, so 30 scattered points
     * can become a cluster over several calls. Clustering runs outside the lock; only reading the
     * old noise and the merge are locked.
     */
    public void addLocations(List<double[]> lonlat) {
        if (null == lonlat) {
            return;
        }

        List<LocationPoint> locationPoints = new ArrayList<>(toLocationPoints(lonlat));
        DbscanCluster cluster = new DbscanCluster(clusterRadius, minPoints, distance);

        // add old noise points
        synchronized (lock) {
            locationPoints.addAll(toLocationPoints(result.noisePoints));
        }

        // compute new cluster centers
        List<List<LocationPoint>> clusterCenters = cluster.cluster(locationPoints);

        List<double[]> nPoints = new ArrayList<>();//new noise points
        List<List<double[]>> incrementalClusterCenters = new ArrayList<>();
        for (List<LocationPoint> cc : clusterCenters) {
            // add current new cluster center to incremental cluster
            incrementalClusterCenters.add(toPoints(cc));

            // remove current new cluster center from all points
            locationPoints.removeAll(cc);
        }

        // now left points are all noise;
        nPoints.addAll(toPoints(locationPoints));

        synchronized (lock) {
            // merge old clusters and new cluster centers
            mergeClusters(nPoints, incrementalClusterCenters);
        }
    }

    private static class GeoDistance implements DistanceMeasure {
        private static final long serialVersionUID = 1L;

        @Override
        public double compute(double[] a, double[] b) {
            float distance = 0;
            // A missing or short point gives a distance of 0, which counts as inside any radius.
            if (null == a || a.length < pointDimension) {
                return distance;
            } else if (null == b || b.length < pointDimension) {
                return distance;
            }

            float[] results = new float[1];
            // Index 1 is latitude and index 0 is longitude.
            Location.distanceBetween(a[1], a[0], b[1], b[0], results);
            distance = results[0];

            return distance;
        }
    }

    private static class ClusterResult implements Serializable {
        private static final long serialVersionUID = 1L;

        List<double[]> noisePoints = new ArrayList<>();
        List<List<double[]>> clusterCenters = new ArrayList<>();
        List<Integer> classIds = new ArrayList<>();
    }
}
