package com.huawei.agent;

import com.google.gson.annotations.SerializedName;

/**
 * class for mapping extend info in json
 */
public class HwExtendEntry {

    /**
     * 应用的分类
     */
    @SerializedName("category")
    private String category;

    /**
     * 获得程序的分类信息
     *
     * @return 返回应用分类
     */
    public String getCategory() {
        return category;
    }

    /**
     * 设置应用分类
     *
     * @param category 应用分类
     */
    public void setCategory(String category) {
        this.category = category;
    }


}
