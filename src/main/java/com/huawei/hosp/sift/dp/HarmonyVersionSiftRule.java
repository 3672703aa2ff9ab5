/*
 * Matches on a device's version string. The String filter rule and the String characteristic label
 * named by the key passed to getDataIndex both pass through unchanged. VersionCheckCal is given to
 * the base class to check the device version against the rule.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.VersionCheckCal;

import org.json.JSONException;

/**
 * 版本规则 harmonyVersion
 *
 */
public class HarmonyVersionSiftRule extends DevProfileSiftRule<String, String, String, String> {
    /**
     * 构造函数
     *
     * @param characteristicName characteristicName
     * @param filterRule         filterRule
     * @throws JSONException     JSONException
     */
    public HarmonyVersionSiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, String.class, new VersionCheckCal());
    }

    @Override
    public AbilityIndex<String> getDataIndex(String osVer) {
        // A device without this label yields an empty string.
        return buildCommonCharLabel(osVer, String.class, "");
    }

    @Override
    protected String transitionDevInfo(String supportServicesSet) {
        return supportServicesSet;
    }

    @Override
    public String transitionFilterRule(String rule) {
        return rule;
    }
}
