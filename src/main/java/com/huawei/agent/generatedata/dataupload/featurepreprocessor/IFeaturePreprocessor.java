/*
 * Contract for feature steps: process works on targetData in place, with srcDataMap as extra
 * input, and the default body does nothing.
 */
package com.huawei.agent.generatedata.dataupload.featurepreprocessor;

import com.huawei.agent.generatedata.dataupload.data.SeRecData;

import java.util.Map;

/*
 * 功能描述
 * 特征处理的虚基类，可以做特征新增、删除、变更等操作，不修改云侧期望的模型特征数据的过程，可以基于特征处理实现
 *
 */
public interface IFeaturePreprocessor {
    default void process(SeRecData targetData, Map<String, SeRecData> srcDataMap) {

    }
}
