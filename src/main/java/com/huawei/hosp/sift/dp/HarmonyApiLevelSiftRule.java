/*
 * Matches on a device's API level. The Integer filter rule and the device's Integer characteristic
 * label both pass through unchanged, and IntGreaterEqualCal is given to the base class to compare
 * them.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.IntGreaterEqualCal;

import org.json.JSONException;

/**
 * 匹配规则 harmonyApiLevel
 *
 */
public class HarmonyApiLevelSiftRule extends DevProfileSiftRule<Integer, Integer, Integer, Integer> {
    /**
     * harmonyApiLevel
     *
     * @param characteristicName characteristicName
     * @param filterRule         filterRule
     * @throws JSONException     JSONException
     */
    public HarmonyApiLevelSiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, Integer.class, new IntGreaterEqualCal());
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
