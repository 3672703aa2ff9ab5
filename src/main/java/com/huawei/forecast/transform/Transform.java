package com.huawei.forecast.transform;

/**
 * Turns one feature value, given as text, into the number that goes into a feature vector.
 */
public interface Transform {
    /**
     * Method use to convert a feature value to a vector entry
     *
     * @param value feature value as text
     * @return the value as a double
     */
    double transform(String value);
}
