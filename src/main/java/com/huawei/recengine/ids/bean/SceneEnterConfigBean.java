/*
 * Holds the scene enter configuration: a string version and the list of scene ids under
 * supportAbtestScenes. Both are filled from JSON through @SerializedName. It supplies a
 * SceneEnterConfigUpdater built from itself and always passes verification.
 */
package com.huawei.recengine.ids.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.decision.interfaces.IResourceConfig;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.recengine.ids.SceneEnterConfigUpdater;

import java.util.List;

/**
 * 场景进入配置文件bean
 *
 */
public class SceneEnterConfigBean implements IResourceConfig {
    private static final String TAG = "SceneEnterConfigBean";
    @SerializedName("version")
    private String version;
    @SerializedName("supportAbtestScenes")
    private List<String> supportAbtestScenes;

    /**
     * 获取版本号的数字化表示
     *
     * @return int 版本号
     */
    public int getVersionNumber() {
        // The string version is converted through CommonUtil.getInteger, with -1 passed as the
        // fallback.
        return CommonUtil.getInteger(this.version, -1);
    }

    public List<String> getSupportAbtestScenes() {
        return supportAbtestScenes;
    }

    public String getVersion() {
        return version;
    }

    public void setSupportAbtestScenes(List<String> supportAbtestScenes) {
        this.supportAbtestScenes = supportAbtestScenes;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public IResourceUpdate getResourceUpdater(String fileName) {
        // The file name argument is ignored; the updater receives only this bean.
        return new SceneEnterConfigUpdater(this);
    }

    @Override
    public boolean verifyConfig() {
        return true;
    }
}
