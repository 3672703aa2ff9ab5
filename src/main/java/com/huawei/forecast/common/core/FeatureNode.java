/*
 * Represents one distinct short value and keeps, for each feature slot, the InstanceNode objects
 * that have that value there, each list in ascending instance index order. A slot is null when
 * empty, and removeInstance turns an emptied list back into null, so checkNull and getNodeSize can
 * read null as empty. IndexTable fills these nodes through addInst while building a table.
 * splitGreaterThanThr moves instances into a fresh node through insertInstance when a table is
 * split on a threshold.
 */
package com.huawei.forecast.common.core;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeatureNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private short mVal;
    private List<InstanceNode>[] mInstanceList;

    public FeatureNode(short val, int numFeature) {
        mVal = val;
        mInstanceList = new ArrayList[numFeature];
        for (int i = 0; i < mInstanceList.length; i++) {
            mInstanceList[i] = null;
        }
    }

    @Nullable
    private InstanceNode getInstanceAt(int feature, int hIndex) {
        if (mInstanceList.length < feature || mInstanceList[feature] == null
                || (mInstanceList[feature].size() < hIndex)) {
            return null;
        }
        return mInstanceList[feature].get(hIndex);
    }

    @Nullable
    private InstanceNode removeInstance(int feature, int hIndex) {
        if (mInstanceList.length <= feature || mInstanceList[feature] == null) {
            return null;
        }
        if ((mInstanceList[feature].size()) <= hIndex) {
            return null;
        }
        InstanceNode instance = mInstanceList[feature].remove(hIndex);
        if (mInstanceList[feature].size() == 0) {
            mInstanceList[feature].clear();
            mInstanceList[feature] = null;
        }
        return instance;
    }

    /**
     * add instance into the specific pool of the feature node, sorted by instance index.
     */
    private boolean insertInstance(int feature, InstanceNode node) {
        int hIndex = 0;
        if (node == null) {
            return false;
        }
        if (feature > mInstanceList.length) {
            return false;
        }

        // Linear scan to the first entry whose index is not below the new one; for example,
        // indices [2,5,9] and a new index 5 stop at position 1.
        while (mInstanceList[feature] != null && mInstanceList[feature].size() > hIndex &&
                (node.getIndex() > mInstanceList[feature].get(hIndex).getIndex())) {
            hIndex++;
        }

        if (mInstanceList[feature] == null) {
            mInstanceList[feature] = new ArrayList<InstanceNode>();
            mInstanceList[feature].add(hIndex, node);
            return true;
        }
        if (mInstanceList[feature].size() <= hIndex) {
            mInstanceList[feature].add(node);
            return true;
        }

        InstanceNode prevInst = getInstanceAt(feature, hIndex);
        // An entry with the same index is replaced, not duplicated; otherwise the new node goes in
        // front of the larger index.
        if (prevInst == null || prevInst.getIndex() == node.getIndex()) {
            mInstanceList[feature].set(hIndex, node);
        } else {
            mInstanceList[feature].add(hIndex, node);
        }

        return true;
    }

    /**
     * Same ordered insert as insertInstance, except that an equal index is inserted in front of
     * the existing entry instead of replacing it.
     */
    public void addInst(int feature, InstanceNode node) {
        int hIndex = 0;
        if (node == null) {
            return;
        }
        while (mInstanceList[feature] != null && hIndex < mInstanceList[feature].size() &&
                (node.getIndex() > mInstanceList[feature].get(hIndex).getIndex())) {
            hIndex++;
        }

        if (mInstanceList[feature] == null) {
            mInstanceList[feature] = new ArrayList<InstanceNode>();
        }
        mInstanceList[feature].add(hIndex, node);
    }

    /**
     * return true if this feature node is empty.
     */
    public boolean checkNull() {
        boolean flag = true;
        for (List<InstanceNode> eachNodeList : mInstanceList) {
            if (eachNodeList != null) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Also clears every held InstanceNode, which drops that instance's links to all other value
     * nodes too. The slot array itself becomes null, so later calls that read it throw
     * NullPointerException.
     */
    public void clear() {
        InstanceNode instNode;
        for (int i = 0; i < mInstanceList.length; i++) {
            if (mInstanceList[i] != null) {
                for (int j = 0, size = mInstanceList[i].size(); j < size; j++) {
                    instNode = mInstanceList[i].get(j);
                    instNode.clear();
                    mInstanceList[i].set(j, null);
                }
                mInstanceList[i].clear();
                mInstanceList[i] = null;
            }
        }
        mInstanceList = null;
    }

    /**
     * Returns the live list, or null for an empty slot; the callers in this package check for
     * null.
     */
    public List<InstanceNode> getInstances(int feature) {
        if (feature > mInstanceList.length) {
            return Collections.<InstanceNode>emptyList();
        }
        return mInstanceList[feature];
    }

    public int getNodeSize(int feature) {
        return mInstanceList.length > feature && mInstanceList[feature] != null ? mInstanceList[feature].size() : 0;
    }

    public int getNumFeature() {
        return mInstanceList.length;
    }

    public short getVal() {
        return mVal;
    }

    public void setVal(short val) {
        mVal = val;
    }

    /**
     * Moves each instance in slot lcTarget whose value node at slot cl holds a value above thr
     * into lc, and repoints that instance's lcTarget slot to lc. The index advances only when an
     * instance stays, because a removal shifts the next one into position i. For example, with cl
     * values [3,7,1] and thr 4, the second instance moves, the third shifts to position 1 and is
     * kept.
     */
    public void splitGreaterThanThr(FeatureNode lc, int lcTarget, int cl, float thr) {
        if (lc == null) return;
        List<InstanceNode> target = getInstances(lcTarget);
        if (target == null) return;
        InstanceNode in;

        for (int i = 0; i < target.size(); ) {
            in = target.get(i);
            FeatureNode tf = in.getFeatureAt(cl);
            if (tf == null || tf.getVal() <= thr) {
                i++;
                continue;
            }
            in = removeInstance(lcTarget, i);
            if (in != null) {
                in.setFeature(lcTarget, lc);
                lc.insertInstance(lcTarget, in);
            }
        }
    }

}
