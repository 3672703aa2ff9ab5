package com.huawei.common.util;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Optional;

/**
 * Tool generic Json util
 */
public final class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    private static final JsonParser PARSER = new JsonParser();

    private JsonUtil() {
    }

    /**
     * The bean to be converted to json
     *
     * @param data Source Bean object which to be convered
     * @param <T> Type of bean
     * @return json string
     */
    public static <T> String beanToJson(@NonNull T data) {
        return new Gson().toJson(data);
    }

    /**
     * Json to Bean for a class
     *
     * @param value Json which to be converted to bean
     * @param c class of the bean
     * @param <T> Type of the Bean
     * @return bean
     */
    public static <T> Optional<T> jsonToBean(String value, @NonNull Class<T> c) {
        Optional<T> reVal = Optional.empty();
        try {
            reVal = Optional.ofNullable(new Gson().fromJson(value, c));
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "JsonSyntaxException in jsonToBean for class");
        }
        return reVal;
    }

    /**
     * Convert bean to json
     *
     * @param bean which to be converted to json
     * @return json string
     */
    public static String bean2Json(@NonNull Object bean) {
        return new Gson().toJson(bean);
    }

    /**
     * Json to Bean
     *
     * @param dataJson json string
     * @return bean which to be converted to json
     */
    public static <T> T json2Bean(@NonNull String dataJson) {
        return json2Bean(dataJson, Object.class);
    }

    /**
     * Json to Bean
     *
     * @param dataJson json string
     * @param typeOfT type of needed
     * @param <T> Type of the bean which to be converted to json
     * @return beans
     */
    public static <T> T json2Bean(@NonNull String dataJson, @NonNull Type typeOfT) {
        try {
            return new Gson().fromJson(dataJson, typeOfT);
        } catch (JsonSyntaxException exception) {
            Logger.error(TAG, "json2Bean failed");
            return null;
        }
    }

    /**
     * Convert jsom string to JsonObject
     *
     * @param data json string which is to be parsed
     * @return Object of JsonObject
     */
    public static JsonObject parseJson(@NonNull String data) {
        JsonObject object = null;

        try {
            // getAsJsonObject throws IllegalStateException when the top level is an array or a
            // primitive. That case and malformed input both return null.
            object = PARSER.parse(data).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException exp) {
            Logger.error(TAG, "parseJson JsonSyntaxException");
        }

        return object;
    }
}
