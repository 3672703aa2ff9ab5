/*
 * Gson model for the globalBlackList JSON array of strings. The list stays null when the key is
 * absent.
 */
package com.huawei.recommendsystem.config.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecallBlackListParam {
    @SerializedName("globalBlackList")
    private List<String> globalBlackList;

    public List<String> getGlobalBlackList() {
        return globalBlackList;
    }

    public void setGlobalBlackList(List<String> globalBlackList) {
        this.globalBlackList = globalBlackList;
    }
}
