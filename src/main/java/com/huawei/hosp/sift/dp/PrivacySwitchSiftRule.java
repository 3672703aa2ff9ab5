/*
 * Matches on a device's privacy switch value. The Integer filter rule and the device's Integer
 * characteristic label both pass through unchanged, and IntEqualCal is given to the base class to
 * compare them.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.IntEqualCal;

import org.json.JSONException;

/**
 * 匹配规则 privacySwitch
 *
 */
public class PrivacySwitchSiftRule extends DevProfileSiftRule<Integer, Integer, Integer, Integer> {
    /**
     * privacySwitch
     *
     * @param characteristicName characteristicName
     * @param filterRule         filterRule
     * @throws JSONException     JSONException
     */
    public PrivacySwitchSiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, Integer.class, new IntEqualCal());
    }

    @Override
    public AbilityIndex<Integer> getDataIndex(String characteristicName) {
        // A device without this label yields -1.
        return buildCommonCharLabel(characteristicName, Integer.class, -1);
    }

    @Override
    protected Integer transitionDevInfo(Integer supportServicesSet) {
        return supportServicesSet;
    }

    @Override
    public Integer transitionFilterRule(Integer rule) {
        return rule;
    }
}
