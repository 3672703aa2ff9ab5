/*
 * Holds the stored parameters of a trained tree model: per-unit maximum and minimum vectors, an
 * integer index array, one float array per node, prediction arrays, and the bin count. Arrays
 * passed to the constructor or setters are cloned. The getters return the stored arrays and lists
 * themselves, and the list setters keep the caller's list as given.
 */
package com.huawei.forecast.common.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeModel implements Serializable{
    
    private static final long serialVersionUID = 1L;

    //每个单元最大值；
    private double[] mxVects;
    
    //每个单元最小值； 
    private double[] mnVects;
    
    private int[] findxs;
    
    // 存储每个节点的所有参数
    private List<float[]> mNodeList; 
    
    private List<float[]> mPrediction;
    
    //模型粒度参数
    private int numBin;

    public TreeModel(double[] mxVect,double[] mnVect,int[] findx,int length,int numBin){
        this.mxVects = mxVect != null ? mxVect.clone() : null;
        this.mnVects = mnVect != null ? mnVect.clone() : null;
        this.findxs = findx != null ? findx.clone() : null;
        // Both lists start empty. Node and prediction arrays are added by callers through the live
        // lists that the getters return.
        this.mNodeList = new ArrayList<float[]>();
        this.mPrediction = new ArrayList<float[]>();
        this.numBin = numBin; 
    }

    public void clear() {
        mxVects = null;
        mnVects = null;
        findxs = null;
        // The lists are emptied before the references are dropped, so a caller still holding a
        // list from a getter sees it empty. Afterwards the list getters return null until
        // setNodeList or setPrediction is called.
        mNodeList.clear();
        mPrediction.clear();
        mNodeList = null;
        mPrediction = null;
    }
    public int[] getFindx() {
        return findxs;
    }

    public double[] getMnVect() {
        return mnVects;
    }

    public double[] getMxVect() {
        return mxVects;
    }

    public List<float[]> getNodeList() {
        return mNodeList;
    }

    public int getNumBin() {
        return numBin;
    }

    public List<float[]> getPrediction() {
        return mPrediction;
    }

    public void setFindx(int[] findx) {
        this.findxs = findx!=null?findx.clone():null;
    }

    public void setMnVect(double[] mnVect) {
        this.mnVects = mnVect!=null?mnVect.clone():null;
    }

    public void setMxVect(double[] mxVect) {
        this.mxVects = mxVect!=null?mxVect.clone():null;
    }

    /**
     * Unlike the array setters, this keeps the caller's list, so later changes the caller makes
     * show up in the model.
     */
    public void setNodeList(List<float[]> mNodeList) {
        this.mNodeList = mNodeList;
    }

    public void setNumBin(int numBin) {
        this.numBin = numBin;
    }

    public void setPrediction(List<float[]> mPrediction) {
        this.mPrediction = mPrediction;
    }

}
