/*
 * Converts between JSON text, Gson tree types and plain Java objects. Bean binding goes through
 * one shared Gson built on first use that skips transient and static fields. Tree conversion
 * recurses through jsonObjectToMap, parseJsonArray, parseJsonPrimitive and processJsonElement,
 * turning objects into HashMaps, arrays into ArrayLists and primitives into Boolean, String,
 * Double, Integer or BigInteger. Most helpers catch parse errors, log them and return an empty
 * Optional, an empty collection, null or Integer.MIN_VALUE. jsonAsMap and jsonAsMapList instead
 * let the exceptions reach the caller.
 */
package com.huawei.intelligence.hibrain.decisionflow.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

@DecisionflowImportable
public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();
    /**
     * Shared parser used by getJsonObject, jsonAsMap, jsonAsMapList and parseJson; fromJsonArray
     * and getJsonArray create a new parser per call.
     */
    private static final JsonParser PARSER = new JsonParser();

    private JsonUtils() {}

    /**
     * get gson instance for serdes.
     */
    @NonNull
    public static Gson getGson() {
        // Touching GsonHolder here triggers its class initialization, so the Gson is built once,
        // on first use, and reused by every later call.
        return GsonHolder.gson;
    }

    /**
     * bean to json.
     */
    @DecisionflowImportable
    public static <T> String beanToJson(@NonNull T bean) {
        return getGson().toJson(bean);
    }

    /**
     * get List object from JsonArray.
     *
     * @param jsonString jsonArray string
     * @param clazz      class of object
     * @return object list, or empty list if clazz is null or jsonString is empty
     */
    public static <T> List<T> fromJsonArray(String jsonString, Class<T> clazz) {
        // A null class or empty text returns an immutable empty list, while unparsable text or a
        // non-array root returns the new mutable empty list.
        if (clazz == null || TextUtils.isEmpty(jsonString)) {
            return Collections.emptyList();
        }
        final List<T> objectList = new ArrayList<>();
        JsonArray array;
        try {
            array = new JsonParser().parse(jsonString).getAsJsonArray();
        } catch (JsonSyntaxException | NumberFormatException | IllegalStateException e) {
            Logger.verbose(TAG, "Exception in fromJsonArray");
            return objectList;
        }

        for (JsonElement json : array) {
            try {
                // An element that fails with JsonSyntaxException is dropped and the loop goes on,
                // so the result can be shorter than the array.
                objectList.add(getGson().fromJson(json, clazz));
            } catch (JsonSyntaxException jse) {
                Logger.verbose(TAG, "add JsonSyntaxException in fromJsonArray");
            }
        }
        return objectList;
    }

    /**
     * get integer element from jsonObject.
     *
     * @param jsonObject jsonObject
     * @param key        element key
     * @return integer or Integer.MinValue
     */
    public static int getIntegerElement(JsonObject jsonObject, String key) {
        // Integer.MIN_VALUE is the sentinel for a null object, an empty key, a missing key or a
        // value unreadable as int, so a stored MIN_VALUE cannot be told apart from failure.
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return Integer.MIN_VALUE;
        }
        final JsonElement value = jsonObject.get(key);
        if (value == null) {
            return Integer.MIN_VALUE;
        }
        try {
            return value.getAsInt();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException
                | NumberFormatException e) {
            Logger.verbose(TAG, "Get json integer element get error.");
        }
        return Integer.MIN_VALUE;
    }

    /**
     * get jsonArray.
     * @param jsonString json string
     * @return jsonArray or empty array if json string would not be converted
     */
    public static JsonArray getJsonArray(String jsonString) {
        // The empty array is created first so that a syntax error or a non-array root
        // (IllegalStateException) still returns it.
        JsonArray jsonArray = new JsonArray();
        try {
            jsonArray = new JsonParser().parse(jsonString).getAsJsonArray();
        } catch (JsonSyntaxException | IllegalStateException e) {
            Logger.info(TAG, "parse JsonArray fail");
        }
        return jsonArray;
    }

    /**
     * get json object.
     *
     * @param jsonString json string
     * @return json object
     */
    @DecisionflowImportable
    public static Optional<JsonObject> getJsonObject(String jsonString) {
        // Empty text short-circuits; malformed text or a non-object root leaves object null, which
        // ofNullable turns into an empty Optional.
        if (TextUtils.isEmpty(jsonString)) {
            return Optional.empty();
        }
        JsonObject object = null;
        try {
            object = PARSER.parse(jsonString).getAsJsonObject();
        } catch (JsonSyntaxException | JsonIOException | IllegalStateException e) {
            Logger.verbose(TAG, "parse JsonObject get error.");
        }
        return Optional.ofNullable(object);
    }

    /**
     * json to map.
     *
     * @param jsonString json string
     */
    @DecisionflowImportable
    public static Map<String, Object> jsonAsMap(String jsonString) throws JsonSyntaxException,
            IllegalStateException {
        // Nothing is caught here: malformed text raises JsonSyntaxException and an array or
        // primitive root raises IllegalStateException.
        final JsonObject jsonElement = PARSER.parse(jsonString).getAsJsonObject();
        return jsonObjectToMap(jsonElement);
    }

    /**
     * parse json as map list.
     * @param jsonArrayString json string
     */
    @DecisionflowImportable
    public static List<Map<String, Object>> jsonAsMapList(String jsonArrayString)
            throws JsonSyntaxException, IllegalStateException {
        List<Map<String, Object>> retList = new ArrayList<>();
        final JsonArray jsonArray = PARSER.parse(jsonArrayString).getAsJsonArray();
        // Each element must itself be a JSON object; one primitive or array element throws
        // IllegalStateException and aborts the whole list.
        jsonArray.forEach(jsonElement -> retList.add(jsonObjectToMap(jsonElement.getAsJsonObject())));
        return retList;
    }

    /**
     * json object to map.
     */
    @DecisionflowImportable
    public static Map<String, Object> jsonObjectToMap(JsonObject jsonObject) {
        // A null object gives an immutable empty map; otherwise a mutable HashMap, e.g.
        // {"a":1,"b":[true,"x"],"c":{"d":2.5}} becomes {a=Integer 1, b=[true, "x"], c={d=Double
        // 2.5}}.
        if (jsonObject == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> ret = new HashMap<>();
        Set<Entry<String, JsonElement>> entries = jsonObject.entrySet();
        for (Entry<String, JsonElement> entry : entries) {
            ret.put(entry.getKey(), processJsonElement(entry.getValue()));
        }
        return ret;
    }

    /**
     * json string to bean.
     * @param jsonString JSON string
     * @param typeToken instance of {@link TypeToken<T>}
     * @return Optional result
     */
    public static <T> Optional<T> jsonToBean(
            String jsonString, @NonNull Type typeToken) {
        Optional<T> res = Optional.empty();
        try {
            // ofNullable maps a null result from Gson to empty; only JsonSyntaxException is
            // caught, so other runtime exceptions reach the caller.
            res = Optional.ofNullable(getGson().fromJson(jsonString, typeToken));
        } catch (JsonSyntaxException jse) {
            Logger.verbose(TAG, "JsonSyntaxException in jsonToBean for typeToken");
        }

        return res;
    }

    /**
     * convert json string to object with class.
     *
     * @param jsonString json string
     * @param clazz class
     */
    public static <T> T jsonToBeanByType(String jsonString, Class<T> clazz) {
        T ret = null;
        // Returns null both for a null class and for text that fails with one of the two caught
        // exceptions.
        if (clazz == null) {
            return ret;
        }
        try {
            ret = getGson().fromJson(jsonString, clazz);
        } catch (JsonSyntaxException | NumberFormatException e) {
            Logger.verbose(TAG, "JsonSyntax or NumberFormat Exception in jsonToBean");
        }
        return ret;
    }

    /**
     * parse json string to json object.
     */
    @DecisionflowImportable
    public static Optional<JsonObject> parseJson(@NonNull String jsonString) {
        try {
            // Only IllegalStateException, from a non-object root, and JsonSyntaxException are
            // caught here.
            return Optional.ofNullable(PARSER.parse(jsonString).getAsJsonObject());
        } catch (IllegalStateException | JsonSyntaxException e) {
            Logger.verbose(TAG, "parseJson JsonSyntaxException");
            return Optional.empty();
        }
    }

    private static List<Object> parseJsonArray(JsonArray jsonArray) {
        List<Object> retList = new ArrayList<>();
        // Elements are converted recursively in array order, so nested arrays and objects become
        // nested lists and maps.
        jsonArray.forEach(jsonElementInArray -> retList.add(processJsonElement(jsonElementInArray)));
        return retList;
    }

    private static Object parseJsonPrimitive(JsonPrimitive jsonPrimitive) {
        // Booleans and strings are handled first, so the quoted text "1.5" stays a String and only
        // unquoted numbers reach the numeric checks.
        if (jsonPrimitive.isBoolean()) {
            return jsonPrimitive.getAsBoolean();
        } else if (jsonPrimitive.isString()) {
            return jsonPrimitive.getAsString();
        }

        final String valueString = jsonPrimitive.getAsString();
        // A number is treated as a double when its text contains "." or an exponent such as 1e3.
        if (valueString.contains(".") || valueString.contains("e") || valueString.contains("E")) {
            return jsonPrimitive.getAsDouble();
        }

        // The int view is compared with the exact BigInteger: for 42 both equal 42 and an Integer
        // is returned; for 3000000000 the int view cannot equal it, so the BigInteger is returned.
        final int intVal = jsonPrimitive.getAsInt();
        final BigInteger bigInt = jsonPrimitive.getAsBigInteger();
        final BigInteger intBigInt = new BigInteger(String.valueOf(intVal));
        return bigInt.compareTo(intBigInt) == 0 ? intVal : bigInt;
    }

    private static Object processJsonElement(JsonElement jsonElementInList) {
        if (jsonElementInList.isJsonNull()) {
            // A JSON null becomes Gson's JsonNull object rather than Java null, so map values for
            // null fields are JsonNull instances.
            return jsonElementInList.getAsJsonNull();
        } else if (jsonElementInList instanceof JsonObject) {
            return jsonObjectToMap(jsonElementInList.getAsJsonObject());
        } else if (jsonElementInList instanceof JsonArray) {
            return parseJsonArray(jsonElementInList.getAsJsonArray());
        } else if (jsonElementInList instanceof  JsonPrimitive) {
            return parseJsonPrimitive(jsonElementInList.getAsJsonPrimitive());
        } else {
            Logger.verbose(TAG, "Unexpected JsonElement type");
            // Gson's element kinds are null, object, array and primitive, so this branch throws
            // only for some other JsonElement subclass.
            throw new JsonSyntaxException("Unexpected JsonElement type");
        }
    }

    /**
     * json string to bean.
     * @param jsonString JSON string
     * @param cl class of Generic type T
     * @return Optional result
     */
    public static <T> Optional<T> jsonToBean(String jsonString, @NonNull Class<T> cl) {
        Optional<T> res = Optional.empty();
        try {
            // Same as the Type overload but binds to a plain class; a null result from Gson and a
            // JsonSyntaxException both give an empty Optional.
            res = Optional.ofNullable(getGson().fromJson(jsonString, cl));
        } catch (JsonSyntaxException jse) {
            Logger.verbose(TAG, "JsonSyntaxException in jsonToBean for class");
        }

        return res;
    }

    /**
     * convert json element to obj of class T.
     *
     * @param element json element
     * @param cl class
     */
    public static <T> Optional<T> jsonToBean(@NonNull JsonElement element, @NonNull Class<T> cl) {
        Optional<T> res = Optional.empty();
        try {
            // Binds from an already parsed tree, so callers holding a JsonElement avoid
            // serializing it back to text.
            res = Optional.ofNullable(getGson().fromJson(element, cl));
        } catch (JsonSyntaxException jse) {
            Logger.verbose(TAG, "JsonSyntaxException in jsonToBean for class");
        }

        return res;
    }

    private static class GsonHolder {
        /**
         * Transient and static fields are neither written by beanToJson nor filled when binding;
         * fields with other modifiers, such as private or final, are included.
         */
        private static final Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create();
    }
}
