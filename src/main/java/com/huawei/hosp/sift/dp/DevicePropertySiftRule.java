/*
 * Matches on whether a device is a lite device. The filter rule is taken as a String, and the
 * device side is the Boolean label isLiteDevice, which defaults to false. DevicePropertyCal is
 * given to the base class to compare the two.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.DevicePropertyCal;

import org.json.JSONException;

/**
 * deviceProperty
 *
 */
public class DevicePropertySiftRule extends DevProfileSiftRule<String, Boolean, String, Boolean> {
    /**
     * deviceProperty
     *
     * @param characteristicName characteristicName
     * @param filterRule         deviceProperty
     * @throws JSONException JSONException
     */
    public DevicePropertySiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, String.class, new DevicePropertyCal());
    }

    @Override
    public AbilityIndex<Boolean> getDataIndex(String characteristicName) {
        // The characteristicName argument is ignored, so every instance reads the same
        // isLiteDevice label.
        return AbilityIndex.generalDevLabel("isLiteDevice", Boolean.class, Boolean.FALSE);
    }

    @Override
    protected Boolean transitionDevInfo(Boolean isLeatherNode) {
        return isLeatherNode;
    }

    @Override
    public String transitionFilterRule(String rule) throws JSONException {
        return rule;
    }
    
}
