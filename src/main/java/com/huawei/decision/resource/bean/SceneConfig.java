/*
 * Holds the decision engine's scene switches that Gson maps from JSON: a version string and a list
 * of scene beans. getVersion converts the version to an int with -1 for bad input, and
 * verifyConfig checks that both fields are present.
 */
package com.huawei.decision.resource.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.atom.data.SceneConfigsBean;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.List;

/**
 * 决策引擎决策组件配置开关
 */
public class SceneConfig {
    private static final String TAG = "SceneConfig";

    @SerializedName("version")
    private String version;

    @SerializedName("scenes")
    private List<SceneConfigsBean> scenes;

    public List<SceneConfigsBean> getScenes() {
        return scenes;
    }

    /**
     * "12" gives 12. A non-numeric or null version makes Integer.parseInt throw
     * NumberFormatException, which is logged and turned into -1.
     */
    public int getVersion() {
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            Logger.error(TAG, version + " cant convert version to int");
            return -1;
        }
    }

    public void setScenes(List<SceneConfigsBean> scenes) {
        this.scenes = scenes;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 校验必要的参数是否配置
     *
     * @return 是否校验通过
     */
    public boolean verifyConfig() {
        // A failed check is caught as IntelligenceRuntimeException, logged, and returned as false.
        // The version is only checked as a string here, so a config that passes can still have
        // getVersion return -1.
        try {
            ConfigVerifyUtils.checkString(version, "SceneConfig.version is missing");
            ConfigVerifyUtils.checkCollection(scenes, "SceneConfig.scenes is not collection");

            return true;
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, SensitiveUtil.getMessage(e));
            return false;
        }
    }
}
