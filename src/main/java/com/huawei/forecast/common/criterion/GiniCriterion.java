/*
 * Picks a classification split for one tree node by weighted Gini impurity. findSplitByCount first
 * totals the node's per-class weight with countInstances and stops if one class holds the whole
 * node. It then walks the IndexTable's feature nodes in order, moving each non-empty node's
 * instances from the right-hand counts to the left-hand ones, and scores each boundary with
 * computeGini. The lowest score below the gain already in the SplitInfo is written back into it.
 * The candidate limit inherited from SplittingCriterion is reset on every call to the leaf's
 * unique-value count minus one.
 */
package com.huawei.forecast.common.criterion;

import android.util.Log;

import com.huawei.forecast.common.core.FeatureNode;
import com.huawei.forecast.common.core.IndexTable;
import com.huawei.forecast.common.core.InstanceNode;
import com.huawei.forecast.common.core.SplitInfo;

import java.util.List;

public class GiniCriterion extends SplittingCriterion {
    
    public GiniCriterion(int aLimit) {
        super(aLimit);
    }
    
    /**
     * 计算基尼参数，基尼数越小越好
     * 
     * @param leftCount 左分枝实例个数
     * @param rightCount 右分枝实例个数
     * @param aParas 类别个数、左分枝总数、右分枝总数、父节点总数
     * 
     * @return 基尼数 
     * 
     */
    private double computeGini(int[] leftCount,int[] rightCount,int ...aParas) {
        
        double gini = 0;
        double rGgini = 0;
        
        if(leftCount!=null&&rightCount!=null) {
            int numClass = aParas[0];

            float[] lPro = new float[numClass];
            float[] rPro = new float[numClass];
            
            int lCount = 0;
            int rCount = 0;
            
            for(int i=0;i<numClass;i++) {
                lCount += leftCount[i];
                rCount += rightCount[i];
            }
            // An empty side gets all-zero proportions rather than a division by zero, which makes
            // its impurity term 1 - 0 = 1.
            for(int i=0;i<numClass;i++) {
                if(lCount==0) {
                    lPro[i] = 0;
                }else {
                    lPro[i] = leftCount[i]/(float)lCount;
                }
                if(rCount==0) {
                    rPro[i] = 0;
                }else {
                    rPro[i] = rightCount[i]/(float)rCount;
                }
            }
            
            for(int i=0;i<numClass;i++) {
                gini += lPro[i]*lPro[i];
                rGgini += rPro[i]*rPro[i];
            }
            
            int left = aParas[1];
            int right = aParas[2];
            int parent = aParas[3];
            double lRatio = left*1.0/parent;
            double rRatio = right*1.0/parent;
            // Each side's impurity is 1 minus the sum of squared proportions, weighted by its
            // share of the parent. For example, left [2,0] and right [1,1] with totals 2, 2 and 4
            // give 0.5*(1-1) + 0.5*(1-0.5) = 0.25.
            gini = lRatio*(1-gini)+rRatio*(1-rGgini);
            
        }
        
        return gini;
    }
    
    /**
     * 统计父节点实例在各类别上的分布
     * 
     * @param labels 数据标签
     * @param feature 特征表
     * @param aClassNum 类别个数
     * @param aLeafIndex 父节点特征索引
     * 
     * @return 父节点中各类别的实例个数
     * 
     */
    private int[] countInstances(int[] labels,IndexTable feature,int aClassNum,int aLeafIndex) {
        
        // Sums the instance counts per class over every feature node at this leaf. Each label must
        // lie in 0..aClassNum-1 to index the result.
        if(labels!=null&&feature!=null) {
            int[] instances = new int[aClassNum];
            List<FeatureNode> nodes = feature.getFeatures();
            int size = nodes.size();
            List<InstanceNode> inList = null;
            for(int i=0;i<size;i++) {
                inList = nodes.get(i).getInstances(aLeafIndex);
                if(inList!=null&&inList.size()!=0) {
                    int length = inList.size();
                    for(int j=0;j<length;j++) {
                        instances[labels[inList.get(j).getIndex()]]+=inList.get(j).getCount();
                    }
                }
            }
            
            return instances;
        }
        return new int[]{};
    }

    @Override
    public boolean findSplitByCount(SplitInfo aSplit,IndexTable aFeature,int[] aLabels,
            int aLeafIndex,int aClassNum) {

        if(aFeature==null) {
            return true;
        }
        
        //计算该特征节点上唯一值数目，参数设置
        setLimit(aFeature.getUniqFeatureNum(aLeafIndex)-1);
        
        // A limit of zero, from a single unique value, leaves nothing to split. If there is no
        // unique value, the limit of -1 also ends in true, because the loop below never runs.
        if(aSplit == null
                || aLabels == null
                || aLabels.length == 0 || getLimit() == 0) {
            return true;
        }
        
        int nodeSize = aFeature.getNodeSize();
        // parent starts as the whole node's size and shrinks as instances move left, so it always
        // holds the right-hand total.
        int parent = nodeSize;
        
        int[] lCount = new int[aClassNum];
        int[] rCount = countInstances(aLabels,aFeature,aClassNum,aLeafIndex);
        
        boolean isPure = false;
        for(int i=0;i<aClassNum;i++) {
            // The node counts as pure when one class's total equals getNodeSize().
            if(rCount[i]==parent) {
                //该节点已经纯净
                isPure = true;
                break;
            }
        }
        
        if(isPure) {
            return true;
        }

        List<FeatureNode> featureNodes = aFeature.getFeatures();
        int size = featureNodes.size();
        List<InstanceNode> inList = null;
        int count = 0;
        // 分叉位置只计入非空的特征节点
        int splitIndex = 0;
        int indexLimit = getLimit();
        double gini = 0;
        
        // Reset so that true is returned only when no non-empty feature node is reached within the
        // limit.
        isPure = true;
        // The limit is one less than the number of unique values, so a split never leaves the
        // right side empty. With 3 unique values the limit is 2, and boundaries are tried after
        // the first and second non-empty nodes.
        for(int i=0;splitIndex<indexLimit&&i<size;i++) {
            inList = featureNodes.get(i).getInstances(aLeafIndex);
            if(inList!=null&&inList.size()!=0) {
                int length = inList.size();
                for(int j=0;j<length;j++) {
                    int label = aLabels[inList.get(j).getIndex()];
                    lCount[label] += inList.get(j).getCount();
                    rCount[label] -= inList.get(j).getCount();
                    count += inList.get(j).getCount();
                    parent -= inList.get(j).getCount();
                }
                
                // count is the left-hand total and parent the right-hand total; nodeSize is the
                // weight base.
                gini = computeGini(lCount,rCount,aClassNum,count,parent,nodeSize);
                // Only a score strictly below the stored gain is kept, so aSplit must start with a
                // large gain, and on ties the earliest position wins.
                if(gini<aSplit.getGain()) {
                    aSplit.setGain(gini);
                    aSplit.setFeatureIndex(aLeafIndex);
                    // The position counts non-empty feature nodes only, not the loop index i.
                    aSplit.setSplitPosition(splitIndex);
                }
                splitIndex++;
                isPure = false;
            }
        }
        
        return isPure;
    }

    @Override
    public boolean findSplitByValue(SplitInfo aSplit,IndexTable aFeature,double[][] aLabels,
            int aLeafIndex,int aClassNum) {
        Log.d("Gini:","not supported");
        // Returns without searching, so aSplit is left unchanged.
        return false;
    }
}
