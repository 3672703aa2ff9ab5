package com.huawei.dis.data;

/**
 * TV Dis business trilog event class.<br>.
 */

public class DisLogEvent {
    /**
     * trigger.
     */
    private String trigger;

    /**
     * pkgName.
     */
    private String pkgName;

    /**
     * appVersion.
     */
    private String appVersion;

    /**
     * dataVer.
     */
    private String dataVer;

    /**
     * dataType.
     */
    private String dataType;

    /**
     * udid.
     */
    private String udid;

    /**
     * uuid.
     */
    private String uuid;

    /**
     * uid.
     */
    private String uid;

    /**
     * sn.
     */
    private String sn;

    /**
     * deviceType.
     */
    private String deviceType;

    /**
     * model.
     */
    private String model;

    /**
     * osVersion.
     */
    private String osVersion;

    /**
     * brand.
     */
    private String brand;

    /**
     * manufacturer.
     */
    private String manufacturer;

    /**
     * content.
     */
    private String content;

    /**
     * clientTime.
     */
    private String clientTime;

    /**
     * eventId.
     */
    private String eventId;

    /**
     * contents.
     */
    private String contents;

    /**
     * timestamp.
     */
    private String timestamp;

    /**
     * sourceCode.
     */
    private String sourceCode;

    /**
     * DisLogEvent Constructor.<br>.
     *
     * @param trigger trigger
     * @param pkgName pkgName
     * @param appVersion appVersion
     * @param dataVer dataVer
     * @param dataType dataType
     * @param udid udid
     * @param uuid uuid
     * @param uid uid
     * @param sn sn
     * @param deviceType deviceType
     * @param model model
     * @param osVersion osVersion
     * @param brand brand
     * @param manufacturer manufacturer
     * @param content content
     * @param clientTime clientTime
     * @param eventId eventId
     * @param contents contents
     * @param timestamp timestamp
     * @param sourceCode sourceCode
     */
    DisLogEvent(String trigger, String pkgName, String appVersion, String dataVer, String dataType, String udid,
                String uuid, String uid, String sn, String deviceType, String model, String osVersion,
                String brand, String manufacturer, String content, String clientTime, String eventId,
                String contents, String timestamp, String sourceCode) {
        // Package-private so instances are normally made through builder(); every field is stored
        // as given, with null allowed for any of them.
        this.trigger = trigger;
        this.pkgName = pkgName;
        this.appVersion = appVersion;
        this.dataVer = dataVer;
        this.dataType = dataType;
        this.udid = udid;
        this.uuid = uuid;
        this.uid = uid;
        this.sn = sn;
        this.deviceType = deviceType;
        this.model = model;
        this.osVersion = osVersion;
        this.brand = brand;
        this.manufacturer = manufacturer;
        this.content = content;
        this.clientTime = clientTime;
        this.eventId = eventId;
        this.contents = contents;
        this.timestamp = timestamp;
        this.sourceCode = sourceCode;
    }

    /**
     * DisLogEventBuilder.<br>.
     *
     * @return builder
     */
    public static DisLogEventBuilder builder() {
        // Each call returns a fresh builder, so settings from one event never carry over to the
        // next.
        return new DisLogEventBuilder();
    }

    /**
     * getter method for appVersion.<br>.
     *
     * @return appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * getter method for brand.<br>.
     *
     * @return brand
     */
    public String getBrand() {
        return brand;
    }

    /**
     * getter method for clientTime.<br>.
     *
     * @return clientTime
     */
    public String getClientTime() {
        return clientTime;
    }

    /**
     * getter method for content.<br>.
     *
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * getter method for contents.<br>.
     *
     * @return contents
     */
    public String getContents() {
        return contents;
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
     * getter method for dataVer.<br>.
     *
     * @return dataVer
     */
    public String getDataVer() {
        return dataVer;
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
     * getter method for eventId.<br>.
     *
     * @return eventId
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * getter method for manufacturer.<br>.
     *
     * @return manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * getter method for model.<br>.
     *
     * @return model
     */
    public String getModel() {
        return model;
    }

    /**
     * getter method for os version.<br>.
     *
     * @return osVersion
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * getter method for pkgName.<br>.
     *
     * @return pkgName
     */
    public String getPkgName() {
        return pkgName;
    }

    /**
     * getter method for sn.<br>.
     *
     * @return sn
     */
    public String getSn() {
        return sn;
    }

    /**
     * getter method for sourceCode.<br>.
     *
     * @return sourceCode
     */
    public String getSourceCode() {
        return sourceCode;
    }

    /**
     * getter method for timestamp.<br>.
     *
     * @return timestamp
     */
    public String getTimestamp() {
        return timestamp;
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
     * getter method for udid.<br>.
     *
     * @return udid
     */
    public String getUdid() {
        return udid;
    }

    /**
     * getter method for uid.<br>.
     *
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * getter method for uuid.<br>.
     *
     * @return uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * setter method for appVersion.<br>.
     *
     * @param appVersion appVersion
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * setter method for brand.<br>.
     *
     * @param brand brand
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * setter method for clientTime.<br>.
     *
     * @param clientTime clientTime
     */
    public void setClientTime(String clientTime) {
        this.clientTime = clientTime;
    }

    /**
     * setter method for content.<br>.
     *
     * @param content content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * setter method for contents.<br>.
     *
     * @param contents contents
     */
    public void setContents(String contents) {
        this.contents = contents;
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
     * setter method for dataVer.<br>.
     *
     * @param dataVer dataVer
     */
    public void setDataVer(String dataVer) {
        this.dataVer = dataVer;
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
     * setter method for eventId.<br>.
     *
     * @param eventId eventId
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * setter method for manufacturer.<br>.
     *
     * @param manufacturer manufacturer
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * setter method for model.<br>.
     *
     * @param model model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * setter method for os version.<br>.
     *
     * @param osVersion osVersion
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * setter method for pkgName.<br>.
     *
     * @param pkgName pkgName
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * setter method for sn.<br>.
     *
     * @param sn sn
     */
    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * setter method for sourceCode.<br>.
     *
     * @param sourceCode sourceCode
     */
    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    /**
     * setter method for timestamp.<br>.
     *
     * @param timestamp timestamp
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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
     * setter method for udid.<br>.
     *
     * @param udid udid
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * setter method for uid.<br>.
     *
     * @param uid uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * setter method for uuid.<br>.
     *
     * @param uuid uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * DisLogEventBuilder.
     */
    public static class DisLogEventBuilder {
        /**
         * Builder fields mirror the event fields one to one; any field never set reaches the event
         * as null.
         */
        private String trigger;
        private String pkgName;
        private String appVersion;
        private String dataVer;
        private String dataType;
        private String udid;
        private String uuid;
        private String uid;
        private String sn;
        private String deviceType;
        private String model;
        private String osVersion;
        private String brand;
        private String manufacturer;
        private String content;
        private String clientTime;
        private String eventId;
        private String contents;
        private String timestamp;
        private String sourceCode;

        /**
         * Package-private so callers outside this package go through DisLogEvent.builder().
         */
        DisLogEventBuilder() {
        }

        public DisLogEventBuilder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public DisLogEventBuilder brand(String brand) {
            this.brand = brand;
            return this;
        }

        /**
         * builder.<br>.
         *
         * @return dis log event
         */
        public DisLogEvent build() {
            // Argument order must match the DisLogEvent constructor exactly; all parameters are
            // Strings, so a swapped pair still compiles and silently lands in the wrong field.
            return new DisLogEvent(trigger, pkgName, appVersion, dataVer, dataType, udid, uuid, uid, sn, deviceType,
                    model, osVersion, brand, manufacturer, content, clientTime, eventId, contents, timestamp,
                    sourceCode);
        }

        public DisLogEventBuilder clientTime(String clientTime) {
            this.clientTime = clientTime;
            return this;
        }

        public DisLogEventBuilder content(String content) {
            this.content = content;
            return this;
        }

        public DisLogEventBuilder contents(String contents) {
            this.contents = contents;
            return this;
        }

        public DisLogEventBuilder dataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public DisLogEventBuilder dataVer(String dataVer) {
            this.dataVer = dataVer;
            return this;
        }

        public DisLogEventBuilder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public DisLogEventBuilder eventId(String eventId) {
            this.eventId = eventId;
            return this;
        }

        public DisLogEventBuilder manufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public DisLogEventBuilder model(String model) {
            this.model = model;
            return this;
        }

        public DisLogEventBuilder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public DisLogEventBuilder pkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public DisLogEventBuilder sn(String sn) {
            this.sn = sn;
            return this;
        }

        public DisLogEventBuilder sourceCode(String sourceCode) {
            this.sourceCode = sourceCode;
            return this;
        }

        public DisLogEventBuilder timestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public String toString() {
            // Prints every field, including device identifiers such as udid, uuid, uid and sn, so
            // any string it is logged into carries those values.
            return "DisLogEvent.DisLogEventBuilder(trigger=" + this.trigger + ", pkgName=" + this.pkgName
                    + ", appVersion=" + this.appVersion + ", dataVer=" + this.dataVer + ", dataType=" + this.dataType
                    + ", udid=" + this.udid + ", uuid=" + this.uuid + ", uid=" + this.uid + ", sn=" + this.sn
                    + ", deviceType=" + this.deviceType + ", model=" + this.model + ", osVersion=" + this.osVersion
                    + ", brand=" + this.brand + ", manufacturer=" + this.manufacturer + ", content=" + this.content
                    + ", clientTime=" + this.clientTime + ", eventId=" + this.eventId + ", contents=" + this.contents
                    + ", timestamp=" + this.timestamp + ", sourceCode=" + this.sourceCode + ")";
        }

        public DisLogEventBuilder trigger(String trigger) {
            this.trigger = trigger;
            return this;
        }

        public DisLogEventBuilder udid(String udid) {
            this.udid = udid;
            return this;
        }

        public DisLogEventBuilder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public DisLogEventBuilder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }
    }
}
