package com.huawei.dis.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.JsonUtils;

/**
 * TV video reply bean class.<br>.
 */

public class ReplyBean {
    /**
     * errorCode.
     */
    private int errorCode;

    /**
     * vodInfo.
     */
    private VodInfo vodInfo;

    /**
     * getter method for errorCode.<br>.
     *
     * @return errorCode
     */
    public int getErrorCode() {
        // Defaults to 0 when the JSON has no errorCode, since the field is a primitive int.
        return errorCode;
    }

    /**
     * getter method for vodInfo.<br>.
     *
     * @return vodInfo
     */
    public VodInfo getVodInfo() {
        return vodInfo;
    }

    /**
     * setter method for errorCode.<br>.
     *
     * @param errorCode errorCode
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * setter method for vodInfo.<br>.
     *
     * @param vodInfo vodInfo
     */
    public void setVodInfo(VodInfo vodInfo) {
        // vodInfo stays null when the reply carries none, so callers check before reading from it.
        this.vodInfo = vodInfo;
    }

    /**
     * VodInfo.
     */
    public static class VodInfo {
        /**
         * playTime.
         */
        private long playTime;

        /**
         * titlePicture.
         */
        private String titlePicture;

        /**
         * vodId.
         */
        @SerializedName("vodid")
        private String vodId;

        /**
         * vodname.
         */
        private String vodName;

        /**
         * volume id.
         */
        private String volumeId;

        /**
         * volume offset.
         */
        private long volumeOffset;

        /**
         * getter method for playTime.<br>.
         *
         * @return playTime
         */
        public long getPlayTime() {
            // playTime and volumeOffset are primitive longs, so a missing value reads as 0 and
            // cannot be told apart from an explicit 0.
            return playTime;
        }

        /**
         * getter method for titlePicture.<br>.
         *
         * @return titlePicture
         */
        public String getTitlePicture() {
            return titlePicture;
        }

        /**
         * getter method for vodId.<br>.
         *
         * @return vodId
         */
        public String getVodId() {
            // The serialized key is lowercase "vodid", not the field name.
            return vodId;
        }

        /**
         * getter method for vodName.<br>.
         *
         * @return vodName
         */
        public String getVodName() {
            return vodName;
        }

        /**
         * getter method for volumeId.<br>.
         *
         * @return volumeId
         */
        public String getVolumeId() {
            return volumeId;
        }

        /**
         * getter method for volumeOffset.<br>.
         *
         * @return volumeOffset
         */
        public long getVolumeOffset() {
            return volumeOffset;
        }

        /**
         * setter method for playTime.<br>.
         *
         * @param playTime playTime
         */
        public void setPlayTime(long playTime) {
            this.playTime = playTime;
        }

        /**
         * setter method for titlePicture.<br>.
         *
         * @param titlePicture titlePicture
         */
        public void setTitlePicture(String titlePicture) {
            this.titlePicture = titlePicture;
        }

        /**
         * setter method for vodId.<br>.
         *
         * @param vodId vodId
         */
        public void setVodId(String vodId) {
            this.vodId = vodId;
        }

        /**
         * setter method for vodName.<br>.
         *
         * @param vodName vodName
         */
        public void setVodName(String vodName) {
            this.vodName = vodName;
        }

        /**
         * setter method for volumeId.<br>.
         *
         * @param volumeId volumeId
         */
        public void setVolumeId(String volumeId) {
            this.volumeId = volumeId;
        }

        /**
         * setter method for volumeOffset.<br>.
         *
         * @param volumeOffset volumeOffset
         */
        public void setVolumeOffset(long volumeOffset) {
            this.volumeOffset = volumeOffset;
        }

        /**
         * toString.<br>.
         *
         * @return json
         */
        @Override
        public String toString() {
            // The string is the bean rendered as JSON by JsonUtils, so any vodid key in it follows
            // the SerializedName mapping.
            return JsonUtils.beanToJson(this);
        }
    }
}
