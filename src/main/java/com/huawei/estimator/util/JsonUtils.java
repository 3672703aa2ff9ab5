/*
 * Gson helpers that turn absent or JSON-null values into Optional.empty and flatten a JSON array
 * into a set of strings.
 */
package com.huawei.estimator.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.intelligence.utils.log.Logger;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

/**
 * Json工具类.
 */
public class JsonUtils {
    /**
     * 整型判断类型名称.
     */
    private static final String INTEGER = "integer";

    /**
     * 字符串判断类型名称.
     */
    private static final String STRING = "string";
    private static final String TAG = "JsonUtils";

    private JsonUtils() {
    }

    /**
     * 获取JSON元素对象.
     *
     * @param json 类型
     * @param element 元素对象
     * @return Json对象
     */
    public static Optional<JsonElement> getJsonElement(JsonObject json, String element) {
        // Gson returns null for a missing member, while an explicit JSON null is a JsonNull
        // object. Both cases map to Optional.empty.
        JsonElement target = json.get(element);

        return target == null || target.isJsonNull() ? Optional.empty() : Optional.of(target);
    }

    /**
     * json转化为set集合.
     *
     * @param jsonArray json数组
     * @return set集合
     */
    public static Optional<Set<Serializable>> jsonArrayToSet(@NonNull JsonArray jsonArray) {
        if (!jsonArray.isJsonArray()) {
            Logger.debug(TAG, "input type should be JsonArray.");
            return Optional.empty();
        }

        // Each non-null element is added as its getAsString text to a HashSet, so order is lost
        // and values with the same text merge. For example, [1, "1", null, "a"] yields {"1", "a"}.
        Set<Serializable> resultSet = new HashSet<>(jsonArray.size());
        for (JsonElement element : jsonArray) {
            if (!element.isJsonNull()) {
                resultSet.add(element.getAsString());
            }
        }
        return Optional.of(resultSet);
    }
}
