/*
 * Record of a scene being entered: id, name, type, an enter time as a long, and a Gson JsonObject
 * of extra data. It has getters but no setters, so its fields are fixed once the builder's build
 * passes them to the package-private constructor. The JsonObject reference is shared with whoever
 * supplied it and can still be modified through getExtra.
 */
package com.huawei.atom.data.resultdata;

import com.google.gson.JsonObject;

public class EnteringScene {
    private String sceneId;

    private String sceneName;

    private String sceneType;

    /**
     * A primitive long, so a builder that never sets it yields 0 rather than null. This class does
     * not fix its unit.
     */
    private long enterTime;

    private JsonObject extra;

    EnteringScene(String sceneId, String sceneName, String sceneType, long enterTime, JsonObject extra) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        this.sceneType = sceneType;
        this.enterTime = enterTime;
        this.extra = extra;
    }

    public static EnteringSceneBuilder builder() {
        return new EnteringSceneBuilder();
    }

    public long getEnterTime() {
        return this.enterTime;
    }

    public JsonObject getExtra() {
        return this.extra;
    }

    public String getSceneId() {
        return this.sceneId;
    }

    public String getSceneName() {
        return this.sceneName;
    }

    public String getSceneType() {
        return this.sceneType;
    }

    /**
     * The setters may be called in any order and repeated, with the last value winning. build does
     * no validation, so unset strings and extra arrive as null.
     */
    public static class EnteringSceneBuilder {
        private String sceneId;

        private String sceneName;

        private String sceneType;

        private long enterTime;

        private JsonObject extra;

        EnteringSceneBuilder() {
        }

        public EnteringScene build() {
            return new EnteringScene(this.sceneId, this.sceneName, this.sceneType, this.enterTime, this.extra);
        }

        public EnteringScene.EnteringSceneBuilder enterTime(long enterTime) {
            this.enterTime = enterTime;
            return this;
        }

        public EnteringScene.EnteringSceneBuilder extra(JsonObject extra) {
            this.extra = extra;
            return this;
        }

        public EnteringScene.EnteringSceneBuilder sceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public EnteringScene.EnteringSceneBuilder sceneName(String sceneName) {
            this.sceneName = sceneName;
            return this;
        }

        public EnteringScene.EnteringSceneBuilder sceneType(String sceneType) {
            this.sceneType = sceneType;
            return this;
        }

        /**
         * Shows pending builder state; enterTime prints as 0 if it was never set.
         */
        public String toString() {
            return "EnteringScene.EnteringSceneBuilder(sceneId=" + this.sceneId + ", sceneName=" + this.sceneName + ", sceneType=" + this.sceneType + ", enterTime=" + this.enterTime + ", extra=" + this.extra + ")";
        }
    }
}
