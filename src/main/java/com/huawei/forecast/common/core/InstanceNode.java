/*
 * Represents one sampled data row: its row index, how many times it was drawn, and, for each
 * feature slot, a link to the value node holding its value there. Slots start null, are filled by
 * IndexTable.buildTable and are repointed when a split moves the instance.
 */
package com.huawei.forecast.common.core;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class InstanceNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mIndex;
    private int mCount;
    private FeatureNode[] mFeatureList;

    public InstanceNode(int ind, int length) {
        mIndex = ind;
        mCount = 1;
        mFeatureList = new FeatureNode[length];
        for (int i = 0; i < mFeatureList.length; i++) {
            mFeatureList[i] = null;
        }
    }

    public void clear() {
        for (int i = 0; i < mFeatureList.length; i++) {
            mFeatureList[i] = null;
        }
        mFeatureList = null;
    }

    public int getCount() {
        return mCount;
    }

    @Nullable
    public FeatureNode getFeatureAt(int index) {
        // Out-of-range slots and unset slots both give null, so callers treat either case as
        // missing.
        if (mFeatureList.length <= index || mFeatureList[index] == null) {
            return null;
        }
        return mFeatureList[index];
    }

    public FeatureNode[] getFeatureList() {
        return mFeatureList;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getNumFeature() {
        return mFeatureList.length;
    }

    public void setCount(int val) {
        mCount = val;
    }

    public boolean setFeature(int index, FeatureNode featureNode) {
        // Returns false without a change for a null node or a slot past the end; the callers in
        // FeatureNode ignore the result.
        if (featureNode == null || index >= mFeatureList.length) return false;
        mFeatureList[index] = featureNode;
        return true;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

}
