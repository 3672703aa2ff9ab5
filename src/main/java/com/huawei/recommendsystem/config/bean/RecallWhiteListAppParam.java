/*
 * Gson model reading globalWhiteList as a list of string lists, so each entry is a group of
 * strings rather than one value.
 */
package com.huawei.recommendsystem.config.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecallWhiteListAppParam {
    @SerializedName("globalWhiteList")
    private List<List<String>> globalWhiteList;

    public List<List<String>> getGlobalWhiteList() {
        return globalWhiteList;
    }

    public void setGlobalWhiteList(List<List<String>> globalWhiteList) {
        this.globalWhiteList = globalWhiteList;
    }
}
