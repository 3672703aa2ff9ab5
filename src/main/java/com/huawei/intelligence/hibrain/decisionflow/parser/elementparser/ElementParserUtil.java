/*
 * Static helpers that read SAX attributes in three ways: with a default, as an Optional, or as a
 * required value.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.xml.sax.Attributes;

public class ElementParserUtil {
    private ElementParserUtil() {
    }

    public static List<String> asList(String... values) {
        return Arrays.asList(values);
    }

    /**
     * A present value is trimmed, so " 5 " gives "5", and a present empty string stays "" rather
     * than becoming the default. Only an absent attribute yields defaultValue.
     */
    public static String getAttributeOrDefault(@NonNull Attributes attributes,
                                               @NonNull String attributeName, @NonNull String defaultValue) {
        return Optional.ofNullable(attributes.getValue(attributeName))
                .map(String::trim)
                .orElse(defaultValue);
    }

    public static Optional<String> getOptionalAttribute(@NonNull Attributes attributes,
                                                        @NonNull String attributeName) {
        // Unlike the other two helpers, this one returns the value untrimmed.
        return Optional.ofNullable(attributes.getValue(attributeName));
    }

    public static String getRequiredAttribute(@NonNull Attributes attributes,
                                              @NonNull String attributeName) {
        String value = attributes.getValue(attributeName);
        // The emptiness check runs on the raw value, before trimming.
        if (TextUtils.isEmpty(value)) {
            throw new DecisionflowException("required attribute missing in xml: %s", attributeName);
        }
        return value.trim();
    }
}
