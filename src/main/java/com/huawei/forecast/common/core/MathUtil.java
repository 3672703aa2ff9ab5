/*
 * Provides three softmax variants over double or float input. Each writes into a caller-supplied
 * result array at least as long as the input, and null or empty input leaves result untouched.
 */
package com.huawei.forecast.common.core;

public class MathUtil {
    public void softmax(double[] result, double[] value) {
        if (result == null || value == null || value.length < 1) {
            return;
        }
        // Subtracting the maximum keeps every exponent at or below zero, so Math.exp cannot
        // overflow; for example, [1000, 1001] gives exp(-1) and exp(0) over their sum, about 0.27
        // and 0.73.
        double max = value[0];
        for (double v : value) {
            if (max < v) {
                max = v;
            }
        }

        double sum = 0.0d;
        for (double v : value) {
            sum += Math.exp(v - max);
        }

        for (int i = 0; i < value.length; i++) {
            result[i] = Math.exp(value[i] - max) / sum;
        }
    }

    public void softmaxToDouble(double[] result, float[] value) {
        if (result == null || value == null || value.length < 1) {
            return;
        }
        double max = value[0];
        for (int i = 0; i < value.length; ++i) {
            if (max < value[i]) {
                max = value[i];
            }
        }
        double sum = 0.0d;
        for (int i = 0; i < value.length; ++i) {
            sum += Math.exp(value[i] - max);
        }
        for (int i = 0; i < value.length; ++i) {
            // The quotient is rounded to float precision before it is stored in the double array.
            result[i] = (float) (Math.exp(value[i] - max) / sum);
        }
    }

    public void softmaxFloat(float[] result, float[] value) {
        if (result == null || value == null || value.length < 1) {
            return;
        }
        // The maximum and the sum are kept in double even though input and output are float.
        double max = value[0];
        for (float v : value) {
            if (max < v) {
                max = v;
            }
        }

        double sum = 0.0d;
        for (float v : value) {
            sum += Math.exp(v - max);
        }

        for (int i = 0; i < value.length; i++) {
            result[i] = (float) (Math.exp(value[i] - max) / sum);
        }
    }
}
