/*
 * Holds a daily report made of two switch states and a timestamp, and Gson writes each field under
 * a key equal to its name. Outside this package, instances come from builder(). Its anonymous
 * subclass first lets the plain builder construct the bean, then overwrites all three fields with
 * the current clock time and two readings from the SwitchManager singleton. Because of that
 * override, values given to the builder's own setters never reach a bean built from builder(). The
 * bean's setters are the way to change a field afterwards.
 */
package com.huawei.agent.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.switchmanage.SwitchManager;

/**
 * 每天上报的隐私合规信息实体类
 */
public class TimeChangeOneDayReportBean {
    /**
     * Boxed Boolean, so the field can hold null, for example after
     * setPersonalizedSwitchState(null). By default Gson leaves a null field out of the JSON
     * instead of writing false.
     */
    @SerializedName("personalizedSwitchState")
    private Boolean personalizedSwitchState;
    @SerializedName("userExperiencePlanState")
    private Boolean userExperiencePlanState;
    @SerializedName("timestamp")
    private Long timestamp;


    /**
     * Package-private, so code outside this package goes through builder(). The arguments are
     * stored as given, with no null checks.
     */
    TimeChangeOneDayReportBean(Boolean personalizedSwitchState, Boolean userExperiencePlanState, Long timestamp) {
        this.personalizedSwitchState = personalizedSwitchState;
        this.userExperiencePlanState = userExperiencePlanState;
        this.timestamp = timestamp;
    }

    /**
     * 构造器
     *
     * @return 当前对应实体的构造器
     */
    public static TimeChangeOneDayReportBeanBuilder builder() {
        return new TimeChangeOneDayReportBeanBuilder() {

            @Override
            public TimeChangeOneDayReportBean build() {
                // super.build() runs the plain builder's build, so the bean is first created from
                // whatever the builder holds, with null for any field that was not set. The three
                // assignments below then replace each of those values.
                TimeChangeOneDayReportBean bean = super.build();
                // Epoch milliseconds read at build time, so two beans built one second apart
                // differ by about 1000.
                bean.timestamp = System.currentTimeMillis();
                // The switches are read when build() runs, so the bean records their states at
                // that moment and does not follow later changes.
                SwitchManager switchManager = SwitchManager.getInstance();
                bean.personalizedSwitchState = switchManager.isSwitchOn(
                        "fusion_assistant_personalized_recommendation_on");
                bean.userExperiencePlanState = switchManager.isSwitchOn(
                        "fusion_assistant_user_experience_plan_on");
                return bean;
            }
        };
    }

    /**
     * 获取PersonalizedSwitchState
     *
     * @return PersonalizedSwitchState
     */
    public Boolean getPersonalizedSwitchState() {
        return this.personalizedSwitchState;
    }

    /**
     * 获取Timestamp
     *
     * @return Timestamp
     */
    public Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * 获取UserExperiencePlanState
     *
     * @return UserExperiencePlanState
     */
    public Boolean getUserExperiencePlanState() {
        return this.userExperiencePlanState;
    }

    /**
     * 设置PersonalizedSwitchState
     *
     * @param personalizedSwitchState PersonalizedSwitchState
     */
    public void setPersonalizedSwitchState(Boolean personalizedSwitchState) {
        this.personalizedSwitchState = personalizedSwitchState;
    }

    /**
     * 设置timestamp
     *
     * @param timestamp 时间戳
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 设置UserExperiencePlanState
     *
     * @param userExperiencePlanState UserExperiencePlanState
     */
    public void setUserExperiencePlanState(Boolean userExperiencePlanState) {
        this.userExperiencePlanState = userExperiencePlanState;
    }


    /**
     * 隐私合规信息使用的构造器类
     */
    public static class TimeChangeOneDayReportBeanBuilder {
        private Boolean personalizedSwitchState;
        private Boolean userExperiencePlanState;
        private Long timestamp;

        /**
         * Package-private constructor, so code outside this package obtains a builder from
         * builder(), which returns the overriding subclass.
         */
        TimeChangeOneDayReportBeanBuilder() {
        }

        /**
         * 构造方法
         *
         * @return TimeChangeOneDayReportBean
         */
        public TimeChangeOneDayReportBean build() {
            return new TimeChangeOneDayReportBean(personalizedSwitchState, userExperiencePlanState, timestamp);
        }


        /**
         * 设置PersonalizedSwitchState
         *
         * @param personalizedSwitchState PersonalizedSwitchState
         * @return TimeChangeOneDayReportBeanBuilder
         */
        public TimeChangeOneDayReportBeanBuilder personalizedSwitchState(Boolean personalizedSwitchState) {
            this.personalizedSwitchState = personalizedSwitchState;
            return this;
        }

        /**
         * 设置timestamp
         *
         * @param timestamp 时间戳
         * @return TimeChangeOneDayReportBeanBuilder
         */
        public TimeChangeOneDayReportBeanBuilder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * UserExperiencePlanState
         *
         * @param userExperiencePlanState UserExperiencePlanState
         * @return TimeChangeOneDayReportBeanBuilder
         */
        public TimeChangeOneDayReportBeanBuilder userExperiencePlanState(Boolean userExperiencePlanState) {
            this.userExperiencePlanState = userExperiencePlanState;
            return this;
        }


        @Override
        public String toString() {
            return "TimeChangeOneDayReportBean.TimeChangeOneDayReportBeanBuilder(" +
                    "personalizedSwitchState=" + this.personalizedSwitchState +
                    ", userExperiencePlanState=" + this.userExperiencePlanState +
                    ", timestamp=" + this.timestamp +
                    ")";
        }
    }
}
