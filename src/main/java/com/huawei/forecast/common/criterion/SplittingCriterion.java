package com.huawei.forecast.common.criterion;

import com.huawei.forecast.common.core.IndexTable;
import com.huawei.forecast.common.core.SplitInfo;

/**
 * 决策树所需的各类参数、方法；
 *  
 */
public abstract class SplittingCriterion {
    
    /**
     * Number of candidate cut points; subclasses overwrite it on each call from the node's
     * distinct value count.
     */
    private int limit = 0;// 候选分叉点的个数上限
    
    /**
     * The constructor value only holds until the first findSplit call resets it.
     */
    public SplittingCriterion(int aLimit){
        limit = aLimit;
    }
    
    /**
     * 查找分叉点
     * 
     * @param aSplit 返回最佳分叉特征、分叉点及其评价值
     * @param aFeature 特征索引表
     * @param aLabels 训练数据的类别标签
     * @param aLeafIndex 当前处理的节点
     * @param aClassNum 类别个数
     * @return 若返回true表示当前处理的节点没有可分叉的特征了，需要确定为最后节点，计算预测值；反之，返回false，表示需要孕育新节点。
     */
    public abstract boolean findSplitByCount(SplitInfo aSplit,IndexTable aFeature,int[] aLabels,
            int aLeafIndex,int aClassNum);

    /**
     * 查找分叉点
     * 
     * @param aSplit 返回最佳分叉特征、分叉点的方差
     * @param aFeature 特征索引表
     * @param aLabels 训练数据的目标
     * @param aLeafIndex 当前处理的节点
     * @param aClassNum 目标的元素个数
     * @return 若返回true表示当前处理的节点没有可分叉的特征了，需要确定为最后节点，计算预测值；反之，返回false，表示需要孕育新节点。
     */
    public abstract boolean findSplitByValue(SplitInfo aSplit,IndexTable aFeature,double[][] aLabels,
          int aLeafIndex,int aClassNum);

    /**
     * 获取候选分叉点的个数上限
     */
    public int getLimit() {
        return limit;
    }

    /**
     * 设置候选分叉点的个数上限
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    
}
