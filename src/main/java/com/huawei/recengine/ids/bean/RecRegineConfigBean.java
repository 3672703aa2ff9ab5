/*
 * Holds the recommendation engine switch configuration: a string version and a string
 * recEngineSwitch. verifyConfig rejects a config whose switch is missing. getResourceUpdater
 * builds a RecEngineConfigUpdater that gets both this bean and the resource file name.
 * isRecEngineSwitchChanged compares a previously seen switch value with the current one.
 */
package com.huawei.recengine.ids.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.decision.interfaces.IResourceConfig;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.recengine.ids.RecEngineConfigUpdater;

/**
 * 模型开关配置
 *
 */
public class RecRegineConfigBean implements IResourceConfig {
    private static final String TAG = "RecRegineConfigBean";
    @SerializedName("version")
    private String version;
    @SerializedName("recEngineSwitch")
    private String recEngineSwitch;

    /**
     * 获取版本号的数字化表示
     *
     * @return int 版本号
     */
    public int getVersionNumber() {
        return CommonUtil.getInteger(this.version, -1);
    }

    public String getRecEngineSwitch() {
        return recEngineSwitch;
    }

    public String getVersion() {
        return version;
    }

    /**
     * 判断两次请求的RecEngineSwitch配置是否相同
     *
     * @param other 另一次请求的RecEngineSwitch
     * @return true两次请求的RecEngineSwitch不同，false两次请求的RecEngineSwitch相同
     */
    public boolean isRecEngineSwitchChanged(String other) {
        // Null and empty count as the same state. A previous null with a current "true" reports a
        // change, a previous empty with a current null or empty reports none, and otherwise the
        // comparison is an exact, case-sensitive equals, so "true" against "TRUE" counts as
        // changed.
        if (TextUtils.isEmpty(other)) {
            return !TextUtils.isEmpty(this.recEngineSwitch);
        } else {
            return !other.equals(this.recEngineSwitch);
        }
    }

    public void setRecEngineSwitch(String recEngineSwitch) {
        this.recEngineSwitch = recEngineSwitch;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public IResourceUpdate getResourceUpdater(String fileName) {
        return new RecEngineConfigUpdater(this, fileName);
    }

    @Override
    public boolean verifyConfig() {
        // ConfigVerifyUtils.checkString signals a missing switch by throwing
        // IntelligenceRuntimeException, which is logged and turned into false rather than
        // propagated.
        try {
            ConfigVerifyUtils.checkString(recEngineSwitch, "RecRegineConfigBean.recEngineSwitch is missing");
            return true;
        } catch (IntelligenceRuntimeException e) {
            Logger.warn(TAG, SensitiveUtil.getMessage(e));
            return false;
        }
    }

    /**
     * Each constant carries a lowercase text value, "false" for OFF and "true" for ON, matching
     * the string type of recEngineSwitch.
     */
    public enum RecEngineSwitch {
        OFF("false"),
        ON("true");

        private final String value;

        RecEngineSwitch(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
