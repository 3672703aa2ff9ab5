package com.huawei.dis.data;

import com.google.gson.annotations.SerializedName;

/**
 * TV Dis business huamountain report message body class.<br>
 * <p>
 * hua mountain fields: source, sourceId, sourceField, appName, trigger, deviceType, dataType.<br>
 */

public class HuaMountainMsgBody {
    /**
     * appName.
     */
    @SerializedName(value = "appName")
    private String appName;

    /**
     * source.
     */
    @SerializedName(value = "source")
    private String source;

    /**
     * sourceField.
     */
    @SerializedName(value = "sourceField")
    private String sourceField;

    /**
     * sourceId.
     */
    @SerializedName(value = "sourceId")
    private String sourceId;

    /**
     * requestTime.
     */
    @SerializedName(value = "requestTime")
    private Long requestTime;

    /**
     * trigger.
     */
    @SerializedName(value = "trigger")
    private String trigger;

    /**
     * dataType.
     */
    @SerializedName(value = "dataType")
    private String dataType;

    /**
     * deviceType.
     */
    @SerializedName(value = "deviceType")
    private String deviceType;

    /**
     * Package-private; the builder is the usual way in, and requestTime is a boxed Long so it can
     * stay null when unset.
     */
    HuaMountainMsgBody(String appName, String source, String sourceField, String sourceId, Long requestTime,
                       String trigger, String dataType, String deviceType) {
        this.appName = appName;
        this.source = source;
        this.sourceField = sourceField;
        this.sourceId = sourceId;
        this.requestTime = requestTime;
        this.trigger = trigger;
        this.dataType = dataType;
        this.deviceType = deviceType;
    }

    /**
     * HuaMountainMsgBodyBuilder.<br>.
     *
     * @return builder
     */
    public static HuaMountainMsgBodyBuilder builder() {
        // Each call returns a fresh builder with every field null.
        return new HuaMountainMsgBodyBuilder();
    }

    /**
     * getter method for appName.<br>.
     *
     * @return appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * getter method for dataType.<br>.
     *
     * @return dataType
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * getter method for deviceType.<br>.
     *
     * @return deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * getter method for requestTime.<br>.
     *
     * @return requestTime
     */
    public Long getRequestTime() {
        return requestTime;
    }

    /**
     * getter method for source.<br>.
     *
     * @return source
     */
    public String getSource() {
        return source;
    }

    /**
     * getter method for sourceField.<br>.
     *
     * @return sourceField
     */
    public String getSourceField() {
        return sourceField;
    }

    /**
     * getter method for sourceId.<br>.
     *
     * @return sourceId
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * getter method for trigger.<br>.
     *
     * @return trigger
     */
    public String getTrigger() {
        return trigger;
    }

    /**
     * setter method for appName.<br>.
     *
     * @param appName appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * setter method for dataType.<br>.
     *
     * @param dataType dataType
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * setter method for deviceType.<br>.
     *
     * @param deviceType deviceType
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * setter method for requestTime.<br>.
     *
     * @param requestTime requestTime
     */
    public void setRequestTime(Long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * setter method for source.<br>.
     *
     * @param source source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * setter method for sourceField.<br>.
     *
     * @param sourceField sourceField
     */
    public void setSourceField(String sourceField) {
        this.sourceField = sourceField;
    }

    /**
     * setter method for sourceId.<br>.
     *
     * @param sourceId sourceId
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * setter method for trigger.<br>.
     *
     * @param trigger trigger
     */
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    /**
     * HuaMountainMsgBodyBuilder.
     */
    public static class HuaMountainMsgBodyBuilder {
        /**
         * Fields mirror the body fields; unset ones stay null, and Gson leaves null fields out of
         * its JSON by default.
         */
        private String appName;
        private String source;
        private String sourceField;
        private String sourceId;
        private Long requestTime;
        private String trigger;
        private String dataType;
        private String deviceType;

        HuaMountainMsgBodyBuilder() {
        }

        public HuaMountainMsgBodyBuilder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * build.<br>.
         *
         * @return hua mountain msg body
         */
        public HuaMountainMsgBody build() {
            // Argument order must match the constructor; seven of the parameters are Strings, so
            // swapping two of them still compiles but fills the wrong fields.
            return new HuaMountainMsgBody(appName, source, sourceField, sourceId, requestTime, trigger, dataType,
                    deviceType);
        }

        public HuaMountainMsgBodyBuilder dataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public HuaMountainMsgBodyBuilder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public HuaMountainMsgBodyBuilder requestTime(Long requestTime) {
            this.requestTime = requestTime;
            return this;
        }

        public HuaMountainMsgBodyBuilder source(String source) {
            this.source = source;
            return this;
        }

        public HuaMountainMsgBodyBuilder sourceField(String sourceField) {
            this.sourceField = sourceField;
            return this;
        }

        public HuaMountainMsgBodyBuilder sourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        @Override
        public String toString() {
            // Lists every field value for logging; fields never set show as null.
            return "HuaMountainMsgBody.HuaMountainMsgBodyBuilder(appName=" + this.appName + ", source=" + this.source
                    + ", sourceField=" + this.sourceField + ", sourceId=" + this.sourceId + ", requestTime="
                    + this.requestTime + ", trigger=" + this.trigger + ", dataType=" + this.dataType
                    + ", deviceType=" + this.deviceType + ")";
        }

        public HuaMountainMsgBodyBuilder trigger(String trigger) {
            this.trigger = trigger;
            return this;
        }
    }
}
