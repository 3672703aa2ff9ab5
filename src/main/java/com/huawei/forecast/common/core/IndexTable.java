/*
 * Indexes a sampled data set of short values for building one tree. buildTable creates one
 * InstanceNode per distinct sampled row, kept sorted by row index and counting repeat draws, and
 * one FeatureNode per distinct value, kept sorted by value and shared by all features. Each
 * instance links to the value node for every sampled feature, and each value node lists its
 * instances per feature slot. getCuttingEdge and getUniqFeatureNum read the value nodes that still
 * hold instances in a slot, and splitTableAboveThr moves instances above a threshold into a new
 * table. The two counter fields are reused by buildTable and splitTableAboveThr, so those calls
 * must not overlap on one table.
 */
package com.huawei.forecast.common.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndexTable implements Serializable {
    private static final int BRANCH_COUNT = 2;
    private static final int SENTINEL_VALUE = -1;
    private static final long serialVersionUID = 1L;

    private List<InstanceNode> mInstanceList;
    private List<FeatureNode> mFeatureList;
    private int mNodeSize;

    private int outerIndx = 0;
    private int innerIndx = 0;

    private IndexTable(List<InstanceNode> instList, List<FeatureNode> featList, int count) {
        mInstanceList = instList;
        mFeatureList = featList;
        mNodeSize = count;
    }

    /**
     * insert data into the table
     * features are sorted in mFeatureList, and also instances sorted in mInstanceList.
     *
     * @param data the dataSet for building table
     * @param instances the sampled instance data set.
     * @param features the sampled features index set.
     */
    public void buildTable(short[][] data, int[] instances, int[] features) {

        if (data == null || instances == null) {
            return;
        }

        int instanceLength = instances.length;
        // Counts draws including repeats; for example, instances {4,4,7} give 3 even though only
        // two InstanceNodes exist.
        mNodeSize = instanceLength;// node size equals the number of sampled instances

        // With no feature subset, every column of the first row is used, so all rows are assumed
        // to be as wide as data[0].
        if (features == null) {
            features = new int[data[0].length];
            for (outerIndx = 0; outerIndx < data[0].length; outerIndx++) {
                features[outerIndx] = outerIndx;
            }
        }

        int featureLength = features.length;
        int rawIndex;
        int fIndex;
        int insertIndex;
        for (outerIndx = 0; outerIndx < instanceLength; outerIndx++) {
            rawIndex = instances[outerIndx];
            insertIndex = 0;
            while (insertIndex < mInstanceList.size() && rawIndex > mInstanceList.get(insertIndex).getIndex()) {
                insertIndex++;
            }
            InstanceNode instanceNode;
            // A row drawn again by sampling with replacement only has its count raised; its
            // feature links were made on its first draw.
            if (mInstanceList.size() != insertIndex && mInstanceList.get(insertIndex).getIndex() == rawIndex) {
                instanceNode = mInstanceList.get(insertIndex);
                int count = instanceNode.getCount();
                instanceNode.setCount(count + 1);
            } else {
                instanceNode = new InstanceNode(rawIndex, features.length);
                mInstanceList.add(insertIndex, instanceNode);
                for (innerIndx = 0; innerIndx < featureLength; innerIndx++) {
                    fIndex = features[innerIndx];
                    insertIndex = 0;
                    while (insertIndex < mFeatureList.size() && data[rawIndex][fIndex] > mFeatureList.get(insertIndex).getVal()) {
                        insertIndex++;
                    }
                    FeatureNode featureNode;
                    if (mFeatureList.size() == insertIndex || mFeatureList.get(insertIndex).getVal() != data[rawIndex][fIndex]) {
                        featureNode = new FeatureNode(data[rawIndex][fIndex], features.length);
                        mFeatureList.add(insertIndex, featureNode);
                    } else {
                        featureNode = mFeatureList.get(insertIndex);
                    }

                    // Links are made in both directions and use the position innerIndx, not the
                    // column fIndex, so slot i of every node refers to features[i].
                    instanceNode.setFeature(innerIndx, featureNode);
                    featureNode.addInst(innerIndx, instanceNode);
                }
            }
        }
    }

    public void clear() {
        int len = 0;
        if (mInstanceList != null) {
            len = mInstanceList.size();
            for (int i = 0; i < len; i++) {
                mInstanceList.set(i, null);
            }
            mInstanceList.clear();
            mInstanceList = null;
        }

        if (mFeatureList != null) {
            len = mFeatureList.size();
            for (int i = 0; i < len; i++) {
                mFeatureList.set(i, null);
            }
            mFeatureList.clear();
            mFeatureList = null;
        }
    }

    /**
     * set cuttingEdge values
     *
     * @param cEdge the restore for cuttingEdge values
     * @param treeID index of the instance pool to read from each feature node
     */
    public void getCuttingEdge(float[] cEdge, int treeID) {
        // cEdge needs one entry per value node with instances in slot treeID, and at least two
        // entries.
        if (cEdge == null) {
            return;
        }

        int count = 0;
        int featureLen = mFeatureList.size();
        for (int i = 0; i < featureLen; i++) {
            if (mFeatureList.get(i).getInstances(treeID) != null) {
                cEdge[count] = mFeatureList.get(i).getVal();
                count++;
            }
        }

        // With zero or one distinct value there is nothing to split, so entries 0 through count
        // are set to -1.
        if (count <= 1) {
            for (int i = 0; i <= count; i++) {
                cEdge[i] = SENTINEL_VALUE;
            }
            return;
        }
        // cutting edges are the midpoints between neighbouring values
        for (int i = 0; i < count - 1; i++) {
            // Done in place, because cEdge[i+1] is still unmodified when read. For example, values
            // [1,3,8] become [2, 5.5, -1].
            cEdge[i] = (cEdge[i] + cEdge[i + 1]) / 2;
        }
        // The last slot is always the sentinel.
        cEdge[count - 1] = SENTINEL_VALUE;
    }

    public List<FeatureNode> getFeatures() {
        return mFeatureList;
    }

    public List<InstanceNode> getInstances() {
        return mInstanceList;
    }

    public int getNodeSize() {
        return mNodeSize;
    }

    public int getUniqFeatureNum(int treeID) {
        int count = 0;
        int size = mFeatureList.size();
        for (int i = 0; i < size; i++) {
            int nodeSize = mFeatureList.get(i).getNodeSize(treeID);
            if ( nodeSize != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Moves every instance whose value node at slot feature holds a value above thr into a new
     * table, and leaves the rest here. For each value node, a fresh node with the same value
     * collects the moved instances. Value nodes left empty are removed from this list, and
     * non-empty new nodes go into the new list. The new table's node size is the sum of the moved
     * counts, and this table's node size drops by the same amount.
     */
    public IndexTable splitTableAboveThr(int feature, float thr) {

        List<InstanceNode> inst = new ArrayList<InstanceNode>();
        List<FeatureNode> feat = new ArrayList<FeatureNode>();
        int count = 0;

        int fSize = mFeatureList.size();

        int nw = 0;
        FeatureNode featureNode;
        for (outerIndx = 0; outerIndx < fSize; outerIndx++) {
            featureNode = mFeatureList.get(outerIndx);
            if (featureNode == null) {
                continue;
            }
            FeatureNode lc = new FeatureNode(featureNode.getVal(), featureNode.getNumFeature());
            int featureSize = featureNode.getNumFeature();
            for (innerIndx = 0; innerIndx < featureSize; innerIndx++) {
                featureNode.splitGreaterThanThr(lc, innerIndx, feature, thr);
            }

            if (featureNode.checkNull()) {
                // Removal shifts the next node into outerIndx, so the counter steps back and fSize
                // is reread below.
                mFeatureList.remove(outerIndx);
                outerIndx--;
            }

            if (!lc.checkNull()) {
                nw = 0;
                // Only non-null nodes are ever added, so this scan reaches the end and appends,
                // which keeps the ascending value order of the outer loop.
                while (nw < feat.size() && feat.get(nw) != null) {
                    nw++;
                }
                feat.add(nw, lc);
            }
            fSize = mFeatureList.size();
        }

        InstanceNode temp;
        int instSize = mInstanceList.size();
        for (int i = 0; i < instSize; i++) {
            temp = mInstanceList.get(i);
            FeatureNode ft = temp.getFeatureAt(feature);
            if (ft == null || ft.getVal() <= thr) {
                continue;
            }
            mNodeSize -= temp.getCount();
            count += temp.getCount();
            mInstanceList.remove(i);
            nw = 0;
            while (nw < inst.size() && temp.getIndex() > inst.get(nw).getIndex()) {
                nw++;
            }
            inst.add(nw, temp);
            i--;
            instSize--;
        }
        return new IndexTable(inst, feat, count);
    }

    public IndexTable() {
        mInstanceList = new ArrayList<InstanceNode>();
        mFeatureList = new ArrayList<FeatureNode>();
    }

}
