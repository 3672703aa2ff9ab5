/*
 * A string-keyed map that layers three data sets: global, local and event data. Reads check event
 * data first, then local, then global, while every write and remove touches only local data.
 * One-off rules, keyed by a source key, copy or append the next value put under that key to
 * another local key, and are then dropped. Values wrapped by asFutureValueOf are computed on each
 * get. Serialization keeps only local data and pending rules, and global and event data come back
 * empty.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.utils.exception.Assert;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import lombok.NonNull;

public class Context implements Serializable, Map<String, Object> {

    private static final String INTERNAL_PREFIX = "__";

    private static final long serialVersionUID = 1L;

    /**
     * The only layer that put, putAll and remove write, and the only data layer that is
     * serialized.
     */
    private Map<String, Object> localData;

    /**
     * Transient, so it is not serialized; it is replaced whole by setGlobalData and reset to an
     * empty map after deserialization.
     */
    private transient Map<String, Object> globalData;

    private transient Map<String, Object> eventData;

    /**
     * Maps a source key to a target key; the next put of the source also stores the value under
     * the target, and then the entry is removed.
     */
    private Map<String, String> pendingOneOffDuplicates;

    /**
     * Maps a source key to the local key of a list; the next put of the source appends the value
     * to that list.
     */
    private Map<String, String> pendingOneOffAppendings;

    public Context() {

        localData = new HashMap<>();
        globalData = Collections.emptyMap();
        eventData = Collections.emptyMap();
        pendingOneOffDuplicates = new HashMap<>();
        pendingOneOffAppendings = new HashMap<>();
    }

    /**
     * If the target is absent, a new ArrayList is stored first; if it holds a non-List, the value
     * is not added, but the rule is still consumed.
     */
    private void applyPendingAppending(final String sourceKey, final Object value) {

        final String sourceName = pendingOneOffAppendings.get(sourceKey);

        if (sourceName != null) {

            Object list = localData.get(sourceName);

            if (list == null) {

                list = new ArrayList<>();

                localData.put(sourceName, list);
            }

            if (list instanceof List<?>) {

                ((List<Object>)list).add(value);
            }

            pendingOneOffAppendings.remove(sourceKey);
        }
    }

    /**
     * Writes straight into localData rather than through put, so the target key's own pending
     * rules do not fire.
     */
    private void applyPendingDuplicate(final String sourceKey, final Object value) {

        final String sourceName = pendingOneOffDuplicates.get(sourceKey);

        if (sourceName != null) {

            localData.put(sourceName, value);

            pendingOneOffDuplicates.remove(sourceKey);
        }
    }

    /**
     * The expected type is the runtime class of the default, so a primitive default becomes its
     * box. For example, getInt("n", 0) on a stored 5L checks Integer against a Long and throws,
     * while a missing key returns 0.
     */
    private <T> T getTypedValue(final String key, final T defaultValue) {

        final Object value = this.get(key);

        @SuppressWarnings("unchecked")
        final Class<T> typeClass = (Class<T>)defaultValue.getClass();

        if (typeClass.isInstance(value)) {

            return typeClass.cast(value);
        }

        if (value != null) {

            throw new DecisionflowException("variable %s in context is not %s", key, typeClass.getName());
        }

        return defaultValue;
    }

    /**
     * Later putAll calls override earlier ones, which gives the same precedence as get: global
     * {a=1} with local {a=2} yields a=2. Values are copied raw, so FutureValue wrappers are not
     * resolved here.
     */
    private synchronized HashMap<String, Object> mergeAllData() {

        final HashMap<String, Object> dataMap = new HashMap<>();

        dataMap.putAll(globalData);
        dataMap.putAll(localData);
        dataMap.putAll(eventData);

        return dataMap;
    }

    private String toInternalKey(final String name) {

        return INTERNAL_PREFIX + name;
    }

    private void writeObject(final ObjectOutputStream objOut) throws IOException {

        objOut.defaultWriteObject();
    }

    private void readObject(final ObjectInputStream objIn) throws IOException, ClassNotFoundException {

        objIn.defaultReadObject();

        // Transient fields are left null by default deserialization, so they are restored to empty
        // maps before any lookup uses them.
        globalData = Collections.emptyMap();
        eventData = Collections.emptyMap();
    }

    /**
     * The result is meant to be stored with put; get then calls the supplier on every read and
     * caches nothing.
     */
    public Object asFutureValueOf(final @NonNull Supplier<Object> supplier) {

        return new FutureValue(supplier);
    }

    public synchronized void clear() {

        localData.clear();
        pendingOneOffDuplicates.clear();
        pendingOneOffAppendings.clear();
    }

    /**
     * Goes through get, so a key whose stored or computed value is null counts as absent.
     */
    public boolean containsKey(final Object key) {

        return this.get(key) != null;
    }

    /**
     * Compares against the merged raw values, where FutureValue wrappers are not resolved.
     */
    public boolean containsValue(final Object value) {

        return this.values().contains(value);
    }

    public Set<Entry<String, Object>> entrySet() {

        return this.mergeAllData().entrySet();
    }

    public synchronized Object get(final Object key) {

        // Non-String keys always miss, because every layer is keyed by String.
        if (!(key instanceof String)) {

            return null;
        }

        // Event data shadows local data, which shadows global data.
        final Object value;

        if (eventData.containsKey(key)) {

            value = eventData.get(key);

        } else if (localData.containsKey(key)) {

            value = localData.get(key);

        } else {

            value = globalData.get(key);
        }

        return value instanceof FutureValue ? ((FutureValue)value).getResult() : value;
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {

        return getTypedValue(key, defaultValue);
    }

    public double getDouble(final String key, final double defaultValue) {

        return getTypedValue(key, defaultValue);
    }

    public float getFloat(final String key, final float defaultValue) {

        return getTypedValue(key, defaultValue);
    }

    public int getInt(final String key, final int defaultValue) {

        return getTypedValue(key, defaultValue);
    }

    public Object getInternalVariable(final @NonNull String name) {

        return get(toInternalKey(name));
    }

    public long getLong(final String key, final long defaultValue) {

        return getTypedValue(key, defaultValue);
    }

    /**
     * Returns the live map, so changes made by callers alter this context's rules.
     */
    public Map<String, String> getPendingOneOffAppendings() {

        return pendingOneOffAppendings;
    }

    public Map<String, String> getPendingOneOffDuplicates() {

        return pendingOneOffDuplicates;
    }

    public String getString(final String key, final String defaultValue) {

        return getTypedValue(key, defaultValue);
    }

    public synchronized boolean isEmpty() {

        return localData.isEmpty() && globalData.isEmpty() && eventData.isEmpty();
    }

    public Set<String> keySet() {

        return this.mergeAllData().keySet();
    }

    /**
     * Unlike put, null values are stored as they are, and pending rules fire only after the whole
     * map is in localData, duplicates before appendings.
     */
    public synchronized void putAll(final Map<? extends String, ? extends Object> map) {

        if (map == null) {

            return;
        }

        localData.putAll(map);

        map.forEach(this::applyPendingDuplicate);
        map.forEach(this::applyPendingAppending);
    }

    public Object putInternalVariable(final @NonNull String name, final Object value) {

        return put(toInternalKey(name), value);
    }

    /**
     * Only local data and the key's pending rules are removed, so a global or event value under
     * the same key stays visible.
     */
    public synchronized Object remove(final Object key) {

        pendingOneOffDuplicates.remove(key);
        pendingOneOffAppendings.remove(key);

        return localData.remove(key);
    }

    public synchronized void removeEventData() {

        eventData = Collections.emptyMap();
    }

    public Object removeInternalVariable(final @NonNull String name) {

        return this.remove(toInternalKey(name));
    }

    public synchronized void setEventData(final Map<String, Object> eventData) {

        Assert.assertNotNull(globalData, "global data should not be null");

        this.eventData = eventData;
    }

    public synchronized void setGlobalData(final Map<String, Object> globalData) {

        Assert.assertNotNull(globalData, "global data should not be null");

        this.globalData = globalData;
    }

    public synchronized void setPendingOneOffAppending(final @NonNull String sourceKey, final @NonNull String targetKey) {

        pendingOneOffAppendings.put(sourceKey, targetKey);
    }

    public synchronized void setPendingOneOffDuplicate(final @NonNull String sourceKey, final @NonNull String targetKey) {

        pendingOneOffDuplicates.put(sourceKey, targetKey);
    }

    /**
     * Counts distinct keys across all three layers, so a key shadowed in several layers is counted
     * once.
     */
    public int size() {

        return keySet().size();
    }

    /**
     * Copies event values into local data so they outlive the event and are serialized, then
     * clears the event layer.
     */
    public synchronized void takeEventDataToLocalData() {

        localData.putAll(eventData);

        this.removeEventData();
    }

    public Collection<Object> values() {

        return this.mergeAllData().values();
    }

    public synchronized Object put(final String key, final Object value) {

        // A null value is ignored: the existing value and pending rules stay, and null is
        // returned.
        if (value == null) {

            return null;
        }

        // Pending rules run before the store, so the value is copied or appended even if the key
        // already held a value.
        applyPendingDuplicate(key, value);
        applyPendingAppending(key, value);

        return localData.put(key, value);
    }

    private static class FutureValue implements Serializable {

        private static final long serialVersionUID = 1L;

        private transient Supplier<Object> supplier;

        FutureValue(final @NonNull Supplier<Object> supplier) {

            this.supplier = supplier;
        }

        private void readObject(final ObjectInputStream objIn) throws IOException, ClassNotFoundException {

            objIn.defaultReadObject();

            supplier = null;
        }

        private void writeObject(final ObjectOutputStream objOut) throws IOException {

            objOut.defaultWriteObject();
        }

        Object getResult() {

            // After deserialization the supplier is null, so a restored future value reads as
            // null.
            return supplier != null ? supplier.get() : null;
        }
    }
}
