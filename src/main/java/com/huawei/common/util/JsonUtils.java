/*
 * Wraps Gson access for the app. Most methods forward to the decision flow JsonUtils, so its
 * parsing rules and failure results apply. The local methods add null guards that return an empty
 * result. A few convert by themselves with the same Gson and catch parse and number errors, so a
 * bad value yields an empty result or "" instead of an exception.
 */
package com.huawei.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * JSON helpers of the app. The common forms hand on to the decision flow engine's
 * {@link com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils}, so both use one Gson set-up.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";

    private JsonUtils() {
    }

    public static Gson getGson() {
        // Every method here converts through this engine Gson, so a change to its set-up changes
        // all of them.
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.getGson();
    }

    public static <T> String beanToJson(T bean) {
        // A null bean gives the text "null".
        return getGson().toJson(bean);
    }

    public static JsonElement beanToJsonTree(Object bean) {
        return getGson().toJsonTree(bean);
    }

    public static String listToJson(List<?> list) {
        return getGson().toJson(list);
    }

    public static <T> List<T> fromJsonArray(String jsonString, Class<T> clazz) {
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.fromJsonArray(jsonString, clazz);
    }

    /**
     * Converts each element of a JSON array (or of a string that holds one) to clazz; elements that
     * fail to convert are dropped.
     *
     * @param element JSON array, or JSON string primitive with an array inside
     * @param clazz class of the elements
     * @return list of the converted elements, empty if there are none
     */
    public static <T> List<T> fromJsonArray(JsonElement element, Class<T> clazz) {
        if (element == null || clazz == null) {
            return Collections.emptyList();
        }
        // A string primitive holding array text, such as "[1,2]", is parsed through the String
        // overload, so double-encoded arrays still convert.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return fromJsonArray(element.getAsString(), clazz);
        }
        // Objects, numbers and JsonNull give an empty list instead of an error.
        if (!element.isJsonArray()) {
            return Collections.emptyList();
        }
        List<T> objectList = new ArrayList<>();
        for (JsonElement json : element.getAsJsonArray()) {
            try {
                // Each element converts on its own and a failed one is dropped, so ["1","x","3"]
                // to Integer gives [1, 3]. A JSON null element is added as null.
                objectList.add(getGson().fromJson(json, clazz));
            } catch (JsonParseException | NumberFormatException e) {
                Logger.warn(TAG, "drop element in fromJsonArray: %s", e.getClass().getSimpleName());
            }
        }
        return objectList;
    }

    public static int getIntegerElement(JsonObject jsonObject, String key) {
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.getIntegerElement(jsonObject, key);
    }

    /**
     * Reads a string member.
     *
     * @param jsonObject JSON object
     * @param key member name
     * @return its text, or "" if the object, the member or its text is missing
     */
    public static String getStringElement(JsonObject jsonObject, String key) {
        if (jsonObject == null || key == null) {
            return "";
        }
        // A member missing from the object makes get return null, which elementToString turns into
        // the "" default.
        return elementToString(jsonObject.get(key), "");
    }

    /**
     * Text of a JSON element: the value of a primitive, the JSON text of an object or array.
     *
     * @param element JSON element
     * @param defaultValue returned for a missing or null element
     * @return the text
     */
    public static String elementToString(JsonElement element, String defaultValue) {
        // JsonNull counts as missing, so {"a":null} gives the default and not "null".
        if (element == null || element.isJsonNull()) {
            return defaultValue;
        }
        if (element.isJsonPrimitive()) {
            // getAsString turns a number or boolean into its text: 3 gives "3" and true gives
            // "true".
            return element.getAsString();
        }
        // Objects and arrays come back as compact JSON text.
        return element.toString();
    }

    public static JsonArray getJsonArray(String jsonString) {
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.getJsonArray(jsonString);
    }

    public static Optional<JsonObject> getJsonObject(String jsonString) {
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.getJsonObject(jsonString);
    }

    public static Map<String, Object> jsonObjectToMap(JsonObject jsonObject) {
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.jsonObjectToMap(jsonObject);
    }

    public static <T> Optional<T> jsonToBean(String jsonString, Class<T> clazz) {
        // A null class gives an empty result here, before the engine is reached.
        if (clazz == null) {
            return Optional.empty();
        }
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.jsonToBean(jsonString, clazz);
    }

    public static <T> Optional<T> jsonToBean(String jsonString, Type type) {
        if (type == null) {
            return Optional.empty();
        }
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.jsonToBean(jsonString, type);
    }

    public static <T> Optional<T> jsonToBean(JsonElement element, Class<T> clazz) {
        if (element == null || clazz == null) {
            return Optional.empty();
        }
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.jsonToBean(element, clazz);
    }

    /**
     * Converts a JSON object to a bean of a generic type.
     *
     * @param jsonObject JSON object
     * @param type type of the bean, e.g. from a TypeToken
     * @return the bean, or empty if the object is missing or doesn't fit the type
     */
    public static <T> Optional<T> jsonObjectToBean(JsonObject jsonObject, Type type) {
        if (jsonObject == null || type == null) {
            return Optional.empty();
        }
        try {
            // ofNullable guards against a null result from Gson. A mismatch, such as a string
            // where a number is declared, throws a JsonParseException and gives an empty result.
            return Optional.ofNullable(getGson().fromJson(jsonObject, type));
        } catch (JsonParseException | NumberFormatException e) {
            // Only the exception's class name is logged, which keeps JSON values out of the log.
            Logger.warn(TAG, "jsonObjectToBean failed: %s", e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    /**
     * Unlike jsonToBean, this returns the bean directly, and its handling of null and failure is
     * the engine's.
     */
    public static <T> T jsonToBeanByType(String jsonString, Class<T> clazz) {
        return com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils.jsonToBeanByType(jsonString, clazz);
    }
}
