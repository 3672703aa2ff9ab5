/*
 * Holds one scene-to-intent link with a priority and an intent type, as a bean whose snake_case
 * keys serve both Gson and the ContentValues for a database row. Identity is the pair of sceneId
 * and intentId. equals and hashCode ignore id, the names, priority and intentType, so two links
 * that differ only in priority are equal. Only the sceneId and intentId setters reject null.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import lombok.NonNull;

/**
 * 场景意图配置数据类
 *
 */
public class SceneIntent {
    @SerializedName("id")
    private int id;

    @SerializedName("scene_id")
    @NonNull
    private String sceneId;

    @SerializedName("intent_id")
    @NonNull
    private String intentId;

    @SerializedName("scene_name")
    private String sceneName;

    @SerializedName("intent_name")
    private String intentName;

    /**
     * Any int is accepted; this class enforces no range or ordering.
     */
    @SerializedName("priority")
    private int priority;

    @SerializedName("intent_type")
    private String intentType;

    /**
     * False whenever this instance's sceneId or intentId is null. Otherwise both must equal obj's
     * values.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SceneIntent)) {
            return false;
        }
        return (sceneId != null && sceneId.equals(((SceneIntent) obj).getSceneId()) &&
                intentId != null && intentId.equals(((SceneIntent) obj).getIntentId()));
    }

    /**
     * 获取一个SceneIntent的id
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * 获取一个SceneIntent的intentId
     *
     * @return intentId
     */
    @NonNull
    public String getIntentId() {
        return intentId;
    }

    /**
     * 获取一个SceneIntent的IntentName
     *
     * @return intentName
     */
    public String getIntentName() {
        return intentName;
    }

    /**
     * 获取一个SceneIntent的intentType
     *
     * @return intentType
     */
    public String getIntentType() {
        return intentType;
    }

    /**
     * 获取一个SceneIntent的priority
     *
     * @return priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 获取一个SceneIntent的sceneId
     *
     * @return sceneId
     */
    @NonNull
    public String getSceneId() {
        return sceneId;
    }

    /**
     * 获取一个SceneIntent的SceneName
     *
     * @return sceneName
     */
    public String getSceneName() {
        return sceneName;
    }

    /**
     * Null IDs hash as the text "null". The sum wraps on overflow and ignores order, so sceneId
     * "x" with intentId "y" and the swapped pair both give 120 + 121 = 241.
     */
    @Override
    public int hashCode() {
        return String.valueOf(getSceneId()).hashCode() + String.valueOf(getIntentId()).hashCode();
    }

    /**
     * 设置id
     *
     * @param id 待设置id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 设置intentId
     *
     * @param intentId 待设置的intentId
     */
    public void setIntentId(@NonNull String intentId) {
        // Throws before assignment on null, leaving the earlier intentId unchanged.
        if (intentId == null) {
            throw new NullPointerException("intentId is marked non-null but is null");
        } else {
            this.intentId = intentId;
        }
    }

    /**
     * 设置intentName
     *
     * @param intentName 待设置的intentName
     */
    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    /**
     * 设置intentType
     *
     * @param intentType 待设置的intentType
     */
    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }

    /**
     * 设置priority
     *
     * @param priority 待设置的priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 设置sceneId
     *
     * @param sceneId 待设置的sceneId
     */
    public void setSceneId(@NonNull String sceneId) {
        // Same null rule as setIntentId, so a failed call keeps the previous sceneId.
        if (sceneId == null) {
            throw new NullPointerException("sceneId is marked non-null but is null");
        } else {
            this.sceneId = sceneId;
        }
    }

    /**
     * 设置sceneName
     *
     * @param sceneName 待设置的sceneName
     */
    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * 获取ContentValues用于db操作
     *
     * @return ContentValues对象
     */
    public ContentValues toContentValues() {
        // All seven fields are written, including id and priority while they still hold 0, under
        // keys equal to their @SerializedName names.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("scene_id", sceneId);
        contentValues.put("intent_id", intentId);
        contentValues.put("scene_name", sceneName);
        contentValues.put("intent_name", intentName);
        contentValues.put("priority", priority);
        contentValues.put("intent_type", intentType);
        return contentValues;
    }

    /**
     * Only id and the two IDs appear; the names, priority and intentType are left out.
     */
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "id: %s, sceneId: %s, intentId: %s", id, sceneId, intentId);
    }
}
