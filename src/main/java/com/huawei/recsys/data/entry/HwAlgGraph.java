/*
 * Describes one algorithm graph as a Gson-mapped bean. Each field is bound to a capitalised JSON
 * key by @SerializedName, so the JSON key, not the Java name, must match the incoming
 * configuration. When a key is absent, Gson leaves the field at its Java default: 0 for the int
 * fields and null for the strings and the map. The int fields carry no range checks here, so any
 * integer in the JSON is accepted as it stands.
 */
package com.huawei.recsys.data.entry;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * <单个算法图的实体>
 *
 */
public class HwAlgGraph {
    @SerializedName("AlgFun")
    private String algFun;
    @SerializedName("AlgGraphId")
    private int algGraphId;
    @SerializedName("AlgOutputSpec")
    private String algOutputSpec;
    /**
     * Gson expects a JSON object whose values are strings here, and the parsed map is kept as it
     * is.
     */
    @SerializedName("AlgParamMap")
    private Map<String, String> algParamMap;
    @SerializedName("AlgReuseType")
    private int algReuseType;
    @SerializedName("DependAlgId")
    private int dependAlgId;
    @SerializedName("Encoder")
    private String encoder;
    @SerializedName("MaxOutputNum")
    private int maxOutputNum;
    @SerializedName("Mode")
    private String mode;
    @SerializedName("ModelURI")
    private String modelURI;
    @SerializedName("SaveModel")
    private int saveModel;
    @SerializedName("UseSepLabel")
    private int useSepLabel;
    @SerializedName("WarmStart")
    private int warmStart;

    public String getAlgFun() {
        return algFun;
    }

    public int getAlgGraphId() {
        return algGraphId;
    }

    public String getAlgOutputSpec() {
        return algOutputSpec;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this graph's parameters.
     */
    public Map<String, String> getAlgParamMap() {
        return algParamMap;
    }

    public int getAlgReuseType() {
        return algReuseType;
    }

    public int getDependAlgId() {
        return dependAlgId;
    }

    public String getEncoder() {
        return encoder;
    }

    public int getMaxOutputNum() {
        return maxOutputNum;
    }

    public String getMode() {
        return mode;
    }

    public String getModelURI() {
        return modelURI;
    }

    public int getSaveModel() {
        return saveModel;
    }

    public int getUseSepLabel() {
        return useSepLabel;
    }

    public int getWarmStart() {
        return warmStart;
    }

    public void setAlgFun(String algFun) {
        this.algFun = algFun;
    }

    public void setAlgGraphId(int algGraphId) {
        this.algGraphId = algGraphId;
    }

    public void setAlgOutputSpec(String algOutputSpec) {
        this.algOutputSpec = algOutputSpec;
    }

    /**
     * Keeps the caller's map reference rather than a copy, so later changes by the caller show
     * through this object.
     */
    public void setAlgParamMap(Map<String, String> algParamMap) {
        this.algParamMap = algParamMap;
    }

    public void setAlgReuseType(int algReuseType) {
        this.algReuseType = algReuseType;
    }

    public void setDependAlgId(int dependAlgId) {
        this.dependAlgId = dependAlgId;
    }

    public void setEncoder(String encoder) {
        this.encoder = encoder;
    }

    public void setMaxOutputNum(int maxOutputNum) {
        this.maxOutputNum = maxOutputNum;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setModelURI(String modelURI) {
        this.modelURI = modelURI;
    }

    public void setSaveModel(int saveModel) {
        this.saveModel = saveModel;
    }

    public void setUseSepLabel(int useSepLabel) {
        this.useSepLabel = useSepLabel;
    }

    public void setWarmStart(int warmStart) {
        this.warmStart = warmStart;
    }
}
