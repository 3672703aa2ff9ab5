/*
 * Gson-mapped subscribe parameters carried inside a POI rule config. The two raw JSON arrays,
 * poiRuleIns and poiRuleOuts, are stored and returned as given, with no parsing or validation
 * here. The class and both fields are marked @DecisionflowImportable.
 */
package com.huawei.decision.bean;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * POI识别服务订阅消息透传字段
 *
 */
@DecisionflowImportable
public class PoiSubscribeParam {

    /**
     * poi识别订阅对应的规则id集合
     */
    @SerializedName("poiRuleIns")
    @DecisionflowImportable
    private JsonArray poiRuleIns;

    /**
     * poi取消订阅对应的规则id集合
     */
    @SerializedName("poiRuleOuts")
    @DecisionflowImportable
    private JsonArray poiRuleOuts;

    /**
     * 获取poi识别规则集合
     *
     * @return JsonArray
     */
    public JsonArray getPoiRuleIns() {
        // Returns the stored JsonArray object itself, so changes a caller makes to it are visible
        // through this instance.
        return poiRuleIns;
    }

    /**
     * 获取poi取消订阅规则集合
     *
     * @return JsonArray
     */
    public JsonArray getPoiRuleOuts() {
        return poiRuleOuts;
    }

    /**
     * 设置poiRuleIns
     *
     * @param poiRuleIns 规则集合
     */
    public void setPoiRuleIns(JsonArray poiRuleIns) {
        // Replaces the array reference; passing null leaves the field null.
        this.poiRuleIns = poiRuleIns;
    }

    /**
     * 设置poiRuleOuts
     *
     * @param poiRuleOuts 规则集合
     */
    public void setPoiRuleOuts(JsonArray poiRuleOuts) {
        this.poiRuleOuts = poiRuleOuts;
    }
}
