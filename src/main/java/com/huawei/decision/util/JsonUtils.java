/*
 * Wraps Gson for converting objects to JSON and back. Each call builds a fresh Gson that skips
 * transient and static fields. The three jsonToBean overloads share one contract: null or empty
 * input and JsonSyntaxException are logged and turned into an empty Optional.
 */
package com.huawei.decision.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.huawei.common.util.Logger;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Optional;

public class JsonUtils {
    private static final String TAG = "JsonUtils";

    private JsonUtils() {
    }

    /**
     * 将对象转化为json
     *
     * @param obj 被转换对象
     * @param <T> 被转化对象类型
     * @return 合法的json字符串
     */
    public static <T> String beanToJson(T obj) {
        // Uses the same field exclusions as parsing, so transient and static fields never appear
        // in the output.
        return getGson().toJson(obj);
    }

    /**
     * 获取Gson
     *
     * @return Gson对象
     */
    public static Gson getGson() {
        // A new instance per call, so no Gson state is shared between callers; the modifier
        // exclusion is set to transient and static.
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT, Modifier.STATIC).create();
    }

    /**
     * 将json解析为对象
     *
     * @param jsonStr   被解析的json
     * @param typeToken Type
     * @param <T>       泛型
     * @return 解析的对象
     */
    public static <T> Optional<T> jsonToBean(String jsonStr, Type typeToken) {
        Optional<T> resultOption = Optional.empty();
        // JSON rejected by TextUtils.isEmpty, or a null type, returns empty without calling Gson.
        if (TextUtils.isEmpty(jsonStr) || typeToken == null) {
            Logger.w(TAG, "JsonStr or typeToken should not be null");
            return resultOption;
        }
        try {
            // ofNullable also maps a null parse result to empty, so callers see empty both for bad
            // syntax and for JSON that Gson turns into null.
            resultOption = Optional.ofNullable(getGson().fromJson(jsonStr, typeToken));
        } catch (JsonSyntaxException e) {
            // Only syntax errors are caught here, and the JSON text itself is not logged.
            Logger.e(TAG, "JsonSyntaxException in jsonToBean for typeToken");
        }
        return resultOption;
    }

    /**
     * 将json解析为对象
     *
     * @param jsonStr 被解析的json
     * @param clazz   指定class
     * @param <T>     泛型
     * @return 解析的对象
     */
    public static <T> Optional<T> jsonToBean(String jsonStr, Class<T> clazz) {
        Optional<T> resultBean = Optional.empty();
        if (TextUtils.isEmpty(jsonStr) || clazz == null) {
            Logger.w(TAG, "JsonStr or class should not be null");
            return resultBean;
        }
        try {
            // Same contract as the Type overload, with the target given as a Class.
            resultBean = Optional.ofNullable(getGson().fromJson(jsonStr, clazz));
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "JsonSyntaxException in jsonToBean for class");
        }
        return resultBean;
    }

    /**
     * 将json解析为对象
     *
     * @param jsonElement JsonElement
     * @param clazz       指定class
     * @param <T>         泛型
     * @return 解析的对象
     */
    public static <T> Optional<T> jsonToBean(JsonElement jsonElement, Class<T> clazz) {
        Optional<T> resultBean = Optional.empty();
        // A parsed tree has no empty-string case, so only null inputs are rejected before Gson is
        // called.
        if (jsonElement == null || clazz == null) {
            Logger.w(TAG, "JsonElement or class should not be null");
            return resultBean;
        }
        try {
            resultBean = Optional.ofNullable(getGson().fromJson(jsonElement, clazz));
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "JsonSyntaxException in jsonToBean for class");
        }
        return resultBean;
    }
}
