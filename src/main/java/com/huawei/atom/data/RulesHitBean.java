/*
 * Pairs a timeDay string with a ruleId string, created through RulesHitBeanBuilder and turned into
 * ContentValues whose keys match the @SerializedName names.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import jakarta.validation.constraints.NotNull;

/**
 * 规则
 *
 **/
public class RulesHitBean {
    @SerializedName("time_day")
    @NotNull
    private String timeDay;

    @SerializedName("rule_id")
    @NotNull
    private String ruleId;

    /**
     * Package-private, so code outside this package creates instances through builder().
     */
    RulesHitBean(String timeDay, String ruleId) {
        this.timeDay = timeDay;
        this.ruleId = ruleId;
    }

    /**
     * Builder
     *
     * @return an instance
     */
    public static RulesHitBeanBuilder builder() {
        return new RulesHitBeanBuilder();
    }

    /**
     * 获取RuleId
     *
     * @return RuleId
     */
    public String getRuleId() {
        return ruleId;
    }

    /**
     * 获取time_day
     *
     * @return time_day
     */
    public String getTimeDay() {
        return timeDay;
    }

    /**
     * 设置ruleId
     *
     * @param ruleId ruleId
     */
    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * 设置time_day
     *
     * @param timeDay time_day
     */
    public void setTimeDay(String timeDay) {
        this.timeDay = timeDay;
    }

    /**
     * get contentValues
     *
     * @return contentValues
     */
    public ContentValues toContentValues() {
        // A null field is stored as a null value under its key rather than being left out.
        ContentValues contentValues = new ContentValues();
        contentValues.put("time_day", timeDay);
        contentValues.put("rule_id", ruleId);
        return contentValues;
    }

    /**
     * 规则构建
     */
    public static class RulesHitBeanBuilder {
        private String timeDay;
        private String ruleId;

        RulesHitBeanBuilder() {
        }

        /**
         * build
         *
         * @return RulesHitBean
         */
        public RulesHitBean build() {
            // Each call makes a new RulesHitBean from the builder's current values. One builder
            // can therefore produce several beans, and later builder changes do not reach beans
            // already built.
            return new RulesHitBean(this.timeDay, this.ruleId);
        }

        public RulesHitBeanBuilder ruleId(String ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        public RulesHitBeanBuilder timeDay(String timeDay) {
            this.timeDay = timeDay;
            return this;
        }

        public String toString() {
            return "RulesHitBean.RulesHitBeanBuilder(timeDay=" + this.timeDay + ", ruleId=" + this.ruleId + ")";
        }
    }
}
