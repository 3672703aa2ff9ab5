package com.huawei.intelligence.utils.security;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * sensitive exception util
 */
public final class SensitiveExceptionUtil {
    private static final String ERROR_CODE_PREFIX = "error code: ";

    private static final String NULL_THROWABLE_MESSAGE = "throwable can not null";

    /**
     * Keys are simple class names, so any class with one of these names matches, whatever its
     * package. A subclass with a different name does not match.
     */
    private static final Map<String, String> ABBREVIATIONS = new HashMap<>();

    static {
        ABBREVIATIONS.put("FileNotFoundException", "FNFE");
        ABBREVIATIONS.put("JarException", "JE");
        ABBREVIATIONS.put("MissingResourceException", "MRE");
        ABBREVIATIONS.put("NotOwnerException", "NOE");
        ABBREVIATIONS.put("ConcurrentModificationException", "CME");
        ABBREVIATIONS.put("InsufficientResourcesException", "IRE");
        ABBREVIATIONS.put("BindException", "BE");
        ABBREVIATIONS.put("OutOfMemoryError", "OOME");
        ABBREVIATIONS.put("StackOverflowError", "SOE");
        ABBREVIATIONS.put("SQLException", "SE");
    }

    private SensitiveExceptionUtil() {
    }

    /**
     * get error code for sensitive throwable types, otherwise the supplied description
     *
     * @param throwable the throwable
     * @param supplier description used for non-sensitive throwable types
     * @return the safe description
     */
    private static String getSafeDescription(Throwable throwable, Supplier<String> supplier) {
        // Example: a FileNotFoundException yields "error code: FNFE" in place of its message,
        // which may contain a file path.
        String className = throwable.getClass().getSimpleName();
        if (ABBREVIATIONS.containsKey(className)) {
            return ERROR_CODE_PREFIX + ABBREVIATIONS.get(className);
        } else {
            // Other throwable types fall through to the supplied description unchanged.
            return supplier.get();
        }
    }

    /**
     * get safety message of throwable
     *
     * @param throwable the throwable
     * @return safety message
     */
    public static String getSafeMessage(Throwable throwable) {
        Assert.assertNotNull(throwable, NULL_THROWABLE_MESSAGE);
        // May return null when the throwable was created without a message.
        return getSafeDescription(throwable, throwable::getMessage);
    }

    /**
     * get simple class name of throwable, or its error code for sensitive throwable types
     *
     * @param throwable the throwable
     * @return simple calss name of throwable
     */
    public static String getSafeSimpleName(Throwable throwable) {
        Assert.assertNotNull(throwable, NULL_THROWABLE_MESSAGE);
        return getSafeDescription(throwable, () -> throwable.getClass().getSimpleName());
    }
}
