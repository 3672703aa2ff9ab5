/*
 * Holds a trained forest: its tree list, a map of label values and the bin count. These are set
 * together by the constructor or setModel, or one at a time by the setters. clear clears every
 * tree and empties both collections, after which the getters return null.
 */
package com.huawei.forecast.common.core;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ForestModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * List of learned trees.
     */
    private List<TreeModel> mTrees;
    /**
     * Set of distinct labels
     */
    private Map<Integer, Integer> mLabelSets;

    private int mNumBin;

    public ForestModel() {
    }

    /**
     * Both collections must already be set, since they are dereferenced without null checks; each
     * tree clears its own data before the list is emptied.
     */
    public void clear() {
        mLabelSets.clear();
        mLabelSets = null;
        int size = mTrees.size();
        for (int i = 0; i < size; i++) {
            TreeModel tree = mTrees.get(i);
            tree.clear();
        }
        mTrees.clear();
        mTrees = null;
    }

    public Map<Integer, Integer> getLabelSet() {
        return mLabelSets;
    }

    public int getNumBin() {
        return mNumBin;
    }

    public List<TreeModel> getTrees() {
        return mTrees;
    }

    public void setLabelSet(Map<Integer, Integer> set) {
        mLabelSets = set;
    }

    public void setModel(List<TreeModel> trees, Map<Integer, Integer> ls, int bins) {
        mTrees = trees;
        mLabelSets = ls;
        mNumBin = bins;
    }

    public void setNumBin(int numBin) {
        this.mNumBin = numBin;
    }

    public void setTrees(List<TreeModel> trees) {
        mTrees = trees;
    }

    public ForestModel(List<TreeModel> trees, Map<Integer, Integer> labelSets, int numBin) {
        mTrees = trees;
        mLabelSets = labelSets;
        mNumBin = numBin;
    }
}
