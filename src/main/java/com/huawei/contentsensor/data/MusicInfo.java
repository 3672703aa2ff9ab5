/*
 * Gson model of a music recognition result: a list of items, each pairing a package name with an
 * integer state.
 */
package com.huawei.contentsensor.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 音乐类内容识别结果实体类
 */
public class MusicInfo {
    /**
     * Filled from the JSON key infoList; Gson leaves it null when the key is absent.
     */
    @SerializedName(value = "infoList")
    private List<Item> infoList;

    public List<Item> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<Item> infoList) {
        this.infoList = infoList;
    }

    /**
     * 单个音乐包内的信息
     */
    public static class Item {
        @SerializedName(value = "packageName")
        private String packageName;
        /**
         * Left at 0 when the JSON has no state key.
         */
        @SerializedName(value = "state")
        private int state;

        public String getPackageName() {
            return packageName;
        }

        public int getState() {
            return state;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
