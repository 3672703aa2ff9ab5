package com.huawei.atom.decisionflow.keyvalue;

import com.huawei.common.util.CommonUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;

import lombok.NonNull;

public class ParameterUpdateHelper extends ComponentAware {
    private static final String TAG = "ParameterUpdateHelper";

    private static DecisionflowKeyValue getKeyValue() {
        return ComponentAware.getComponent(DecisionflowKeyValue.class);
    }

    /**
     * Read a long value that is saved as a string in the KV.
     *
     * @param valueKey value key to extract the long value from KV.
     * @return long value, with default value as zero if missing the value.
     */
    public static long getLongValue(@NonNull String valueKey) {
        // A missing key gives "" from getValue, which is then parsed, with the fallback of 0.
        return CommonUtil.getLong(getKeyValue().getValue(valueKey), 0L);
    }

    /**
     * The delta calculator, check the diff between the saved and the new long values, return whether
     * the difference is larger than the given delta.
     *
     * @param savedValue the saved value (the origin one)
     * @param value the new arrived value
     * @param delta delta to calculate the difference between them
     * @return value has increased or decreased exceeds delta than original value
     */
    public static boolean isChangeExceeding(long savedValue, long value, long delta) {
        // Both values must be non-negative. This keeps value - savedValue within the long range,
        // so Math.abs cannot overflow.
        Assert.assertTrue(savedValue >= 0, "SavedValue must be positive or zero");
        Assert.assertTrue(value >= 0, "Value must be positive or zero");
        Assert.assertTrue(delta >= 0, "delta must by positive or zero");
        // The comparison is strict. For example, saved 100, new 110 and delta 10 gives false,
        // while new 111 gives true.
        return Math.abs(value - savedValue) > delta;
    }

    /**
     * Check if a value has been changed with given key
     *
     * @param valueKey value key to get the saved value
     * @param value new coming value
     * @return true if saved value is not value
     */
    public static boolean isValueChanged(@NonNull String valueKey, @NonNull String value) {
        // A missing key reads as "", so any non-empty value counts as changed. An empty value
        // counts as unchanged, which also matches save, since save ignores empty values.
        return !value.equals(getKeyValue().getValue(valueKey));
    }

    /**
     * Save a string value
     *
     * @param valueKey key to be saved with
     * @param value value to be saved
     */
    public static void saveValue(@NonNull String valueKey, @NonNull String value) {
        getKeyValue().save(valueKey, value);
    }
}
