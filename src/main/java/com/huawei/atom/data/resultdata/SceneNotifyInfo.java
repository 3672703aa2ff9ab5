/*
 * Carries one scene notification: a scene id, a state, and two Gson objects for extra and trace
 * data, all marked for decision-flow import. It is built through the nested builder or the
 * setters. assignStateIfEmpty then fills in whatever the notification left blank, taking the id
 * from its caller and deriving the state from SceneTimeDaoHelper.isSceneTriggered. Fields that
 * already hold text are not overwritten by that method.
 */
package com.huawei.atom.data.resultdata;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 场景通知内容
 */
@DecisionflowImportable
public class SceneNotifyInfo {
    /**
     * 场景ID
     */
    @DecisionflowImportable
    private String sceneId;

    /**
     * 当前状态
     */
    @DecisionflowImportable
    private String state;

    /**
     * 扩展信息
     */
    @DecisionflowImportable
    private JsonObject extra;

    /**
     * 轨迹信息
     */
    @DecisionflowImportable
    private JsonObject traceInfo;

    SceneNotifyInfo(String sceneId, String state, JsonObject extra, JsonObject traceInfo) {
        this.sceneId = sceneId;
        this.state = state;
        this.extra = extra;
        this.traceInfo = traceInfo;
    }

    public static SceneNotifyInfoBuilder builder() {
        return new SceneNotifyInfoBuilder();
    }

    /**
     * assign stateIfEmpty value
     * @param sceneId sceneId
     */
    public void assignStateIfEmpty(String sceneId) {
        // 如果没有场景ID，则回填场景ID
        if (TextUtils.isEmpty(this.sceneId)) {
            // TextUtils.isEmpty treats null and a zero-length string alike, so either one is
            // replaced by the argument.
            this.sceneId = sceneId;
        }

        // 如果没有场景状态，则根据计时是否触发判断场景状态
        if (TextUtils.isEmpty(this.state)) {
            // The lookup uses the sceneId argument, not this.sceneId. If both are set and differ,
            // the derived state belongs to the argument's scene. For example, isSceneTriggered
            // returning true sets "in" and false sets "out". A state that is already non-empty is
            // kept.
            this.state = SceneTimeDaoHelper.isSceneTriggered(sceneId) ? "in" : "out";
        }
    }

    /**
     * getExtra 获取扩展内容
     *
     * @return extra
     */
    public JsonObject getExtra() {
        return this.extra;
    }

    /**
     * getSceneId 获取场景ID
     *
     * @return sceneId
     */
    public String getSceneId() {
        return this.sceneId;
    }

    /**
     * getState 获取状态
     *
     * @return State
     */
    public String getState() {
        return this.state;
    }

    /**
     * 获取轨迹信息
     * @return 轨迹信息
     */
    public JsonObject getTraceInfo() {
        return this.traceInfo;
    }

    /**
     * 设置扩展信息
     * @param extra 扩展信息
     */
    public void setExtra(JsonObject extra) {
        this.extra = extra;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * 设置轨迹信息
     * @param traceInfo 轨迹信息
     */
    public void setTraceInfo(JsonObject traceInfo) {
        this.traceInfo = traceInfo;
    }

    /**
     * 构造器
     */
    public static class SceneNotifyInfoBuilder {
        /**
         * These fields mirror the outer class, and build passes them to the constructor unchanged.
         * So state may be left null here and filled later by assignStateIfEmpty.
         */
        private String sceneId;

        private String state;

        private JsonObject extra;

        private JsonObject traceInfo;

        SceneNotifyInfoBuilder() {
        }

        public SceneNotifyInfo build() {
            return new SceneNotifyInfo(this.sceneId, this.state, this.extra, this.traceInfo);
        }

        public SceneNotifyInfo.SceneNotifyInfoBuilder extra(JsonObject extra) {
            this.extra = extra;
            return this;
        }

        public SceneNotifyInfo.SceneNotifyInfoBuilder sceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public SceneNotifyInfo.SceneNotifyInfoBuilder state(String state) {
            this.state = state;
            return this;
        }

        /**
         * Prints the pending builder values, with the JsonObjects rendered through their own
         * toString.
         */
        public String toString() {
            return "SceneNotifyInfo.SceneNotifyInfoBuilder(sceneId=" + this.sceneId + ", state=" + this.state +
                ", extra=" + this.extra + ", traceInfo=" + this.traceInfo + ")";
        }

        public SceneNotifyInfo.SceneNotifyInfoBuilder traceInfo(JsonObject traceInfo) {
            this.traceInfo = traceInfo;
            return this;
        }
    }
}
