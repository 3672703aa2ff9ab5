/*
 * Holds one scene time record made of a scene id, an insertion time and an extras string. Gson
 * maps it to and from the JSON keys scene_id, insert_time and extras, and toContentValues writes a
 * row under the same three keys. New instances come from builder(): its setters collect values and
 * build() passes them to the package-private constructor. The public setters can still change a
 * bean after it is built.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import jakarta.validation.constraints.NotNull;

/**
 * 场景时间
 *
 */
public class SceneTimeBean {
    @SerializedName("scene_id")
    @NotNull
    private String sceneId;

    @SerializedName("insert_time")
    @NotNull
    private long insertTime;

    @SerializedName("extras")
    @NotNull
    private String extra;

    public static SceneTimeBeanBuilder builder() {
        return new SceneTimeBeanBuilder();
    }

    public String getExtra() {
        return extra;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("scene_id", sceneId);
        values.put("insert_time", insertTime);
        values.put("extras", extra);
        return values;
    }

    SceneTimeBean(String sceneId, long insertTime, String extra) {
        this.sceneId = sceneId;
        this.insertTime = insertTime;
        this.extra = extra;
    }

    /**
     * SceneTimeBeanBuilder
     *
     */
    public static class SceneTimeBeanBuilder {
        private String sceneId;
        private long insertTime;
        private String extra;

        SceneTimeBeanBuilder() {
        }

        /**
         * Each call makes a new bean from the builder's current values, so one builder can be
         * reused. Fields that were never set arrive as null strings and an insertTime of 0.
         */
        public SceneTimeBean build() {
            return new SceneTimeBean(sceneId, insertTime, extra);
        }

        public SceneTimeBeanBuilder extra(String extra) {
            this.extra = extra;
            return this;
        }

        public SceneTimeBeanBuilder insertTime(long insertTime) {
            this.insertTime = insertTime;
            return this;
        }

        public SceneTimeBeanBuilder sceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        /**
         * Prints the builder's pending values, not a built bean.
         */
        public String toString() {
            return "SceneTimeBean.SceneTimeBeanBuilder(sceneId=" + this.sceneId + ", insertTime=" + this.insertTime + ", extra=" + this.extra + ")";
        }
    }
}
