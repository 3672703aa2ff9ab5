/*
 * Gson-mapped POI recognition rule configuration: a version string, the sub-rule list read from
 * subRulesInfos, and a subscribe parameter. isValid is the gate for a parsed config. It runs a
 * ConfigVerifyUtils check on each of the three fields, then requires every sub-rule's maxNumber to
 * parse as an int. parseVersionToInt gives the version as an int, or -1 when it cannot be parsed.
 */
package com.huawei.decision.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.List;

/**
 * POI识别规则配置类
 *
 */
public class PoiRuleConfig {
    private static final String TAG = "PoiRuleConfig";

    @SerializedName("config_version")
    private String configVersion;

    @SerializedName("subRulesInfos")
    private List<PoiSubRuleBean> subRules;

    /**
     * 订阅消息透传字段
     */
    @SerializedName("subscribeParam")
    private PoiSubscribeParam subscribeParam;

    /**
     * 获取配置版本
     *
     * @return 版本
     */
    public String getConfigVersion() {
        return configVersion;
    }

    /**
     * 获取子规则
     *
     * @return 子规则列表
     */
    public List<PoiSubRuleBean> getSubRules() {
        return subRules;
    }

    /**
     * 获取订阅参数
     *
     * @return PoiSubscribeParam
     */
    public PoiSubscribeParam getSubscribeParam() {
        return subscribeParam;
    }

    /**
     * configVersion转int类型
     *
     * @return int
     */
    public int parseVersionToInt() {
        try {
            // A null or non-numeric version such as "v2" throws NumberFormatException and falls
            // through to -1; "12" gives 12.
            return Integer.parseInt(configVersion);
        } catch (NumberFormatException e) {
            Logger.error(TAG, configVersion + " cant convert version to int");
        }

        // A configured version of "-1" also parses to -1, so callers cannot tell it apart from a
        // parse failure.
        return -1;
    }

    /**
     * 设置配置版本
     *
     * @param configVersion 配置版本
     */
    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    /**
     * 设置子规则配置
     *
     * @param subRules 子规则
     */
    public void setSubRules(List<PoiSubRuleBean> subRules) {
        this.subRules = subRules;
    }

    /**
     * 设置订阅参数
     *
     * @param subscribeParam 订阅参数
     */
    public void setSubscribeParam(PoiSubscribeParam subscribeParam) {
        this.subscribeParam = subscribeParam;
    }

    /**
     * 判断结果是否不包含缺失字段
     *
     * @return boolean
     */
    public boolean isValid() {
        try {
            ConfigVerifyUtils.checkString(configVersion, TAG + ".configVersion is missing");
            ConfigVerifyUtils.checkCollection(subRules, TAG + ".subRulesInfos is not collection");
            ConfigVerifyUtils.checkNull(subscribeParam, TAG + ".subscribeParam is missing");
            // Reached only when none of the checks above threw. allMatch stops at the first
            // sub-rule whose maxNumber is null or non-numeric, and that parse logs an error.
            return subRules.stream().allMatch(PoiSubRuleBean::hasValidMaxNumber);
        } catch (IntelligenceRuntimeException e) {
            // An IntelligenceRuntimeException from any check is logged and turns into a false
            // result.
            Logger.error(TAG, SensitiveUtil.getMessage(e));
        }

        return false;
    }
}
