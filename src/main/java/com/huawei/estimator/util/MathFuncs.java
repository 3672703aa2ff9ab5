package com.huawei.estimator.util;

import java.io.Serializable;
import java.util.Set;

/**
 * 数学函数抽象类.
 */
public abstract class MathFuncs {
    /**
     * 允许计算的最小精度.
     */
    public static final double ACCEPTABLE_PRECISION_ERROR = 1e-6;

    /**
     * 对double类型进行剪裁.
     *
     * @param value 待剪裁的值
     * @param maxAbsVal 允许的最大值
     * @return 剪裁后的值
     */
    public static double clip(double value, double maxAbsVal) {
        // Inputs within the bound come back unchanged; larger ones are clamped to the bound with
        // their sign. For example, clip(-7, 5) gives -5 and clip(7, 5) gives 5.
        if (Math.abs(value) <= maxAbsVal) {
            return value;
        }

        return Double.compare(value, maxAbsVal) < 0 ? -maxAbsVal : maxAbsVal;
    }

    /**
     * 模型预测计算函数softmax.
     *
     * @param vector 特征向量
     * @param maxModelPredictValue 模型预测的最大值
     */
    public static <T extends Serializable> void elementWiseSoftmax(Vector<T> vector, double maxModelPredictValue) {
        // When the vector has universal indices, every one of them is transformed, including zero
        // entries, which become 0.5.
        Set<T> indices = vector.getUniversalIndices().orElse(vector.getIndicesView());
        for (T index : indices) {
            vector.setValue(index, softmax(vector.getValue(index), maxModelPredictValue));
        }
    }

    /**
     * 判断两个对象是否相等.
     *
     * @param value1 第一个对象值
     * @param value2 第二个对象值
     * @return 对比结果
     */
    public static boolean equals(double value1, double value2) {
        if (Double.compare(value1, value2) == 0) {
            return true;
        }
        // Values are treated as equal when they differ by at most 1e-6; the earlier compare also
        // covers equal infinities.
        return Math.abs(value1 - value2) <= ACCEPTABLE_PRECISION_ERROR;
    }

    /**
     * 判断一个对象是否等于1.
     *
     * @param value 被判断对象值
     * @return 判断结果
     */
    public static boolean isOne(double value) {
        return equals(value, 1);
    }

    /**
     * 判断一个对象是否等于0.
     *
     * @param value 被判断对象值
     * @return 判断结果
     */
    public static boolean isZero(double value) {
        return equals(value, 0);
    }

    /**
     * softmax计算方法.
     *
     * @param value 待计算softmax的值
     * @param maxModelPredictValue 最大值
     * @return softmax计算结果
     */
    public static double softmax(double value, double maxModelPredictValue) {
        // This is the logistic sigmoid of the clipped input, so the result always lies in (0, 1).
        // For example, softmax(0, m) gives 0.5.
        return 1 / (Math.exp(-clip(value, maxModelPredictValue)) + 1);
    }

    /**
     * 判断double值的正负方向.
     *
     * @param value 待判断的value
     * @return 方向结果
     */
    public static double sign(double value) {
        // Zero counts as positive, so sign(0) gives 1.
        return value >= 0 ? 1 : -1;
    }
}
