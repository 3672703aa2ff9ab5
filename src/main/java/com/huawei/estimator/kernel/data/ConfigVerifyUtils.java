/*
 * Static checks that throw IntelligenceRuntimeException with the given message when a config value
 * is missing; the verifyConfig methods in this package catch it and turn it into false.
 */
package com.huawei.estimator.kernel.data;

import android.text.TextUtils;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Collection;
import java.util.Map;

import lombok.NonNull;

public class ConfigVerifyUtils {

    /**
     * Private constructor: only the static methods are meant to be used.
     */
    private ConfigVerifyUtils() {
    }

    public static <T extends Collection> void checkCollection(T collection,
                                                              @NonNull String message) {
        if (collection == null || collection.isEmpty()) {
            throw new IntelligenceRuntimeException(message);
        }
    }

    public static <T extends Map> void checkMap(T map, @NonNull String message) {
        if (map == null || map.isEmpty()) {
            throw new IntelligenceRuntimeException(message);
        }
    }

    public static <T> void checkNull(T target, @NonNull String message) {
        if (target == null) {
            throw new IntelligenceRuntimeException(message);
        }
    }

    /**
     * TextUtils.isEmpty counts both null and "" as missing.
     */
    public static void checkString(String target, @NonNull String message) {
        if (TextUtils.isEmpty(target)) {
            throw new IntelligenceRuntimeException(message);
        }
    }

    /**
     * Compares with equals, so both values must box to the same type: Integer -1 never equals Long
     * -1L. The int fields checked by the callers both autobox to Integer.
     */
    public static <T extends Number> void checkNull(@NonNull T param, @NonNull T nullValue,
                                                    @NonNull String message) {
        if (param.equals(nullValue)) {
            throw new IntelligenceRuntimeException(message);
        }
    }
}
