/*
 * Describes a scene by ID, name and type. Instances are built through SceneBuilder and written to
 * a database row as ContentValues with the same snake_case keys used for Gson. Equality and
 * hashing use sceneId alone, so two scenes with the same ID but different names or types count as
 * one element in sets and maps. The validation annotations state the allowed values, but no code
 * here checks them.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.util.Locale;

/**
 * 场景配置数据类
 *
 */
public class Scene {
    @SerializedName("scene_id")
    @NotNull
    private String sceneId;

    @SerializedName("scene_name")
    @NotNull
    private String sceneName;

    /**
     * The anchored pattern admits exactly "normal" or "default"; "Normal" or "normal " would fail
     * validation. setSceneType and the builder still store such values without complaint.
     */
    @SerializedName("scene_type")
    @NotNull
    @Pattern(regexp = "^(normal|default)$", message = "sceneType type is invalid")
    private String sceneType;

    /**
     * Package-private; outside this package, instances come from builder().build().
     */
    Scene(String sceneId, String sceneName, String sceneType) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        this.sceneType = sceneType;
    }

    /**
     * 创立builder
     *
     * @return builder对象
     */
    public static SceneBuilder builder() {
        return new SceneBuilder();
    }

    /**
     * Returns false when this scene's sceneId is null, even if obj's sceneId is null too.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Scene)) {
            return false;
        }
        return sceneId != null && sceneId.equals(((Scene) obj).getSceneId());
    }

    /**
     * 获取一个Scene的sceneId
     *
     * @return sceneId
     */
    public String getSceneId() {
        return sceneId;
    }

    /**
     * 获取一个Scene的sceneName
     *
     * @return sceneName
     */
    public String getSceneName() {
        return sceneName;
    }

    /**
     * 获取一个Scene的sceneType
     *
     * @return sceneType
     */
    public String getSceneType() {
        return sceneType;
    }

    /**
     * Matches equals by hashing only sceneId. A null ID hashes as the text "null" instead of
     * throwing.
     */
    @Override
    public int hashCode() {
        return String.valueOf(getSceneId()).hashCode();
    }

    /**
     * 设置sceneId
     *
     * @param sceneId 待设置的sceneId
     */
    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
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
     * 设置sceneType
     *
     * @param sceneType 待设置的sceneType
     */
    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * 获取ContentValues用于db操作
     *
     * @return ContentValues对象
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("scene_id", sceneId);
        contentValues.put("scene_name", sceneName);
        contentValues.put("scene_type", sceneType);
        return contentValues;
    }

    /**
     * A null field prints as "null" through the %s format.
     */
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "sceneId: %s, sceneName: %s, sceneType: %s", sceneId,
                sceneName, sceneType);
    }

    /**
     * Scene 构造
     *
     */
    public static class SceneBuilder {
        private String sceneId;
        private String sceneName;
        private String sceneType;

        SceneBuilder() {
        }

        /**
         * 构造Scene对象
         *
         * @return Scene对象
         */
        public Scene build() {
            // Copies the builder's current three values into a new Scene; any left unset stay
            // null.
            return new Scene(this.sceneId, this.sceneName, this.sceneType);
        }

        public SceneBuilder sceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public SceneBuilder sceneName(String sceneName) {
            this.sceneName = sceneName;
            return this;
        }

        public SceneBuilder sceneType(String sceneType) {
            this.sceneType = sceneType;
            return this;
        }

        public String toString() {
            return "Scene.SceneBuilder(sceneId=" + this.sceneId +
                    ", sceneName=" + this.sceneName +
                    ", sceneType=" + this.sceneType + ")";
        }
    }
}
