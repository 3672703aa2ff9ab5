/*
 * Holds one material entry, with names defaulting to empty strings; shouldDelete tells whether its
 * state marks it for removal.
 */
package com.huawei.servicesrecommend.data;

import lombok.Data;

/**
 * 装似素材信息类
 *
 */
@Data
public class MaterialDetailBean {
    private static final String DELETE = "delete";

    private String materialType; // 素材类型
    private String packageName = ""; // 应用包名，默认为空字符串
    private String materialName = ""; // 素材名字，默认为空字符串
    private String intentName = ""; // 意图名字，默认为空字符串
    private String labelName = "";
    private String state;

    /**
     * 判断是否应该删除应用或卡片
     *
     * @return 是或者否
     */
    public boolean shouldDelete() {
        // A null state gives false rather than throwing.
        return DELETE.equals(state);
    }
}
