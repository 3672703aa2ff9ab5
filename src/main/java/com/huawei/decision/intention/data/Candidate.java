/*
 * Holds one intent candidate as a mutable bean. Jakarta Bean Validation annotations constrain the
 * incoming fields: ids, names, task type and confidence. Decision-time fields such as priorities,
 * domain-change flags and slot arrays start from plain defaults. The nested DomainInfo holds the
 * domain ids and is validated by cascade. The nested ConnectIntent pairs a group id with an intent
 * name. getDomainId and getSubDomainId return "" when DomainInfo is absent, so callers can compare
 * them without a null check.
 */
package com.huawei.decision.intention.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.Locale;

/**
 * 意图候选对象
 *
 */
public class Candidate {
    /**
     * domain info
     */
    public static class DomainInfo {
        @NotBlank(message = "domainId can not be blank.")
        @Size(max = 256, message = "domainId length can not exceed 256.")
        private String domainId;

        @NotBlank(message = "subDomainId can not be blank.")
        @Size(max = 256, message = "subDomainId length can not exceed 256.")
        private String subDomainId;

        /**
         * Carries no validation, so it may be null or blank.
         */
        private String domainName;

        public String getDomainId() {
            return domainId;
        }

        public String getDomainName() {
            return domainName;
        }

        public String getSubDomainId() {
            return subDomainId;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }

        public void setDomainName(String domainName) {
            this.domainName = domainName;
        }

        public void setSubDomainId(String subDomainId) {
            this.subDomainId = subDomainId;
        }
    }

    /**
     * connect intent
     */
    public static class ConnectIntent {
        private int groupId;

        private String intentName;

        public int getGroupId() {
            return groupId;
        }

        public String getIntentName() {
            return intentName;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setIntentName(String intentName) {
            this.intentName = intentName;
        }
    }

    @Valid
    private DomainInfo domainInfo;

    /**
     * Must be a non-blank string of ASCII digits, up to 64 characters: "1024" passes, while "12a"
     * or "" fails.
     */
    @NotBlank(message = "intentId can not be blank.")
    @Pattern(message = "intentId String types must number.", regexp = "^\\d+$")
    @Size(max = 64, message = "intentId length can not exceed 64.")
    private String intentId;

    @NotBlank(message = "intentName can not be blank.")
    @Size(max = 256, message = "intentName length can not exceed 256.")
    private String intentName;

    @NotBlank(message = "taskModelId can not be blank.")
    @Size(max = 256, message = "taskModelId length can not exceed 256.")
    private String taskModelId;

    /**
     * Only the exact uppercase values MULTITURN, CARRYON, FOLLOWUP or NEW pass; "new" fails.
     */
    @NotBlank(message = "taskType can not be blank.")
    @Pattern(message = "taskType only the following four types are supported::MULTITURN,CARRYON,FOLLOWUP,NEW ",
        regexp = "^(MULTITURN|CARRYON|FOLLOWUP|NEW)$")
    private String taskType;

    @NotNull(message = "isDelegating can not be blank.")
    private boolean isDelegating;

    /**
     * Validation accepts only 0 to 1. The default of -1 therefore fails until setConfidence stores
     * a value in range.
     */
    @Max(message = "confidence must be double value that is not greater than 1.", value = 1)
    @Min(message = "confidence must be double value that is not less than 0.", value = 0)
    private double confidence = -1;

    private String intentTextType;

    @Max(Integer.MAX_VALUE)
    private int groupId;

    /**
     * A new candidate starts with group priority 100 and intent priority 10000 until the setters
     * change them.
     */
    private float groupPriority = 100;

    private float intentPriority = 10000;

    private JsonObject skillInfo;

    private String fullSceneIntentPriority;

    private String decisionPriority;

    private String provider;

    /**
     * These three domain-change flags default to false and are exposed through isIsChangedDomain,
     * isAllowChangeDomain and isIsForceChangeDomain.
     */
    private boolean isChangedDomain;

    private boolean isAllowChangeDomain;

    private boolean isForceChangeDomain;

    private ConnectIntent connectIntent;

    private int confidenceLevel;

    /**
     * The three slot arrays stay null until set; nothing here creates empty arrays.
     */
    private JsonArray currentSlotValues;

    private JsonArray filledSlotValues;

    private JsonArray unfilledSlotKeys;

    /**
     * getter
     *
     * @return double
     */
    public double getConfidence() {
        // Returns -1 for a candidate whose confidence was never set.
        return confidence;
    }

    public int getConfidenceLevel() {
        return confidenceLevel;
    }

    public ConnectIntent getConnectIntent() {
        return connectIntent;
    }

    public JsonArray getCurrentSlotValues() {
        return currentSlotValues;
    }

    public String getDecisionPriority() {
        return decisionPriority;
    }

    public String getDomainId() {
        // Returns "" rather than null when domainInfo is absent. A DomainInfo whose own domainId
        // is null still yields null.
        return domainInfo == null ? "" : domainInfo.domainId;
    }

    public DomainInfo getDomainInfo() {
        return domainInfo;
    }

    public JsonArray getFilledSlotValues() {
        return filledSlotValues;
    }

    public String getFullSceneIntentPriority() {
        return fullSceneIntentPriority;
    }

    public int getGroupId() {
        return groupId;
    }

    public float getGroupPriority() {
        return groupPriority;
    }

    public String getIntentId() {
        return intentId;
    }

    public String getIntentName() {
        return intentName;
    }

    public float getIntentPriority() {
        return intentPriority;
    }

    public String getIntentTextType() {
        return intentTextType;
    }

    public String getProvider() {
        return provider;
    }

    /**
     * getter
     *
     * @return jsonObject
     */
    public JsonObject getSkillInfo() {
        return skillInfo;
    }

    /**
     * Like getDomainId, this returns "" without DomainInfo. The builtin-car filter relies on it
     * when comparing against the smart-home sub-domain.
     */
    public String getSubDomainId() {
        return domainInfo == null ? "" : domainInfo.subDomainId;
    }

    public String getTaskModelId() {
        return taskModelId;
    }

    public String getTaskType() {
        return taskType;
    }

    public JsonArray getUnfilledSlotKeys() {
        return unfilledSlotKeys;
    }

    /**
     * getter
     *
     * @return boolean
     */
    public boolean isAllowChangeDomain() {
        return isAllowChangeDomain;
    }

    public boolean isIsChangedDomain() {
        return isChangedDomain;
    }

    public boolean isIsDelegating() {
        return isDelegating;
    }

    public boolean isIsForceChangeDomain() {
        return isForceChangeDomain;
    }

    public void setAllowChangeDomain(boolean allowChangeDomain) {
        isAllowChangeDomain = allowChangeDomain;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public void setConfidenceLevel(int confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public void setConnectIntent(ConnectIntent connectIntent) {
        this.connectIntent = connectIntent;
    }

    public void setCurrentSlotValues(JsonArray currentSlotValues) {
        this.currentSlotValues = currentSlotValues;
    }

    public void setDecisionPriority(String decisionPriority) {
        this.decisionPriority = decisionPriority;
    }

    public void setDomainInfo(DomainInfo domainInfo) {
        this.domainInfo = domainInfo;
    }

    public void setFilledSlotValues(JsonArray filledSlotValues) {
        this.filledSlotValues = filledSlotValues;
    }

    public void setFullSceneIntentPriority(String fullSceneIntentPriority) {
        this.fullSceneIntentPriority = fullSceneIntentPriority;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupPriority(float groupPriority) {
        this.groupPriority = groupPriority;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public void setIntentPriority(float intentPriority) {
        this.intentPriority = intentPriority;
    }

    public void setIntentTextType(String intentTextType) {
        this.intentTextType = intentTextType;
    }

    public void setIsChangedDomain(boolean changedDomain) {
        isChangedDomain = changedDomain;
    }

    public void setIsDelegating(boolean delegating) {
        isDelegating = delegating;
    }

    public void setIsForceChangeDomain(boolean forceChangeDomain) {
        isForceChangeDomain = forceChangeDomain;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSkillInfo(JsonObject skillInfo) {
        this.skillInfo = skillInfo;
    }

    public void setTaskModelId(String taskModelId) {
        this.taskModelId = taskModelId;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setUnfilledSlotKeys(JsonArray jsonArray) {
        this.unfilledSlotKeys = jsonArray;
    }

    @Override
    public String toString() {
        // Prints nine fields, pipe-separated, in the order provider, intentId, intentName,
        // taskModelId, taskType, isDelegating, confidence, skillInfo, intentTextType. Unset fields
        // print as "null", for example (p|12|play|tm|NEW|false|0.8|null|null). Domain info,
        // priorities and slots are left out.
        return String.format(Locale.ENGLISH, "(%s|%s|%s|%s|%s|%s|%s|%s|%s)", this.provider, this.intentId,
                this.intentName, this.taskModelId, this.taskType, this.isDelegating, this.confidence, this.skillInfo,
                this.intentTextType);
    }
}
