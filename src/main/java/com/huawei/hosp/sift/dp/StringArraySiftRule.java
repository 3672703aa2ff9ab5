/*
 * Matches a device string label against a list of strings. The filter rule arrives as a JSON array
 * and is turned into a List of strings. The device label named by the characteristic is read as a
 * String with an empty default. ContainTypeCal is given to the base class to test the device value
 * against the list.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.common.util.Logger;
import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.ContainTypeCal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 字符串匹配规则
 *
 */
public class StringArraySiftRule extends DevProfileSiftRule<JSONArray, String, List<String>, String> {
    /**
     * tag
     */
    private static final String TAG = "StringArraySiftRule";

    /**
     * 匹配规则  支持接入的平台identityService
     *
     * @param characteristicName        characteristicName
     * @param filterRule filterRule
     * @throws JSONException JSONException
     */
    public StringArraySiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, JSONArray.class, new ContainTypeCal());
    }

    @Override
    public AbilityIndex<String> getDataIndex(String characteristicName) {
        return AbilityIndex.generalDevLabel(characteristicName, String.class, "");
    }

    @Override
    public List<String> transitionFilterRule(JSONArray jsonArray) throws JSONException {
        // A null array yields an empty, immutable list instead of failing.
        if (jsonArray == null) {
            Logger.warn(TAG, "jsonArray is null");
            return Collections.emptyList();
        }
        int size = jsonArray.length();
        List<String> rule = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Array order is kept, so ["a","b"] becomes [a, b].
            rule.add(jsonArray.getString(i));
        }
        return rule;
    }

    @Override
    protected String transitionDevInfo(String deviceIdentities) {
        return deviceIdentities;
    }

}
