/*
 * Serializable fact holding a category, an id, a key and a concurrent map of named values. The
 * parameterized constructor also writes the three identity fields into that map under "category",
 * "id" and "key". fromMap checks category and id before calling that constructor. The typed
 * getters fall back to a default when a value is missing or of another type. set, putValues and
 * remove change only the map, never the identity fields, and toJson writes just the map.
 */
package com.huawei.decision.engine.framework.data.base;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fact接口的具体实现
 *
 */
@DecisionflowImportable
public class BaseFact implements Fact, Serializable {
    public static final String CATEGORY_KEY = "category";
    public static final String ID_KEY = "id";
    private static final String TAG = "BaseFact";
    private static final String VALUE_KEY = "key";
    private static final long serialVersionUID = 1;
    /**
     * Protected so subclasses can reassign it. It is not kept in step with the map, so changing
     * one needs a matching change to the other.
     */
    protected String key;
    private String category;
    private String id;
    private Map<String, Object> values;

    /**
     * Starts with empty strings and an empty map, so the getters never see null. Unlike the other
     * constructor, it writes no identity entries into the map.
     */
    public BaseFact() {
        this.key = null;
        this.values = null;
        this.category = null;
        this.id = null;
        this.category = "";
        this.id = "";
        this.values = new ConcurrentHashMap();
        this.key = "";
    }

    /**
     * 构造函数
     *
     * @param category 类目
     * @param id 唯一ID
     * @param values 值
     */
    public BaseFact(String category, String id, Map<String, Object> values) {
        this.key = null;
        this.values = null;
        this.category = null;
        this.id = null;
        if (category != null) {
            this.category = category;
        } else {
            this.category = "";
        }
        if (id != null) {
            this.id = id;
        } else {
            this.id = "";
        }

        // ConcurrentHashMap rejects null keys and values, which is why putValues and set skip
        // them.
        this.values = new ConcurrentHashMap();

        // Values are copied before the identity entries are written. A caller's "category" or "id"
        // entry is therefore overwritten by the field value, while a caller's "key" entry survives
        // and becomes the key.
        putValues(values);
        if (this.values.get("key") != null) {
            this.key = String.valueOf(this.values.get("key"));
        } else {
            // Example: category "Weather" and id "7" with no key entry give the key "Weather_7"; a
            // null id gives "Weather_".
            this.key = this.category + "_" + this.id;
        }
        this.values.put("category", this.category);
        this.values.put("id", this.id);
        this.values.put("key", this.key);
    }

    @DecisionflowImportable
    @Nullable
    public static BaseFact fromMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        // Category must be a non-empty String, but id only needs to be a String, so an empty id
        // passes. Either failure returns null instead of a partly built fact.
        String category = getValidCategory(map.get("category"));
        if (category == null) {
            Logger.debug(TAG, "fromMap: category is invalid.");
            return null;
        }
        String id = getValidId(map.get("id"));
        if (id == null) {
            Logger.debug(TAG, "fromMap: id is invalid.");
            return null;
        }
        return new BaseFact(category, id, map);
    }

    @Nullable
    private static String getValidCategory(Object category) {
        if (category == null || !(category instanceof String)) {
            return null;
        }
        String categoryString = (String) category;
        if (categoryString.isEmpty()) {
            return null;
        }
        return categoryString;
    }

    @Nullable
    private static String getValidId(Object id) {
        if (id == null || !(id instanceof String)) {
            return null;
        }
        return (String) id;
    }

    @DecisionflowImportable
    public Object get(String key) {
        return this.values.get(key);
    }

    @DecisionflowImportable
    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = get(key);
        if (value != null) {
            // A value of another type throws ClassCastException on the cast; it is logged and the
            // default is returned.
            try {
                return (Boolean) value;
            } catch (ClassCastException e) {
                Logger.error(TAG, "getBoolean ClassCastException");
            }
        }
        return defaultValue;
    }

    @Override // com.huawei.decision.engine.framework.data.base.Fact
    public String getCategory() {
        return this.category;
    }

    @DecisionflowImportable
    public double getDouble(String key, double defaultValue) {
        Object value = get(key);
        if (value != null) {
            try {
                return (Double) value;
            } catch (ClassCastException e) {
                Logger.error(TAG, "getDouble ClassCastException");
            }
        }
        return defaultValue;
    }

    @Override // com.huawei.decision.engine.framework.data.base.Fact
    public float getFloat(String key, float defaultValue) {
        Object value = get(key);
        if (value != null) {
            try {
                return (Float) value;
            } catch (ClassCastException e) {
                Logger.error(TAG, "getFloat ClassCastException");
            }
        }
        return defaultValue;
    }

    @Override // com.huawei.decision.engine.framework.data.base.Fact
    public String getId() {
        return this.id;
    }

    @DecisionflowImportable
    public int getInt(String key, int defaultValue) {
        Object value = get(key);
        if (value != null) {
            try {
                // Integer values are returned as they are and Double values are truncated toward
                // zero, so 3.9 gives 3 and -3.9 gives -3. Any other type fails the last cast and
                // yields the default.
                if (value instanceof Integer) {
                    return ((Integer) value).intValue();
                }
                if (value instanceof Double) {
                    return ((Double) value).intValue();
                }
                return ((Integer) value).intValue();
            } catch (ClassCastException e) {
                Logger.error(TAG, "ClassCastException");
            }
        }
        return defaultValue;
    }

    @Override // com.huawei.decision.engine.framework.data.base.Fact
    public String getKey() {
        return this.key;
    }

    @DecisionflowImportable
    public long getLong(String key, long defaultValue) {
        Object value = get(key);
        if (value != null) {
            try {
                // Long and Double values are accepted the same way. An Integer is not a Long, so a
                // stored Integer 5 returns the default, not 5.
                if (value instanceof Long) {
                    return ((Long) value).longValue();
                }
                if (value instanceof Double) {
                    return ((Double) value).longValue();
                }
                return ((Long) value).longValue();
            } catch (ClassCastException e) {
                Logger.error(TAG, "getLong ClassCastException");
            }
        }
        return defaultValue;
    }

    @DecisionflowImportable
    @Nullable
    public String getString(String key) {
        Object value = get(key);
        if (value != null) {
            try {
                return (String) value;
            } catch (ClassCastException e) {
                Logger.error(TAG, "getString ClassCastException");
            }
        }
        return null;
    }

    public Map<String, Object> getValues() {
        return this.values;
    }

    /**
     * Null keys or values are skipped, and an entry with an existing key overwrites it. Putting
     * "key" this way changes the map entry but not getKey.
     */
    public void putValues(Map<String, Object> values) {
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.values.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    @DecisionflowImportable
    public void remove(String key) {
        this.values.remove(key);
    }

    @DecisionflowImportable
    public void set(String key, Object value) {
        // Empty keys and null values are ignored, so set can't clear an entry; remove does that.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        this.values.put(key, value);
    }

    @Override // com.huawei.decision.engine.framework.data.base.Fact
    public int size() {
        return this.values.size();
    }

    public String toJson() {
        return new Gson().toJson(this.values);
    }

    public String toString() {
        return getKey();
    }

    public void remove(String key, Object value) {
        this.values.remove(key, value);
    }
}
