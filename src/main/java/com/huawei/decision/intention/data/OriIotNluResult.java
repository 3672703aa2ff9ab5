/*
 * Holds a raw IoT NLU result: the intent's name, id, provider, confidence, task type and DST flag,
 * the skill and domain it resolves to, the processed text, and two Gson JsonObject fields for
 * slots and rejection. It nests a full NluIntention alongside its own copies of several of the
 * same attributes. The class does not keep the two in step, so a writer must set both wherever a
 * reader expects them. Every accessor only stores or returns the reference.
 */
package com.huawei.decision.intention.data;

import com.google.gson.JsonObject;

/**
 * 原始的Iot结果
 */
public class OriIotNluResult {

    /*
     * provider { BOT, HW, ... }/string/来源(例如BOT、HW等)
     * confidence 置信度/string
     * intent {MUSIC, SMART_HOME_CONTROL, ...}/string/意图的名称
     * intentId {10011014, 10091004, ...}/string/意图的类型
     * domainInfo {id,name}/对象
     * taskType {skill, bot}/ 任务类型
     * dstProcessed {true, false}/bool: 是否进入DST
     */
    private boolean dstProcessed;
    private String provider;
    private String confidence;
    private String intent;
    /**
     * Uses NluIntention's inner DomainInfo type, so a new value needs an enclosing NluIntention
     * instance, created as outerIntention.new DomainInfo() from within this package.
     */
    private NluIntention.DomainInfo domainInfo;
    private String intentId;
    private String nluProcessedText;
    private String taskType;
    /**
     * This is a separate field from provider, and nothing here derives one from the other.
     */
    private String analyzeProvider;
    private boolean isNewIntent;
    private NluIntention.SkillInfo skillInfo;
    private NluIntention nluIntention;
    /**
     * Slots here are a single JsonObject, unlike the list of maps of Slot objects in NluIntention,
     * so moving slot data between the two needs a conversion.
     */
    private JsonObject extractSlotMap;
    private JsonObject rejection;

    public String getAnalyzeProvider() {
        return analyzeProvider;
    }

    public String getConfidence() {
        return confidence;
    }

    public NluIntention.DomainInfo getDomainInfo() {
        return domainInfo;
    }

    public JsonObject getExtractSlotMap() {
        return extractSlotMap;
    }

    public String getIntent() {
        return intent;
    }

    public String getIntentId() {
        return intentId;
    }

    public NluIntention getNluIntention() {
        return nluIntention;
    }

    public String getNluProcessedText() {
        return nluProcessedText;
    }

    public String getProvider() {
        return provider;
    }

    public JsonObject getRejection() {
        return rejection;
    }

    public NluIntention.SkillInfo getSkillInfo() {
        return skillInfo;
    }

    public String getTaskType() {
        return taskType;
    }

    public boolean isDstProcessed() {
        return dstProcessed;
    }

    public boolean isNewIntent() {
        return isNewIntent;
    }

    public void setAnalyzeProvider(String analyzeProvider) {
        this.analyzeProvider = analyzeProvider;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    public void setDomainInfo(NluIntention.DomainInfo domainInfo) {
        this.domainInfo = domainInfo;
    }

    public void setDstProcessed(boolean dstProcessed) {
        this.dstProcessed = dstProcessed;
    }

    public void setExtractSlotMap(JsonObject extractSlotMap) {
        this.extractSlotMap = extractSlotMap;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    /**
     * Bean-style tools see this pair of accessors as the property newIntent.
     */
    public void setNewIntent(boolean newIntent) {
        isNewIntent = newIntent;
    }

    public void setNluIntention(NluIntention nluIntention) {
        this.nluIntention = nluIntention;
    }

    public void setNluProcessedText(String nluProcessedText) {
        this.nluProcessedText = nluProcessedText;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRejection(JsonObject rejection) {
        this.rejection = rejection;
    }

    public void setSkillInfo(NluIntention.SkillInfo skillInfo) {
        this.skillInfo = skillInfo;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }
}
