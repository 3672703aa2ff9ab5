/*
 * Holds one intent recognised by NLU: its identity, confidence, provider and task type, the skill
 * and domain it belongs to, the recognised slots, and several duplex and continuation flags. The
 * getters and setters store and return each reference as given, with no copying or checks. The
 * three nested classes are non-static inner classes, so each instance is tied to an enclosing
 * NluIntention and must be created through an outer instance. OriIotNluResult reuses SkillInfo and
 * DomainInfo and also holds a whole NluIntention.
 */
package com.huawei.decision.intention.data;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * nlu识别的意图处理
 */
public class NluIntention {

    /*
     * confidence 置信度
     * taskType 任务类型，SKILL，BOT
     * provider 意图提供者，BOT，HW，OTHER，IOT，VISUAL_NLU
     * intentId 意图ID
     * intentName 意图的名称
     * skillInfo 技能信息
     * domainInfo 域信息
     * timestamp 时间戳
     * dstProcessed 是否进入DST
     * slots 识别的槽位
     * groupId 组ID
     * fullDuplexBlacklist 全双工黑名单
     * fullDuplexIgnore 全双工忽略
     * allowCarryOn 是否允许延续
     */
    private String confidence;
    private String taskType;
    private String provider;
    private String intentId;
    private String intentName;
    private SkillInfo skillInfo;
    private DomainInfo domainInfo;
    /**
     * This is a boxed Long, so it stays null until set, unlike the boolean flags below, which
     * default to false.
     */
    private Long timestamp;
    private boolean dstProcessed;
    /**
     * A list of maps, each map going from a string key to the slots under that key. A lookup walks
     * the list, then the map, then the slot list, and nothing here stops any level from being null
     * or empty.
     */
    private List<Map<String, List<Slot>>> slots;
    /**
     * This is boxed, so null means not set, whereas groupId in GroupIntentDecisionResponse is a
     * primitive int that defaults to 0.
     */
    private Integer groupId;
    private boolean fullDuplexBlacklist;
    private boolean fullDuplexIgnore;
    private boolean allowCarryOn;


    public String getConfidence() {
        return confidence;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getIntentId() {
        return intentId;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    public String getIntentName() {
        return intentName;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public SkillInfo getSkillInfo() {
        return skillInfo;
    }

    public void setSkillInfo(SkillInfo skillInfo) {
        this.skillInfo = skillInfo;
    }

    public DomainInfo getDomainInfo() {
        return domainInfo;
    }

    public void setDomainInfo(DomainInfo domainInfo) {
        this.domainInfo = domainInfo;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isDstProcessed() {
        return dstProcessed;
    }

    public void setDstProcessed(boolean dstProcessed) {
        this.dstProcessed = dstProcessed;
    }

    public List<Map<String, List<Slot>>> getSlots() {
        return slots;
    }

    /**
     * Stores the caller's own list, so later changes to that list show through getSlots.
     */
    public void setSlots(List<Map<String, List<Slot>>> slots) {
        this.slots = slots;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public boolean isFullDuplexBlacklist() {
        return fullDuplexBlacklist;
    }

    public void setFullDuplexBlacklist(boolean fullDuplexBlacklist) {
        this.fullDuplexBlacklist = fullDuplexBlacklist;
    }

    public boolean isFullDuplexIgnore() {
        return fullDuplexIgnore;
    }

    public void setFullDuplexIgnore(boolean fullDuplexIgnore) {
        this.fullDuplexIgnore = fullDuplexIgnore;
    }

    public boolean isAllowCarryOn() {
        return allowCarryOn;
    }

    public void setAllowCarryOn(boolean allowCarryOn) {
        this.allowCarryOn = allowCarryOn;
    }

    /**
     * OriIotNluResult.skillInfo shares this type, and because the class is package-private only
     * this package can name it.
     */
    class SkillInfo {
        private String skillId;
        private String skillName;
        /**
         * This confidence is a separate string from the intent-level confidence of the enclosing
         * object.
         */
        private String confidence;

        public String getSkillId() {
            return skillId;
        }

        public void setSkillId(String skillId) {
            this.skillId = skillId;
        }

        public String getSkillName() {
            return skillName;
        }

        public void setSkillName(String skillName) {
            this.skillName = skillName;
        }

        public String getConfidence() {
            return confidence;
        }

        public void setConfidence(String confidence) {
            this.confidence = confidence;
        }
    }

    /**
     * OriIotNluResult.domainInfo also uses this type, so changing it changes both classes.
     */
    class DomainInfo {
        private String domainId;
        private String domainName;

        public String getDomainId() {
            return domainId;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }

        public String getDomainName() {
            return domainName;
        }

        public void setDomainName(String domainName) {
            this.domainName = domainName;
        }
    }

    /**
     * 输入槽的信息
     */
    class Slot {

        private String type;

        private String origValue;

        /**
         * Holds the structured form of the slot as a Gson JsonObject, kept beside the origValue
         * string.
         */
        private JsonObject value;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOrigValue() {
            return origValue;
        }

        public void setOrigValue(String origValue) {
            this.origValue = origValue;
        }

        public JsonObject getValue() {
            return value;
        }

        public void setValue(JsonObject value) {
            this.value = value;
        }
    }
}
