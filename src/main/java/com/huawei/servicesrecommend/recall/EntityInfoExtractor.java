/*
 * Picks the first entity in a fixed list whose progress passes
 * EntityStatusUtils.isEntityStatusValid for the given threshold and intent. The result comes back
 * as an Optional.
 */
package com.huawei.servicesrecommend.recall;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Optional;

/**
 * EntityInfoExtractor
 */
public class EntityInfoExtractor {
    /**
     * Held as given, so findEntity can be called repeatedly with different arguments.
     */
    private final List<JsonElement> entities;

    public EntityInfoExtractor(List<JsonElement> entities) {
        this.entities = entities;
    }

    private static boolean matchesEntity(
        String intentStr, String intent, JsonObject entityObject) {
        return EntityStatusUtils.isEntityStatusValid(intentStr, intent, entityObject);
    }

    /**
     * 获取实体信息
     *
     * @param intentStr 完成进度阈值
     * @param intent 模型意图
     * @return 返回实体信息
     */
    public Optional<JsonObject> findEntity(String intentStr, String intent) {
        // Elements are cast with getAsJsonObject before filtering, so a non-object element throws
        // instead of being skipped. An empty list gives Optional.empty().
        return entities.stream()
            .map(JsonElement::getAsJsonObject)
            .filter(object -> matchesEntity(intentStr, intent, object))
            .findFirst();
    }
}
