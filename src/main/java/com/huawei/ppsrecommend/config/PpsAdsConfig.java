/*
 * Holds the ads recommendation settings: version, switch, interaction types, frequency limit and
 * intent top-K. It persists them as JSON under the key ppsAdsConfig in the decision-flow key-value
 * store. The static queries reparse that stored JSON on each call, so they see whatever
 * savePpsAdsConfig last wrote. Version checks compare an incoming config against that stored
 * record.
 */
package com.huawei.ppsrecommend.config;

import android.text.TextUtils;

import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Arrays;
import java.util.Optional;

/**
 * PpsAdsConfig相关维护类
 */
@DecisionflowImportable
public class PpsAdsConfig {
    private static final String TAG = "PpsAdsConfig";

    /**
     * -1 marks a config with no valid version, which isSatisfyVersion always rejects.
     */
    private int version = -1;

    private String resourceId;

    private String interactionType;

    private String adSwitch;

    // 默认频控次数
    private int frequencyControlNum = 15;

    private int intentListTopK = 10;

    public static int getLocalVersion() {
        // Returns -1 when nothing is stored or the stored JSON fails to parse.
        return queryPpsAdsConfig().map(PpsAdsConfig::getVersion).orElse(-1);
    }

    public static boolean isLocalSwitchOff() {
        // An absent or unparsable stored config counts as switched on.
        return queryPpsAdsConfig().map(PpsAdsConfig::isSwitchOff).orElse(false);
    }

    /**
     * 查询当前本地的adsConfig资源
     */
    public static Optional<PpsAdsConfig> queryPpsAdsConfig() {
        String ppsAdsConfigStr = DecisionflowKeyValueHelper.query("ppsAdsConfig");
        return JsonUtils.jsonToBean(ppsAdsConfigStr, PpsAdsConfig.class);
    }

    public String getAdSwitch() {
        return adSwitch;
    }

    public int getFrequencyControlNum() {
        return frequencyControlNum;
    }

    public int getIntentListTopK() {
        return intentListTopK;
    }

    public String getInteractionType() {
        return interactionType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getVersion() {
        return version;
    }

    public boolean isCoarseInteractionType(String type) {
        if (TextUtils.isEmpty(this.interactionType)) {
            return false;
        } else {
            // Exact match against the comma-separated list, with no trimming. For "a,b", "b"
            // matches. For "a, b" the element is " b", so "b" does not match.
            return Arrays.asList(this.interactionType.split(",")).contains(type);
        }
    }

    /**
     * 传入版本，判断adsConfig版本是否满足请求更新的条件
     *
     * @param motivateVersion 调用者自定义的version
     */
    public boolean isSatisfyVersion(int motivateVersion) {
        // 本地版本异常
        if (version == -1) {
            Logger.info(TAG, "resource version is invalid.");
            return false;
        }
        // Only a strictly newer version passes: version 5 against 4 gives true, and against 5
        // gives false.
        return version > motivateVersion;
    }

    public boolean isSatisfyVersion() {
        // Compares this instance's version with the stored one. With nothing stored, the local
        // version is -1, so any version of 0 or more qualifies.
        return isSatisfyVersion(getLocalVersion());
    }

    public boolean isSwitchOff() {
        // Case-sensitive match, so a null or "OFF" switch counts as on.
        return "off".equals(adSwitch);
    }

    /**
     * save ppsAdConfig
     */
    public void savePpsAdsConfig() {
        // Overwrites the record that queryPpsAdsConfig and getLocalVersion read, so saving changes
        // the local version used by later checks.
        DecisionflowKeyValueHelper.insertOrUpdate("ppsAdsConfig", JsonUtils.beanToJson(this));
    }

    public void setAdSwitch(String adSwitch) {
        this.adSwitch = adSwitch;
    }

    public void setFrequencyControlNum(int frequencyControlNum) {
        this.frequencyControlNum = frequencyControlNum;
    }

    public void setIntentListTopK(int intentListTopK) {
        this.intentListTopK = intentListTopK;
    }

    public void setInteractionType(String interactionType) {
        this.interactionType = interactionType;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 校验ppsrecommend配置
     *
     * @return true:校验成功   false:校验失败
     */
    public boolean verifyConfig() {
        try {
            // Only resourceId is checked here. When checkString rejects it with
            // IntelligenceRuntimeException, the error is logged and the result becomes false.
            ConfigVerifyUtils.checkString(resourceId, "resourceId is missing");
        } catch (IntelligenceRuntimeException e) {
            Logger.error(TAG, SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }
}
