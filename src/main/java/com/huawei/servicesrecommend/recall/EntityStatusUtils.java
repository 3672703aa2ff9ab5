/*
 * Static helpers for content entities. queryEntities fetches entity JSON for an intent, a package
 * and a list of ids through CaLoader. isEntityStatusValid decides whether an entity's progress
 * counts as unfinished. It reads an intentEntityInfo object holding the total count and an
 * intentActionInfo object holding the current position and percentage.
 */
package com.huawei.servicesrecommend.recall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.huawei.atom.loader.CaLoader;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class EntityStatusUtils {
    private static final String LOG_TAG = "EntityStatusUtils";

    private static final String PLAY_VIDEO_INTENT = "PlayVideo";

    private static final int QUERY_TYPE_ID = 100000532;

    private static final int DEFAULT_PERCENT = 99;

    private EntityStatusUtils() {
    }

    public static String getEntityId(JsonObject obj) {
        return Optional.of(obj.get("entityId").getAsString()).orElse("");
    }

    /**
     * 判断实体的观看进度是否有效
     *
     * @param intentStr 完成进度阈值
     * @param intent 模型意图
     * @param obj 实体信息
     * @return boolean
     */
    public static boolean isEntityStatusValid(String intentStr, String intent,
        JsonObject obj) {
        if (obj == null || intent == null) {
            return false;
        }
        JsonObject entity;
        JsonObject action;
        // If intentEntityInfo or intentActionInfo is present but is not an object, getAsJsonObject
        // throws; that is caught and reported as invalid. A missing one becomes an empty object,
        // so every lookup in it falls back to -1.
        try {
            entity = Optional.ofNullable(obj.get("intentEntityInfo"))
                .map(JsonElement::getAsJsonObject)
                .orElse(new JsonObject());
            action = Optional.ofNullable(obj.get("intentActionInfo"))
                .map(JsonElement::getAsJsonObject)
                .orElse(new JsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            return false;
        }
        int count;
        // PlayVideo compares against videoEpisode and every other intent against updateCount. If
        // that field is missing the total is -1, which no position can satisfy.
        if (PLAY_VIDEO_INTENT.equals(intent)) {
            count = Optional.ofNullable(entity.get("videoEpisode"))
                .map(JsonElement::getAsInt)
                .orElse(-1);
        } else {
            count = Optional.ofNullable(entity.get("updateCount"))
                .map(JsonElement::getAsInt)
                .orElse(-1);
        }
        int number = Optional.ofNullable(action.get("currentSerialNumber"))
            .map(JsonElement::getAsInt)
            .orElse(-1);
        int percent = Optional.ofNullable(action.get("currentPercentage"))
            .map(JsonElement::getAsInt)
            .orElse(-1);

        // Valid when the position is between 1 and the total and the percentage is between 0 and
        // 100. In addition, the entity must either not be on its last item or be below the
        // threshold parsed from intentStr, which defaults to 99. Example with total 10 and
        // threshold "90": position 10 at 95 is invalid, while position 10 at 80 or position 9 at
        // 95 is valid.
        return number > 0 && number <= count && percent <= 100 && percent >= 0 && (
            number != count
                || percent < CommonUtil.getInteger(intentStr, DEFAULT_PERCENT));
    }

    /**
     * 查询系统CA实体
     *
     * @param intent 模型意图
     * @param packageName 包名
     * @param entityIds 实体ID
     * @return List<JsonElement> entities
     */
    public static List<JsonElement> queryEntities(String intent, String packageName,
        String[] entityIds) {
        // A missing intent, package or id array returns an empty mutable list without running the
        // query.
        if (packageName == null || intent == null || entityIds == null
            || entityIds.length == 0) {
            Logger.warn(LOG_TAG, "Do not query content data: parameter is empty");
            return new ArrayList<>();
        }
        Logger.info(LOG_TAG, "Start to query content data, entityIds size: %d",
            Arrays.asList(entityIds).size());
        Map<String, Object> params = new HashMap<>();
        params.put("intentName", intent);
        params.put("packageName", packageName);
        params.put("intentDataType", "entity");
        params.put("entityIds", entityIds);
        params.put("fullField", 1);
        // An empty parse result falls back to an empty object, and a missing entities array to an
        // empty array. Both cases end in an empty list.
        JsonObject dataJson = JsonUtils.getJsonObject(
            CaLoader.getSnapshotResult(QUERY_TYPE_ID, params, 500L)).orElse(new JsonObject());
        JsonArray entitiesJson =
            Optional.ofNullable(dataJson.getAsJsonArray("entities")).orElse(new JsonArray());
        return JsonUtils.fromJsonArray(entitiesJson, JsonElement.class);
    }
}
