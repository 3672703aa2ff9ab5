/*
 * Stores and reads named long values grouped under a key, each key holding one JSON object whose
 * properties map names to numbers. query parses the stored string and returns the named property
 * as a long, or 0 when no object or property is found. insertOrUpdate reads the same object, sets
 * one property and saves the whole object back. Both methods are static synchronized, so two calls
 * through this class never interleave their read and write.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.ComponentAware;

/**
 * persistence key val utils
 *
 */
@DecisionflowImportable
public class PersistenceKeyValUtils {
    private static final String TAG = "PersistenceKeyValUtils";

    /**
     * 数据库没有查到结果时默认值
     */
    private static final long NOT_FIND_VALUE_IN_TABLE = 0;

    /**
     * Obtained once when the class loads and shared by both methods.
     */
    private static final DecisionflowKeyValue KEY_VALUE_OPERATOR =
            ComponentAware.getComponent(DecisionflowKeyValue.class);

    private PersistenceKeyValUtils() {
    }

    /**
     * 查询keyValue值
     *
     * @param key       数据库中key值
     * @param timestamp json中的字段名
     * @return 对应字段的值
     */
    @DecisionflowImportable
    public static synchronized long query(String key, String timestamp) {
        // An empty key or field name is rejected with a DecisionflowException rather than answered
        // with the default.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(timestamp)) {
            Logger.warn(TAG, "the eventName | businessName is null");
            throw new DecisionflowException("the input eventName | businessName is error!");
        }
        // 0 doubles as the not-found value, so a stored 0 and a missing entry look the same; a
        // property that isn't numeric throws from getAsLong instead.
        return JsonUtils.getJsonObject(KEY_VALUE_OPERATOR.getValue(key))
                .map(jsonObject -> jsonObject.get(timestamp))
                .map(JsonElement::getAsLong)
                .orElse(NOT_FIND_VALUE_IN_TABLE);
    }

    /**
     * 更新或添加keyValue值
     *
     * @param key       数据库中key值
     * @param timestamp json中的字段名
     * @param value     字段对应的值
     */
    @DecisionflowImportable
    public static synchronized void insertOrUpdate(String key, String timestamp, long value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(timestamp)) {
            Logger.warn(TAG, "the eventName | businessName is null");
            throw new DecisionflowException("the input eventName | businessName is error!");
        }

        // Starting from the existing object keeps the key's other properties: stored {"a":5} plus
        // insertOrUpdate(key, "b", 7) saves {"a":5,"b":7}; when no object is obtained, a fresh one
        // holding only the new property is saved.
        JsonObject existingValueOp =
                JsonUtils.getJsonObject(KEY_VALUE_OPERATOR.getValue(key)).orElse(new JsonObject());
        existingValueOp.addProperty(timestamp, value);
        KEY_VALUE_OPERATOR.save(key, existingValueOp.toString());
    }
}
