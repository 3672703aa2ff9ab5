/*
 * Matches on a device's Boolean service status. The Boolean filter rule and the device's Boolean
 * characteristic label both pass through unchanged, and BoolCompareCal is given to the base class
 * to compare them.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.BoolCompareCal;

import org.json.JSONException;

/**
 * 匹配规则  服务使用状态serviceStatus
 *
 */
public class ServiceStatusSiftRule extends DevProfileSiftRule<Boolean, Boolean, Boolean, Boolean> {
    /**
     * 服务使用状态
     *
     * @param characteristicName characteristic name
     * @param filterRule         filter rule
     */
    public ServiceStatusSiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, Boolean.class, new BoolCompareCal());
    }

    @Override
    public AbilityIndex<Boolean> getDataIndex(String characteristicName) {
        // A device without this label counts as false.
        return buildCommonCharLabel(characteristicName, Boolean.class, Boolean.FALSE);
    }

    @Override
    protected Boolean transitionDevInfo(Boolean status) {
        return status;
    }

    @Override
    public Boolean transitionFilterRule(Boolean rule) {
        return rule;
    }
}
