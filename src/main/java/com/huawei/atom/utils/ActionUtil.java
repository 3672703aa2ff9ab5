/*
 * Reads a value from a decision-flow Context and returns it as a String, throwing a
 * DecisionflowException instead of handing back a value of another type.
 */
package com.huawei.atom.utils;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;

/**
 *  工具类
 *
 */
public class ActionUtil {
    public static String getStringValueSafely(Context context, String key) throws DecisionflowException {
        Object value = context.get(key);
        // A null or absent value also fails instanceof, so it throws as well.
        if (!(value instanceof String)) {
            throw new DecisionflowException(key + " value is not string");
        }
        return (String) value;
    }
}
