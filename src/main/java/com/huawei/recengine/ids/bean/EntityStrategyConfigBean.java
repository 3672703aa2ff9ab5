/*
 * Holds the entity strategy configuration, a string version plus a raw Gson JsonObject of
 * mappings, both filled through @SerializedName fields. As an IResourceConfig it hands itself to a
 * new EntityStrategyConfigUpdater and passes verification unconditionally.
 */
package com.huawei.recengine.ids.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.decision.interfaces.IResourceConfig;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.recengine.ids.EntityStrategyConfigUpdater;

/**
 * Entity strategy配置文件bean
 *
 */
public class EntityStrategyConfigBean implements IResourceConfig {
    private static final String TAG = "EntityStrategyConfigBean";
    @SerializedName("version")
    private String version;
    @SerializedName("mappings")
    private JsonObject mappings;

    /**
     * 获取版本号的数字化表示
     *
     * @return int 版本号
     */
    public int getVersionNumber() {
        // The version is text, so it is turned into an int through CommonUtil.getInteger with -1
        // as the fallback value.
        return CommonUtil.getInteger(this.version, -1);
    }

    public JsonObject getMappings() {
        return mappings;
    }

    public String getVersion() {
        return version;
    }

    public void setMappings(JsonObject mappings) {
        this.mappings = mappings;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public IResourceUpdate getResourceUpdater(String fileName) {
        return new EntityStrategyConfigUpdater(this);
    }

    @Override
    public boolean verifyConfig() {
        // No field is checked, so a config without version or mappings is still accepted here.
        return true;
    }
}
