/*
 * Collects timing data for a model ranking request, written by Gson under the keys delay,
 * stepDelay, usertype and timestamp. A caller builds it and calls appendStepDelay with each step's
 * start time, growing a dash-joined list of step durations. It then calls finish, which reads the
 * user type system property and stamps the current time before the bean is reported.
 */
package com.huawei.recommendsystem.hareportor;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * 模型排序请求耗时
 *
 */
public class ModelRankRecallDelayReportBean {
    /**
     * System property key read by loadUserType.
     */
    private static final String USER_TYPE_PROPERTY = "ro.logsystem.usertype";

    /**
     * 耗时
     */
    @SerializedName("delay")
    private long delay;

    /**
     * 步骤耗时
     */
    @SerializedName("stepDelay")
    private String stepDelay;

    /**
     * 用户类型
     */
    @SerializedName("usertype")
    private String userType;

    /**
     * 时间戳
     */
    @SerializedName("timestamp")
    private long timestamp;

    ModelRankRecallDelayReportBean(long delay, String stepDelay, String userType, long timestamp) {
        this.delay = delay;
        this.stepDelay = stepDelay;
        this.userType = userType;
        this.timestamp = timestamp;
    }

    /**
     * 模型排序请求耗时bean构建函数
     *
     * @return constructor
     */
    public static ModelRankRecallDelayReportBeanBuilder builder() {
        return new ModelRankRecallDelayReportBeanBuilder();
    }

    /**
     * 添加步骤耗时
     *
     * @param timestamp 开始时间
     */
    public void appendStepDelay(long timestamp) {
        // Elapsed milliseconds since the given start. With stepDelay null and a start 120 ms ago,
        // stepDelay becomes "120"; a later call 35 ms after its own start turns it into "120-35".
        String currentStepDelay = String.valueOf(System.currentTimeMillis() - timestamp);
        // Joins only when earlier entries exist, so the first entry gets no leading dash.
        if (!TextUtils.isEmpty(stepDelay)) {
            currentStepDelay = String.join("-", stepDelay, currentStepDelay);
        }
        setStepDelay(currentStepDelay);
    }

    /**
     * 加载用户类型
     */
    public void loadUserType() {
        // The empty string is the fallback returned when the property is not set.
        setUserType(SystemPropertiesEx.get(USER_TYPE_PROPERTY, ""));
    }

    /**
     * Completes the report: the user type and the time of reporting.
     */
    public void finish() {
        // Both values overwrite anything set earlier through the builder or setters, so timestamp
        // marks the moment finish ran.
        loadUserType();
        setTimestamp(System.currentTimeMillis());
    }

    public long getDelay() {
        return delay;
    }

    public String getStepDelay() {
        return stepDelay;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserType() {
        return userType;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setStepDelay(String stepDelay) {
        this.stepDelay = stepDelay;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * 模型排序bean builder
     */
    public static class ModelRankRecallDelayReportBeanBuilder {
        /**
         * Fields not set build as 0 or null; the overall delay is not measured by this class and
         * must be supplied by the caller.
         */
        private long delay;
        private String stepDelay;
        private String userType;
        private long timestamp;

        ModelRankRecallDelayReportBeanBuilder() {
        }

        /**
         * 构建函数
         *
         * @return 模型排序bean
         */
        public ModelRankRecallDelayReportBean build() {
            return new ModelRankRecallDelayReportBean(this.delay, this.stepDelay, this.userType, this.timestamp);
        }

        public ModelRankRecallDelayReportBeanBuilder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public ModelRankRecallDelayReportBeanBuilder setStepDelay(String stepDelay) {
            this.stepDelay = stepDelay;
            return this;
        }

        public ModelRankRecallDelayReportBeanBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ModelRankRecallDelayReportBeanBuilder setUserType(String userType) {
            this.userType = userType;
            return this;
        }

        @Override
        public String toString() {
            return "ModelRankRecallDelayReportBean.ModelRankRecallDelayReportBeanBuilder(delay=" + this.delay + ", stepDelay=" + this.stepDelay + ", usertype=" + this.userType + ", timestamp=" + this.timestamp + ")";
        }
    }
}
