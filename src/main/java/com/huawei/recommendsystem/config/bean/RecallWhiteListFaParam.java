/*
 * Gson model reading globalWhiteList as nested lists of FaInfo objects. It uses the same JSON key
 * as the app whitelist model but holds structured entries in each inner list.
 */
package com.huawei.recommendsystem.config.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.recommendsystem.entity.FaInfo;

import java.util.List;

public class RecallWhiteListFaParam {
    @SerializedName("globalWhiteList")
    private List<List<FaInfo>> globalWhiteList;

    public List<List<FaInfo>> getGlobalWhiteList() {
        return globalWhiteList;
    }

    public void setGlobalWhiteList(List<List<FaInfo>> globalWhiteList) {
        this.globalWhiteList = globalWhiteList;
    }
}
