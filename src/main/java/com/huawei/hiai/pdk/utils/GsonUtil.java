/*
 * Holds two Gson instances built once when the class loads: a default one, and one that serializes
 * and parses only fields marked with @Expose.
 */
package com.huawei.hiai.pdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson工具类：用于进行Gson解析操作
 */
public class GsonUtil {
    private static Gson sGson = new Gson();
    private static Gson sExposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private GsonUtil() {
    }

    public static Gson getExposeGson() {
        return sExposeGson;
    }

    public static Gson getGson() {
        return sGson;
    }
}
