/*
 * Static checks that throw AssertException, an unchecked IntelligenceRuntimeException, when a
 * condition does not hold. Every assert method ends in fail or failFormatted.
 */
package com.huawei.intelligence.utils.exception;

import java.util.Collection;
import java.util.Locale;

/**
 * An Assertion utility method.
 *
 */
public abstract class Assert {

    public static void fail(String message){
        throw new AssertException(message);
    }

    public static void failFormatted(String message, Object... args){
        // Formatting with Locale.ENGLISH keeps digits and separators the same whatever the default
        // locale is.
        throw new AssertException(String.format(Locale.ENGLISH, message, args));
    }

    public static void assertNull(Object value, String message) {
        assertTrue(value == null, message);
    }

    public static void assertTrue(boolean isValue, String message) {
        if (!isValue) {
            fail(message);
        }
    }

    public static void assertTrueFormatted(boolean isValue, String message, Object... args){
        if (!isValue) {
            failFormatted(message, args);
        }
    }

    public static void assertNotEmpty(Collection<?> collection, String message){
        // A null collection throws NullPointerException here rather than AssertException.
        assertTrue(!collection.isEmpty(), message);
    }

    public static void assertNotNull(Object value, String message) {
        assertTrue(value != null, message);
    }

    public static void assertNotNullFormatted(Object value, String message, Object... args){
        assertTrueFormatted(value != null, message, args);
    }

}
