/*
 * Declares typed read operations on configuration items. An Item names a value by space and name,
 * and the empty DEFAULT_SPACE marks global values. ValueParser turns the raw string into any type
 * for getParsedValue.
 */
package com.huawei.intelligence.utils.config;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Configuration reader.
 *
 */
public interface IntelligenceConfig {
    /**
     * The empty string marks the global space; in CachedConfig, items in other spaces fall back to
     * the global entry of the same name.
     */
    String DEFAULT_SPACE = "";

    Set<String> getSetValue(Item item);

    Set<String> getSetValueOrDefault(Item item, Set<String> defaultValue);

    long getLong(Item item);

    int getIntOrDefault(Item item, int defaultValue);

    int getInt(Item item);

    <T> T getParsedValue(Item item, ValueParser<T> valueParser);

    boolean getBooleanOrDefault(Item item, boolean isDefaultValue);

    boolean getBoolean(Item item);

    String getString(Item item);

    <T> T getParsedValueOrDefault(Item item, ValueParser<T> valueParser, T defaultValue);

    long getLongOrDefault(Item item, long defaultValue);

    String getStringOrDefault(Item item, String defaultValue);

    /**
     * Value parser.
     *
     */
    interface ValueParser<T> {
        /**
         * Receives the raw string, which CachedConfig passes as null when nothing is configured
         * for the item.
         */
        T parse(String originalValue);
    }

    /**
     * Key value.
     *
     */
    @EqualsAndHashCode
    class Item {
        /**
         * Lombok generates equals and hashCode over space and name, so two items with the same
         * pair are equal.
         */
        @Getter
        private String space;
        @Getter
        private String name;

        public Item(final String space, final String name) {
            this.space = space;
            this.name = name;
        }

        /**
         * Get global item.
         *
         * @param name global item name
         * @return instance
         */
        public static Item global(String name) {
            // A global item is simply an item whose space is DEFAULT_SPACE.
            return new Item(DEFAULT_SPACE, name);
        }

        /**
         * Construct an item in the given space.
         *
         * @param space name space
         * @param name config name
         * @return item
         */
        public static Item of(String space, String name) {
            return new Item(space, name);
        }
    }

}
