/*
 * Keeps configuration strings in static maps that every instance shares: one map for the global
 * space, and one map per named space. Typed reads are answered from these maps. Writes go through
 * setValue, which stores the string and drops any cached parse for that space and name. Reads go
 * through getString, which looks in the item's own space first and then falls back to the global
 * value of the same name. getParsedValue builds on getString and remembers each parsed result
 * together with the parser class that produced it. The set, list and map parsers re-decode the
 * string as UTF-8 and then split it on commas.
 */
package com.huawei.intelligence.utils.config;

import com.huawei.intelligence.component.AbstractPassiveLoadComponent;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

/**
 * Enable to load configurations into cache and return parsed value according to the given value parser.
 *
 */
public class CachedConfig extends AbstractPassiveLoadComponent implements IntelligenceConfig {
    /**
     * Loader name.
     */
    public static final String LOADER_NAME = "configLoader";

    private static final String LIST_SEPARATOR = ",";
    private static final String ISO_CHARSET_NAME = "ISO-8859-1";
    private static final String UTF8_CHARSET_NAME = "UTF-8";

    /**
     * Keyed by item name only, and holds every item whose space is the empty DEFAULT_SPACE.
     * Because the field is static, all instances read and write the same map.
     */
    private static Map<String, String> globalValues = new ConcurrentHashMap<>();
    /**
     * Maps a space name to that space's name-to-value map; setValue creates each inner map the
     * first time the space is written.
     */
    private static Map<String, Map<String, String>> localValues = new ConcurrentHashMap<>();

    /**
     * Keys are the "space@name" strings built by CachedKey, and each value pairs the parsed object
     * with the class of the parser that produced it.
     */
    private static Map<String, CachedValue<?>> valueCache = new ConcurrentHashMap<>();

    public static Map<String, CachedValue<?>> getValueCache() {
        return valueCache;
    }

    private String getClassName() {
        return getClass().getSimpleName();
    }

    public static Map<String, String> getGlobalValues() {
        return globalValues;
    }

    /**
     * A null item, space or name makes every read return null and every write a logged no-op.
     */
    private boolean isInvalidItem(IntelligenceConfig.Item item) {
        return item == null || item.getSpace() == null || item.getName() == null;
    }

    @Override
    public Set<String> getSetValue(final IntelligenceConfig.Item item) {
        return getParsedValue(item, new DefaultSetValueParser());
    }

    @Override
    public Set<String> getSetValueOrDefault(final IntelligenceConfig.Item item, final Set<String> defaultValue) {
        // getParsedValue returns null for an invalid item, so this assertion throws
        // AssertException in that case; for a valid item the set parser returns a set, possibly an
        // empty one.
        final Set<String> result = getSetValue(item);
        Assert.assertNotNull(result, "result is not null.");
        // An empty set, such as one parsed from a blank or absent value, is replaced by the
        // default.
        return (!result.isEmpty()) ? result : defaultValue;
    }

    @Override
    public long getLong(final IntelligenceConfig.Item item) throws NumberFormatException {
        final String value = getString(item);
        if (value == null) {
            throw new NumberFormatException("item value is null");
        }
        return Long.parseLong(value);
    }

    @Override
    public int getIntOrDefault(final IntelligenceConfig.Item item, final int defaultValue) {
        try {
            // NumberFormatException covers both an absent value and text that does not parse, e.g.
            // "12a" or "3000000000" (beyond int range), so all of these return the default.
            return getInt(item);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public int getInt(final IntelligenceConfig.Item item) throws NumberFormatException {
        final String value = getString(item);
        if (value == null) {
            throw new NumberFormatException();
        } else {
            return Integer.parseInt(value);
        }
    }

    protected void setGlobalValue(String key, String value) {
        setValue(IntelligenceConfig.Item.global(key), value);
    }

    protected void putValue(IntelligenceConfig.Item item, String value) {
        setValue(item, value);
    }

    public void setValue(IntelligenceConfig.Item item, String value) {
        if (isInvalidItem(item)) {
            Logger.debug(getClassName(), "Item has not saved.");
            return;
        }
        // Only the empty space is stored in globalValues; any other space, even one made of
        // whitespace, gets its own map.
        if (DEFAULT_SPACE.equals(item.getSpace())) {
            if (globalValues.put(item.getName(), value) != null) {
                Logger.debug(getClassName(), "Replacing global key %s.", item.getName());
            }
        } else {
            // putIfAbsent keeps a single map per space even when threads race to create it, and
            // the get below then uses whichever map won.
            localValues.putIfAbsent(item.getSpace(), new ConcurrentHashMap<>(1));
            if (localValues.get(item.getSpace()).put(item.getName(), value) != null) {
                Logger.debug(getClassName(), "Replacing local key %s.", item.getName());
            }
        }
        // Removing the cache entry after the write makes the next getParsedValue for this exact
        // space and name parse the new string instead of returning the old result.
        valueCache.remove(new CachedKey(item).key);
    }

    /**
     * Parse the item's value with the given parser.
     * This parsed value will be cached.
     */
    @Override
    public <T> T getParsedValue(final IntelligenceConfig.Item item, @NonNull final IntelligenceConfig.ValueParser<T> valueParser) {
        if (isInvalidItem(item)) {
            return null;
        }
        // The cache is keyed by item only; an entry is reused only when it was produced by a parser
        // of the same class, otherwise the value is parsed again.
        final CachedValue<?> value = valueCache.get(new CachedKey(item).key);
        if (value != null && value.parserClass == valueParser.getClass()) {
            return (T) value.value;
        }
        // A null from getString is passed on to the parser, so each parser decides what an absent
        // value means; the default parsers treat null as blank. The result is cached even when it
        // is null.
        final T result = valueParser.parse(getString(item));
        valueCache.put(new CachedKey(item).key, new CachedValue<>(result, valueParser.getClass()));
        return result;
    }

    @Override
    public boolean getBooleanOrDefault(final Item item, final boolean isDefaultValue) {
        // A present value goes through Boolean.parseBoolean, so anything other than "true" in any
        // letter case, e.g. "yes", gives false rather than the default.
        return (getString(item) != null ? getBoolean(item) : isDefaultValue);
    }

    @Override
    public boolean getBoolean(final Item item) {
        final String value = getString(item);
        if (value == null) {
            throw new NumberFormatException("item value is null");
        }
        return Boolean.parseBoolean(value);
    }

    @Override
    public String getString(final IntelligenceConfig.Item item) {
        if (isInvalidItem(item)) {
            return null;
        }
        String value = null;
        // The item's own space is checked first, then the global value: item ("svc","timeout")
        // with no svc entry returns the global "timeout". For a global item, setValue never adds
        // "" to localValues, so the lookup goes straight to globalValues.
        if (localValues.containsKey(item.getSpace())) {
            value = localValues.get(item.getSpace()).get(item.getName());
        }
        return value == null ? globalValues.get(item.getName()) : value;
    }

    @Override
    public <T> T getParsedValueOrDefault(IntelligenceConfig.Item item, IntelligenceConfig.ValueParser<T> valueParser, T defaultValue) {
        final T value = getParsedValue(item, valueParser);
        return value != null ? value : defaultValue;
    }

    @Override
    public long getLongOrDefault(IntelligenceConfig.Item item, long defaultValue) {
        try {
            return getLong(item);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String getStringOrDefault(IntelligenceConfig.Item item, String defaultValue) {
        final String value = getString(item);
        // An empty default string is turned into null, so callers get null rather than "" when
        // nothing is configured.
        return value != null ? value : (StringUtils.isEmpty(defaultValue) ? null : defaultValue);
    }

    /**
     * Pairs a cached result with its parser class, which getParsedValue compares by identity
     * before reusing the result.
     */
    protected static class CachedValue<T> {
        private T value;
        private Class<?> parserClass;

        private CachedValue(T value, Class<?> parserClass) {
            this.value = value;
            this.parserClass = parserClass;
        }
    }

    private static class CachedKey {
        private String key;

        private CachedKey(IntelligenceConfig.Item item) {
            // Space "svc" and name "timeout" give "svc@timeout"; a global item gives "@timeout".
            key = item.getSpace() + "@" + item.getName();
        }
    }

    /**
     * Provide default value parser.
     *
     */
    public static class DefaultSetValueParser implements IntelligenceConfig.ValueParser<Set<String>> {

        @Override
        public Set<String> parse(final String originalValue) {
            if (!StringUtils.isBlank(originalValue)) {
                // Encoding to ISO-8859-1 bytes and decoding them as UTF-8 turns text that was read
                // as Latin-1 back into UTF-8, e.g. "Ã©" becomes "é"; characters above U+00FF are
                // encoded as '?'. Items are not trimmed, so "a, b,a" gives {"a", " b"}.
                final String result = new String(originalValue.getBytes(Charset.forName(ISO_CHARSET_NAME)), Charset.forName(UTF8_CHARSET_NAME));
                return new HashSet<>(Arrays.asList(result.split(CachedConfig.LIST_SEPARATOR)));
            } else {
                return new HashSet<>(Collections.<String>emptyList());
            }
        }
    }

    public static class DefaultListValueParser implements IntelligenceConfig.ValueParser<List<String>> {

        @Override
        public List<String> parse(final String originalValue) {
            if (!StringUtils.isBlank(originalValue)) {
                final String result = new String(originalValue.getBytes(Charset.forName(ISO_CHARSET_NAME)), Charset.forName(UTF8_CHARSET_NAME));
                // Uses the same decoding as the set parser but keeps order and duplicates;
                // String.split drops trailing empty strings, so "a,,b," gives ["a", "", "b"].
                return new ArrayList<>(Arrays.asList(result.split(CachedConfig.LIST_SEPARATOR)));
            } else {
                return new ArrayList<>(Collections.<String>emptyList());
            }
        }
    }

    /**
     * Provide default map value parser for values like k1:v1,k2:v2,k3:v3.
     *
     */
    public static class DefaultMapValueParser implements IntelligenceConfig.ValueParser<Map<String, String>> {
        private static final String KEY_VALUE_SEPARATOR = ":";

        @Override
        public Map<String, String> parse(String originalValue) {
            Map<String, String> result = new HashMap<>();
            if (StringUtils.isBlank(originalValue)) {
                return result;
            }
            originalValue = new String(originalValue.getBytes(Charset.forName(ISO_CHARSET_NAME)), Charset.forName(UTF8_CHARSET_NAME));
            for (String item : originalValue.split(CachedConfig.LIST_SEPARATOR)) {
                // Only the first two parts are used, so "k:v:x" maps k to v. Both "k" and "k:"
                // split into one part and fail the assertion with AssertException. A repeated key
                // keeps the last value.
                String[] keyValue = item.split(KEY_VALUE_SEPARATOR);
                Assert.assertTrue(keyValue.length > 1, "Configuration must contain key and value.");
                result.put(keyValue[0], keyValue[1]);
            }
            return result;
        }
    }

    @Override
    protected Object loaderKey() {
        // Returns LOADER_NAME as this component's loader key.
        return LOADER_NAME;
    }
}
