package com.huawei.forecast.ml;

import java.util.Map;

/**
 * 多分类器接口，该接口定义了所有分类器可进行的操作
 */
public interface Classifier {
    /**
     * 判断配置是否有效
     */
    boolean isConfigValid(Map<String, Object> config);


    /**
     * 判断配置是否被应用了
     */
    boolean isConfigApplied(Map<String, Object> config);

    /**
     * 训练多分类器
     *
     * @param features 特征数组
     * @param targets  标签数组
     */
    void train(double[][] features, int[] targets);

    /**
     * 回收并 Clear 已使用的内存.
     */
    void clear();

    /**
     * 将当前模型存储到文件中
     */
    void save(String path);

    /**
     * 配置模型参数
     */
    void configure(Map<String, Object> config);


    /**
     * 加载已经训练的模型文件
     */
    void load(String path);


    /**
     * 计算分类概率
     *
     * @param feature 特征
     * @return 每个分类的概率(标签为key)
     */
    Map<Integer, Double> predict2(double[] feature);
}
