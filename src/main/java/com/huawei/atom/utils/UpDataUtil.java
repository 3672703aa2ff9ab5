/*
 * Reads profile data for decision flows. getHomeOrWorkplaceLocation asks a new UpAbilityPhone for
 * a label's value, parses the reply as a JSON array and turns the first element's "location"
 * object into a map. getValue reads one top-level primitive field from a JSON object string. Both
 * fall back to an empty map or "" instead of passing failures up.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.huawei.atom.loader.up.UpAbilityPhone;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 升腾个人画像headAgent工具类
 */
@DecisionflowImportable
public class UpDataUtil {
    private static final String TAG = "UpDataUtil";

    // 获取字段常量
    public static final String LABEL_HOME = "Home";
    public static final String LABEL_WORKPLACE = "Workplace";

    /**
     * Passed as the timeout of every getLabelValue call; its unit is whatever that call expects.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private UpDataUtil() {
    }

    /**
     * 获取家或者公司的location
     *
     * @param label 家或司标识
     * @return 经纬度
     */
    @DecisionflowImportable
    public static Map<String, Object> getHomeOrWorkplaceLocation(String label) {
        UpAbilityPhone upAbility = new UpAbilityPhone();
        String resp = upAbility.getLabelValue(label, DEFAULT_TIMEOUT);
        try {
            JsonElement jsonElement = JsonUtils.getJsonArray(resp);
            // An empty array returns early, before get(0) is reached.
            if (jsonElement.getAsJsonArray().size() <= 0) {
                return new HashMap<>(0);
            }
            // Only the first array element is used; a missing "location" key gives an empty map,
            // while a non-object element or location throws and lands in the catch.
            return Optional.ofNullable(jsonElement.getAsJsonArray().get(0))
                .map(JsonElement::getAsJsonObject)
                .filter(item -> item.has("location"))
                .map(item -> item.get("location"))
                .map(JsonElement::getAsJsonObject)
                .map(JsonUtils::jsonObjectToMap).orElse(new HashMap<>(0));
        } catch (Exception e) {
            // Any failure, including a null or non-array reply, is logged without detail and
            // turned into an empty map.
            Logger.error(TAG, "invalid location");
            return new HashMap<>(0);
        }
    }

    /**
     * 获取jsonobj字符串指定字段的值
     *
     * @param src  jsonobj字符串
     * @param path 字段名
     * @return 指定字段的值
     */
    @DecisionflowImportable
    public static String getValue(String src, String path) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(path)) {
            return "";
        }
        // Only a top-level key is looked up, and objects, arrays and JSON null become "": for
        // {"a":1} and path "a" the result is "1".
        return JsonUtils.getJsonObject(src).map(jsonElement -> jsonElement.get(path))
            .filter(JsonElement::isJsonPrimitive)
            .map(JsonElement::getAsString).orElse("");
    }
}
