/*
 * Picks a regression split for one tree node by weighted variance of multi-component targets.
 * accumulateSums totals the per-component weighted sums and squared sums for the whole leaf, and
 * findSplitByValue starts with everything on the right. It then walks the feature nodes, moving
 * each non-empty node's instances to the left. Each boundary is scored as the size-weighted sum of
 * the left and right variances from computeVariance. The best score below aSplit's gain is stored
 * through updateSplit. Count-based splitting only logs a warning.
 */
package com.huawei.forecast.common.criterion;

import com.huawei.common.util.Logger;
import com.huawei.forecast.common.core.FeatureNode;
import com.huawei.forecast.common.core.IndexTable;
import com.huawei.forecast.common.core.InstanceNode;
import com.huawei.forecast.common.core.SplitInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VarCriterion extends SplittingCriterion {
	
    private static final String TAG = VarCriterion.class.getSimpleName();	
    
    public VarCriterion(int aLimit) {
        super(aLimit);
    }
    
    /**
     * 计算方差,方差越小越好
     * 
     * @param aSum 各目标分量的加权和
     * @param aSqSum 各目标分量的加权平方和
     * @param aInstanceNum 实例个数
     * @param aLabelLength 目标的元素个数
     * 
     * @return 方差
     * 
     */
    private double computeVariance(float[] aSum,float[] aSqSum,int aInstanceNum,int aLabelLength) {
        
        double var = 0;
        
        // Zero instances give 0, so an empty side adds nothing and there is no division by zero.
        if(aSum==null||aSqSum==null||aInstanceNum==0) {
            return var;
        }
        float sqsum = 0;
        float sum = 0;
        float temp = 0;
        for(int j=0;j<aLabelLength;j++) {
            sqsum = aSqSum[j];
            sum = aSum[j];
            temp = sum*sum/aInstanceNum;
            // Adds each component's variance (sqsum - sum²/n)/n. Example: values 1 and 3 give sum
            // 4 and sqsum 10, and with n = 2 that is (10-8)/2 = 1.
            var += (sqsum-temp)/aInstanceNum;
        }
        
        return var;
    }
    /**
     * Returns [sum, sqSum] per target component, with each instance's count used as its weight. An
     * instance with count 2 and target 3 adds 6 to sum and 18 to sqSum.
     */
    private List<float[]> accumulateSums(double[][] aLabels,IndexTable aFeature,int aLeafIndex,int aFeatureNum,int aLabelLength) {
        
        if(aLabels!=null&&aFeature!=null) {
            
            List<float[]> sums = new ArrayList<>();
            
            float[] sum = new float[aLabelLength];
            float[] sqSum = new float[aLabelLength];
            
            List<FeatureNode> featureNodes = aFeature.getFeatures();
            List<InstanceNode> inList = null;
            
            for(int i=0;i<aFeatureNum;i++) {
                inList = featureNodes.get(i).getInstances(aLeafIndex);
                if(inList!=null&&inList.size()!=0) {
                    int length = inList.size();
                    for(int k=0;k<length;k++) {
                        for(int j=0;j<aLabelLength;j++) {
                            float value = inList.get(k).getCount();
                            float value2 = (float)aLabels[inList.get(k).getIndex()][j];
                            sum[j] += value*value2;
                            sqSum[j] += value*value2*value2;
                        }
                    }
                }
            }
            
            sums.add(sum);
            sums.add(sqSum);
            
            return sums;
        }
        return Collections.emptyList();
    }
    
    private void updateSplit(double aVar,int aNodeIndex,int aSplitIndex,SplitInfo aSplitInfo) {
        
        aSplitInfo.setGain(aVar);
        aSplitInfo.setFeatureIndex(aNodeIndex);
        aSplitInfo.setSplitPosition(aSplitIndex);
    }
    
    @Override
    public boolean findSplitByCount(SplitInfo aSplit,IndexTable aFeature,int[] aLabels,
            int aLeafIndex,int aClassNum) {
        
        Logger.warn(TAG, "not supported");
        // Returns false without searching, leaving aSplit unchanged.
        return false;
    }

    @Override
    public boolean findSplitByValue(SplitInfo aSplit,IndexTable aFeature,double[][] aLabels,
            int aLeafIndex,int aClassNum) {
        if(aSplit == null || aFeature == null) {
            // Missing inputs end the search with true, so the node is treated as final.
            return true;
        }
        
        //计算该特征节点上唯一值数目，参数设置
        setLimit(aFeature.getUniqFeatureNum(aLeafIndex)-1);
        
        // As in the Gini search, one unique value gives limit 0 and none gives -1. Both end with
        // true, the second because the loop never runs.
        if(aLabels == null
                || aLabels.length == 0 || getLimit() == 0) {
            return true;
        }
        
        int nodeSize = aFeature.getNodeSize();
        // nodeLength starts as the whole node and shrinks as instances move left, so it stays the
        // right-hand instance count.
        int nodeLength = nodeSize;
        int labelLength = aClassNum;
        
        float[] lSum = new float[labelLength];
        float[] lSqSum = new float[labelLength];
        
        // accumulateSums allocates new arrays on each call, so rSum and rSqSum can be decremented
        // in place below.
        List<float[]> sums = accumulateSums(aLabels,aFeature,aLeafIndex,aFeature.getFeatures().size(),labelLength);
        
        float[] rSum = sums.get(0);
        float[] rSqSum = sums.get(1);
        
        List<FeatureNode> featureNodes = aFeature.getFeatures();
        int size = featureNodes.size();
        List<InstanceNode> inList = null;
        int count = 0;
        // 分叉位置只计入非空的特征节点
        int splitIndex = 0;
        int indexLimit = getLimit();
        
        boolean isPure = true;
        // Stops after limit candidates, one fewer than the unique values, so the right side is
        // never left empty.
        for(int i=0;splitIndex<indexLimit&&i<size;i++) {
            inList = featureNodes.get(i).getInstances(aLeafIndex);
            if(inList!=null&&inList.size()!=0) {
                int length = inList.size();
                for(int k=0;k<length;k++) {
                    for(int j=0;j<labelLength;j++) {
                        lSum[j] += (float)(inList.get(k).getCount()*aLabels[inList.get(k).getIndex()][j]);
                        lSqSum[j] += (float)(inList.get(k).getCount()*aLabels[inList.get(k).getIndex()][j])*
                                (float)aLabels[inList.get(k).getIndex()][j];
                        rSum[j] -= (float)(inList.get(k).getCount()*aLabels[inList.get(k).getIndex()][j]);
                        rSqSum[j] -= (float)(inList.get(k).getCount()*aLabels[inList.get(k).getIndex()][j])*
                                (float)aLabels[inList.get(k).getIndex()][j];
                    }
                    
                    // Counts are updated once per instance, outside the component loop, so each
                    // instance's weight is counted once.
                    count += inList.get(k).getCount();
                    nodeLength -= inList.get(k).getCount();
                }
                
                double lVar = computeVariance(lSum,lSqSum,count,labelLength);
                double rVar = computeVariance(rSum,rSqSum,nodeLength,labelLength);
                double lRatio = count*1.0/nodeSize;
                double rRatio =  nodeLength*1.0/nodeSize;
                // Each side's variance is weighted by its share of the node. For example, a left
                // variance of 1 over 2 of 4 instances and a right variance of 0 give 0.5.
                double var = lRatio*lVar+rRatio*rVar;
                // A strict comparison keeps the earliest position on ties, and aSplit must start
                // with a large gain for any split to be taken.
                if(var<aSplit.getGain()) {
                    updateSplit(var,aLeafIndex,splitIndex,aSplit);
                }
                splitIndex++;
                isPure = false;
            }
        }
        
        return isPure;
    }
}
