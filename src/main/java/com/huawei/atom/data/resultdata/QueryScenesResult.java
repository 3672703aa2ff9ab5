/*
 * Plain carrier for one scene returned by a query: id, name, type and a register type, all
 * strings. It can be built through the nested builder or filled through setters. It does no
 * validation of its own, so any field may be null.
 */
package com.huawei.atom.data.resultdata;

public class QueryScenesResult {
    private String sceneId;

    private String sceneName;

    private String sceneType;

    private String registerType;

    QueryScenesResult(String sceneId, String sceneName, String sceneType, String registerType) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        this.sceneType = sceneType;
        this.registerType = registerType;
    }

    public static QueryScenesResultBuilder builder() {
        return new QueryScenesResultBuilder();
    }

    public String getRegisterType() {
        return this.registerType;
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

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * Builder for the four strings. Every setter returns the same builder for chaining, and build
     * calls the package-private constructor with whatever was set, nulls included.
     */
    public static class QueryScenesResultBuilder {
        private String sceneId;

        private String sceneName;

        private String sceneType;

        private String registerType;

        QueryScenesResultBuilder() {
        }

        public QueryScenesResult build() {
            return new QueryScenesResult(this.sceneId, this.sceneName, this.sceneType, this.registerType);
        }

        public QueryScenesResult.QueryScenesResultBuilder registerType(String registerType) {
            this.registerType = registerType;
            return this;
        }

        public QueryScenesResult.QueryScenesResultBuilder sceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public QueryScenesResult.QueryScenesResultBuilder sceneName(String sceneName) {
            this.sceneName = sceneName;
            return this;
        }

        public QueryScenesResult.QueryScenesResultBuilder sceneType(String sceneType) {
            this.sceneType = sceneType;
            return this;
        }

        /**
         * Prints the builder's pending state, not that of a built result.
         */
        public String toString() {
            return "QueryScenesResult.QueryScenesResultBuilder(sceneId=" + this.sceneId + ", sceneName=" +
                    this.sceneName + ", sceneType=" + this.sceneType + ", registerType=" + this.registerType + ")";
        }
    }
}
