/*
 * Converts between JSON text and Java objects through one shared Gson instance. jsonToBean and the
 * parse* helpers all follow the same pattern: they call Gson, and on a JsonSyntaxException or
 * NumberFormatException they log a fixed message and return null instead of throwing. Each parse*
 * method supplies its own TypeToken, so Gson builds the exact generic map type (TreeMap or HashMap
 * with the given key and value types), not a raw map.
 */
package com.huawei.recsys.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.common.util.Logger;
import com.huawei.recsys.aidl.HwRecResult;
import com.huawei.recsys.data.entry.rule.HwTransMatchedAction;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * json util
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * JsonHolder
     */
    private static class JsonHolder {
        /**
         * Held in a nested holder class, so the Gson is created on the first getGson call, and the
         * JVM's class initialization guarantees every caller shares that one instance.
         */
        private static final Gson INSTANCE = new Gson();
    }

    /**
     * getGson
     *
     * @return Gson
     */
    public static Gson getGson() {
        return JsonHolder.INSTANCE;
    }
    
    /**
     * jsonToBean
     *
     * @param jsonMsg jsonMsg
     * @param cls cls
     * @param <T> <T>
     * @return <T>
     */
    public static <T> T jsonToBean(String jsonMsg, Class<T> cls) {
        // Starts as null so that a failed parse falls through to return null.
        T t = null;
        // A null class would leave Gson without a target type, so it returns null at once.
        if (cls == null) {
            return null;
        }

        try {
            // Gson returns null for null or empty input, so callers must handle null both for bad
            // input and for missing input.
            t = getGson().fromJson(jsonMsg, cls);
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "JsonSyntaxException in jsonToBean");
        } catch (NumberFormatException e) {
            Logger.error(TAG, "NumberFormatException in jsonToBean");
        } 
        // Exceptions other than the two caught types, such as I/O errors from Gson, are not caught
        // here and reach the caller.
        return t;
    }
    
    /**
     * objectToJson
     *
     * @param object object
     * @return String
     */
    public static String objectToJson(Object object) {
        // Gson serializes a null object as the text "null".
        return getGson().toJson(object);
    }   
    
    /**
     * parseData
     *
     * @param jsonMsg jsonMsg
     * @return TreeMap
     */
    public static TreeMap<Integer, HwRecResult> parseData(String jsonMsg) {  
        TreeMap<Integer, HwRecResult> dataObject = null;
        try {
            // The map is keyed by Integer, so Gson converts JSON object keys such as "10" and "2"
            // to numbers, and the TreeMap then iterates them in numeric order (2, then 10). A key
            // that is not an integer ends the parse, and the method returns null after logging.
            dataObject = getGson().fromJson(jsonMsg, new TypeToken<TreeMap<Integer, HwRecResult>>() { 
            }.getType());
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "JsonSyntaxException in parseData");
        } catch (NumberFormatException e) {
            Logger.error(TAG, "NumberFormatException in parseData");
        } 
        return dataObject;
    }

    /**
     * parseHwRuleMatchedActionMap
     *
     * @param jsonMsg jsonMsg
     * @return HashMap
     */
    public static HashMap<String, HwTransMatchedAction> parseHwRuleMatchedActionMap(
        String jsonMsg) {
        HashMap<String, HwTransMatchedAction> dataObject = null;
        try {
            // The anonymous TypeToken subclass keeps the generic arguments at runtime, so each
            // value is built as an HwTransMatchedAction and not as a generic map.
            dataObject = getGson()
                .fromJson(jsonMsg, new TypeToken<HashMap<String, HwTransMatchedAction>>() {  
                }.getType());
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "JsonSyntaxException in parseHwRuleMatchedActionMap");
        } catch (NumberFormatException e) {
            Logger.error(TAG, "NumberFormatException in parseHwRuleMatchedActionMap");
        }
        return dataObject;
    }

    /**
     * parsePathMapData
     *
     * @param jsonMsg jsonMsg
     * @return HashMap
     */
    public static HashMap<String, String> parsePathMapData(String jsonMsg) {  
        HashMap<String, String> dataObject = null;
        try {
            // Every value must be a JSON string or a primitive Gson can coerce; otherwise the
            // whole map is discarded and null is returned.
            dataObject = getGson().fromJson(jsonMsg, new TypeToken<HashMap<String, String>>() {  
            }.getType());
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "JsonSyntaxException in parsePathMapData");
        } catch (NumberFormatException e) {
            Logger.error(TAG, "NumberFormatException in parsePathMapData");
        } 
        return dataObject;
    }

    /**
     * parseStrBoolData
     *
     * @param jsonMsg jsonMsg
     * @return HashMap
     */
    public static HashMap<String, Boolean> parseStrBoolData(String jsonMsg) {  
        HashMap<String, Boolean> dataObject = null;
        try {
            // Values decode to Boolean objects, so a JSON null value is stored as a null entry,
            // and callers unboxing it need a null check.
            dataObject = getGson().fromJson(jsonMsg, new TypeToken<HashMap<String, Boolean>>() {  
            }.getType());
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "JsonSyntaxException in parseStrBoolData");
        } catch (NumberFormatException e) {
            Logger.error(TAG, "NumberFormatException in parseStrBoolData");
        } 
        return dataObject;
    } 
    
}
