package com.huawei.ohos.localability;

import java.util.HashMap;
import java.util.Map;

/**
 * This enum class defines the state of a form.
 *
 */
public enum FormState {
    /**
     * Indicates that the form state is unknown.
     */
    UNKNOWN(-1),

    /**
     * Indicates the default state of the form.
     */
    DEFAULT(0),

    /**
     * Indicates the ready state of the form.
     */
    READY(1);

    /**
     * Built once in the static block from values(), so every constant must have a distinct value
     * or a later one silently replaces an earlier one in the map.
     */
    private static final Map<Integer, FormState> VALUE_MAP = new HashMap<Integer, FormState>();

    private int value;

    static {
        for (FormState state : values()) {
            VALUE_MAP.put(state.getValue(), state);
        }
    }

    FormState(int value) {
        this.value = value;
    }

    /**
     * Returns the FormState object by value.
     *
     * @param value indicates the enum value.
     * @return Returns the form state object.
     */
    public static FormState intToEnum(int value) {
        FormState state = VALUE_MAP.get(value);
        // Any value not mapped here, including UNKNOWN's absence cases, yields DEFAULT, never
        // null; callers cannot tell an unmapped value from 0.
        if (state == null) {
            // Unmapped values fall back to the default state.
            return DEFAULT;
        }
        return state;
    }

    /**
     * Obtains the value of an enum object.
     *
     * @return Returns the enum value.
     */
    public int getValue() {
        return value;
    }
}
