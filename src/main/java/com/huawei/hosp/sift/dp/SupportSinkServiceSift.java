/*
 * Matches on a device's supported-sink-service value. The String filter rule passes through
 * unchanged, and the device's Integer characteristic label defaults to -1. BitAbilityCal is given
 * to the base class to compare them.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.BitAbilityCal;

import org.json.JSONException;

/**
 * 匹配规则 supportSinkService
 *
 */
public class SupportSinkServiceSift extends DevProfileSiftRule<String, Integer, String, Integer> {

    /**
     * supportSinkService
     *
     * @param characteristicName characteristicName
     * @param filterRule         filterRule
     * @throws JSONException     JSONException
     */
    public SupportSinkServiceSift(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, String.class, new BitAbilityCal());
    }

    @Override
    public AbilityIndex<Integer> getDataIndex(String characteristicName) {
        return buildCommonCharLabel(characteristicName, Integer.class, -1);
    }

    @Override
    protected Integer transitionDevInfo(Integer supportServicesSet) {
        return supportServicesSet;
    }

    /**
     * The rule side stays a String while the device side is an Integer, and BitAbilityCal receives
     * both types as they are.
     */
    @Override
    public String transitionFilterRule(String rule) {
        return rule;
    }
}
