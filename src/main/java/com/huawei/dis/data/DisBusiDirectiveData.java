package com.huawei.dis.data;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;

import java.nio.charset.StandardCharsets;

/**
 * TV device discovery service directive data class.<br>
 */

public class DisBusiDirectiveData {
    /**
     * cmd data max byte: 6144 byte.
     */
    private static final int CMD_DATA_MAX_BYTE = 6144;

    /**
     * disVersions oriVersion param.
     */
    private static final String ORI_VERSION = "oriVersion";

    /**
     * disVersions destVersion param.
     */
    private static final String DEST_VERSION = "destVersion";

    /**
     * disVersions.
     */
    private static final String DIS_VERSIONS = "disVersions";

    /**
     * TAG.
     */
    private static final String TAG = "DisBusiDirectiveData";

    /**
     * timeout.
     */
    private int timeout;

    /**
     * mode.
     */
    private String mode;

    /**
     * distance type.
     */
    private String distanceType;

    /**
     * huaweiAt.
     */
    @SerializedName("x-at")
    private String huaweiAt;

    /**
     * huid.
     */
    @SerializedName("x-huid")
    private String huid;

    /**
     * devId.
     */
    private String devId;

    /**
     * prodId.
     */
    private String prodId;

    /**
     * sid.
     */
    private String sid;

    /**
     * udid.
     */
    private String udid;

    /**
     * destVersion.
     */
    private String destVersion;

    /**
     * oriVersion.
     */
    private String oriVersion;

    /**
     * cmd data.
     */
    private JsonObject cmdData;

    /**
     * cloud data.
     */
    private JsonObject cloudData;

    /**
     * get Cloud Data.
     *
     * @return cloud data
     */
    public JsonObject getCloudData() {
        return cloudData;
    }

    /**
     * get cmd data.
     *
     * @return cmd data
     */
    public JsonObject getCmdData() {
        return cmdData;
    }

    /**
     * get string of cmd data.
     *
     * @return string of cmd data
     */
    public String getCmdDataStr() {
        // Never returns null, so the byte-size check in isValid can measure it once cmdData is
        // known to be set; an absent object gives the empty string.
        return cmdData == null ? "" : cmdData.toString();
    }

    /**
     * get dest version.
     *
     * @return destVersion
     */
    public String getDestVersion() {
        return destVersion;
    }

    /**
     * get devId.
     *
     * @return devId
     */
    public String getDevId() {
        return devId;
    }

    /**
     * get distance type.
     *
     * @return distance type
     */
    public String getDistanceType() {
        return distanceType;
    }

    /**
     * get AT.
     *
     * @return huaweiAt
     */
    public String getHuaweiAt() {
        return huaweiAt;
    }

    /**
     * get huid.
     *
     * @return huid
     */
    public String getHuid() {
        return huid;
    }

    /**
     * get mode.
     *
     * @return mode
     */
    public String getMode() {
        return mode;
    }

    /**
     * get original version.
     *
     * @return oriVersion
     */
    public String getOriVersion() {
        return oriVersion;
    }

    /**
     * get prodId.
     *
     * @return prodId
     */
    public String getProdId() {
        return prodId;
    }

    /**
     * get sid.
     *
     * @return sid
     */
    public String getSid() {
        return sid;
    }

    /**
     * get timeout.
     *
     * @return timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * get udid.
     *
     * @return udid
     */
    public String getUdid() {
        return udid;
    }

    /**
     * judge if data is valid.
     *
     * @return judge result
     */
    public boolean isValid() {
        // Checks run in a fixed order and stop at the first failure, so only the first problem
        // found is logged; distanceType is checked first because the branch below dereferences it.
        if (TextUtils.isEmpty(distanceType)) {
            Logger.warn(TAG, "distanceType is null");
            return false;
        }

        if (cmdData == null) {
            Logger.warn(TAG, "cmd data is null");
            return false;
        }

        // The limit is on UTF-8 bytes of the serialized JSON, not characters; a payload of 3000
        // characters that are each three bytes in UTF-8 is 9000 bytes and is rejected against the
        // 6144 limit.
        int cmdDataByte = getCmdDataStr().getBytes(StandardCharsets.UTF_8).length;
        Logger.debug(TAG, "cmd data byte: %s", cmdDataByte);
        if (cmdDataByte > CMD_DATA_MAX_BYTE) {
            Logger.warn(TAG, "cmd data size is too big");
            return false;
        }

        if (cloudData == null) {
            Logger.warn(TAG, "cloudData is null");
            return false;
        }

        // Side effect: on success this fills oriVersion and destVersion from cloudData, so those
        // getters return parsed values only after validation has run.
        if (!isValidCloudData()) {
            return false;
        }

        // Near requires only udid; far requires huid, the x-at token, devId and sid; any other
        // distance type, including one differing only in case, fails.
        if (distanceType.equals(DisConstant.DISTANCE_TYPE_NEAR)) {
            if (TextUtils.isEmpty(udid)) {
                Logger.warn(TAG, "udid is null");
                return false;
            }
        } else if (distanceType.equals(DisConstant.DISTANCE_TYPE_FAR)) {
            if (TextUtils.isEmpty(huid)) {
                Logger.warn(TAG, "huid is null");
                return false;
            }

            if (TextUtils.isEmpty(huaweiAt)) {
                Logger.warn(TAG, "AT is null");
                return false;
            }

            if (TextUtils.isEmpty(devId)) {
                Logger.warn(TAG, "devId is null");
                return false;
            }

            if (TextUtils.isEmpty(sid)) {
                Logger.warn(TAG, "sid is null");
                return false;
            }
        } else {
            Logger.warn(TAG, "unknown distance type");
            return false;
        }

        return true;
    }

    /**
     * judge if cloud data is valid.
     *
     * @return judge result
     */
    public boolean isValidCloudData() {
        // Expects cloudData to hold a disVersions object whose oriVersion and destVersion are
        // non-empty strings; any other shape returns false without throwing.
        if (cloudData == null || !cloudData.has(DIS_VERSIONS)) {
            Logger.warn(TAG, "cloudData do not contains disVersions");
            return false;
        }

        JsonObject disVersions;
        try {
            // getAsJsonObject throws IllegalStateException when disVersions is a primitive, array
            // or JSON null, which is turned into a false result.
            disVersions = cloudData.get(DIS_VERSIONS).getAsJsonObject();
        } catch (UnsupportedOperationException | IllegalStateException e) {
            Logger.debug(TAG, "disVersions is not valid");
            return false;
        }
        if (!disVersions.has(ORI_VERSION) || !disVersions.has(DEST_VERSION)) {
            Logger.warn(TAG, "disVersions not valid format");
            return false;
        }

        try {
            // oriVersion is assigned before destVersion is read, so if only destVersion fails
            // conversion the fields are left half updated while false is returned.
            oriVersion = disVersions.get(ORI_VERSION).getAsString();
            destVersion = disVersions.get(DEST_VERSION).getAsString();
        } catch (UnsupportedOperationException | IllegalStateException e) {
            Logger.debug(TAG, "oriVersion or destVersion is not valid");
            return false;
        }
        // A present but empty version string is rejected just like a missing one.
        if (TextUtils.isEmpty(oriVersion) || TextUtils.isEmpty(destVersion)) {
            Logger.warn(TAG, "oriVersion or destVersion is empty");
            return false;
        }
        return true;
    }

    /**
     * set cloud data.
     *
     * @param cloudData to-be-setted cloud data
     */
    public void setCloudData(JsonObject cloudData) {
        this.cloudData = cloudData;
    }

    /**
     * set cmd data.
     *
     * @param cmdData to-be-setted cmd data
     */
    public void setCmdData(JsonObject cmdData) {
        this.cmdData = cmdData;
    }

    /**
     * set devId.
     *
     * @param devId to-be-setted devId
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * set distance type.
     *
     * @param distanceType distance type
     */
    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    /**
     * Set AT.
     *
     * @param huaweiAt to-be-setted AT
     */
    public void setHuaweiAt(String huaweiAt) {
        this.huaweiAt = huaweiAt;
    }

    /**
     * set Huid.
     *
     * @param huid to-be-setted Huid
     */
    public void setHuid(String huid) {
        this.huid = huid;
    }

    /**
     * set mode.
     *
     * @param mode mode
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * set prodId.
     *
     * @param prodId to-be-setted prodId
     */
    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    /**
     * set sid.
     *
     * @param sid to-be-setted sid
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * set timeout.
     *
     * @param timeout to-be-setted timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * set udid.
     *
     * @param udid to-be-setted udid
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }
}
