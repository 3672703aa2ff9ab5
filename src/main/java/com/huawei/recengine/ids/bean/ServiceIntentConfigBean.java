/*
 * Holds the service intent configuration, which carries only a version string. It produces a
 * ServiceIntentConfigUpdater bound to itself and accepts any content in verifyConfig.
 */
package com.huawei.recengine.ids.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.decision.interfaces.IResourceConfig;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.recengine.ids.ServiceIntentConfigUpdater;

/**
 * 服务意图配置文件bean
 *
 */
public class ServiceIntentConfigBean implements IResourceConfig {
    private static final String TAG = "ServiceIntentConfigBean";
    @SerializedName("version")
    private String version;

    /**
     * 获取版本号的数字化表示
     *
     * @return int 版本号
     */
    public int getVersionNumber() {
        // Converts the text version with CommonUtil.getInteger, using -1 as the fallback.
        return CommonUtil.getInteger(this.version, -1);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public IResourceUpdate getResourceUpdater(String fileName) {
        // Only this bean is handed over; fileName plays no part.
        return new ServiceIntentConfigUpdater(this);
    }

    @Override
    public boolean verifyConfig() {
        return true;
    }
}
