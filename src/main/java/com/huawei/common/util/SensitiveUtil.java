/*
 * Produces text about a throwable that is safe to log: an exception whose simple class name is in
 * a fixed table is replaced by a short error code, and any other yields its message or simple
 * name. Both public methods go through one helper and pass it the text to use when no code
 * applies.
 */
package com.huawei.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class SensitiveUtil {

    private static final String ERROR_CODE = "error code: ";

    /**
     * Keyed by simple class name, so matching ignores package and hierarchy, and a subclass with a
     * different name gets no code. The map is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> SENSITIVE_EXCEPTION_MAP = new HashMap<>();

    static {
        SENSITIVE_EXCEPTION_MAP.put("FileNotFoundException", "FNFE");
        SENSITIVE_EXCEPTION_MAP.put("JarException", "JE");
        SENSITIVE_EXCEPTION_MAP.put("MissingResourceException", "MRE");
        SENSITIVE_EXCEPTION_MAP.put("NotOwnerException", "NOE");
        SENSITIVE_EXCEPTION_MAP.put("ConcurrentModificationException", "CME");
        SENSITIVE_EXCEPTION_MAP.put("InsufficientResourcesException", "IRE");
        SENSITIVE_EXCEPTION_MAP.put("BindException", "BE");
        SENSITIVE_EXCEPTION_MAP.put("OutOfMemoryError", "OOME");
        SENSITIVE_EXCEPTION_MAP.put("StackOverflowError", "SOE");
        SENSITIVE_EXCEPTION_MAP.put("SQLException", "SE");
    }

    private SensitiveUtil() {
    }

    private static String getDesensitizedInfo(Throwable throwable, Supplier<String> getter) {
        String exceptionName = throwable.getClass().getSimpleName();
        if (SENSITIVE_EXCEPTION_MAP.containsKey(exceptionName)) {
            return ERROR_CODE + SENSITIVE_EXCEPTION_MAP.get(exceptionName);
        } else {
            // The supplier is called only for types not in the table, and a throwable's message
            // may be null.
            return getter.get();
        }
    }

    /**
     * Returns the message of the throwable, or an error code for sensitive exception types.
     */
    public static String getMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        } else {
            return getDesensitizedInfo(throwable, throwable::getMessage);
        }
    }

    /**
     * Returns the simple class name of the throwable, or an error code for sensitive exception types.
     */
    public static String getSimpleName(Throwable throwable) {
        if (throwable == null) {
            return "";
        } else {
            return getDesensitizedInfo(throwable, () -> throwable.getClass().getSimpleName());
        }
    }
}
