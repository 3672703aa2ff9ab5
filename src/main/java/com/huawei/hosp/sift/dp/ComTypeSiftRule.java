/*
 * Matches on the comType value. The Integer filter rule and the Integer device label named by
 * serviceId both pass through unchanged, and the base class is given a ComTypeCustomCal to compare
 * them.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.ComTypeCustomCal;

import org.json.JSONException;

/**
 * querySupCharacteristic/comType
 *
 */
public class ComTypeSiftRule extends DevProfileSiftRule<Integer, Integer, Integer, Integer> {
    /**
     * A device that has no label under this key reports this value.
     */
    private static final int DEFAULT_COM_TYPE = 0;

    /**
     * querySupCharacteristic/comType
     *
     * @param serviceId   serviceId
     * @param filterRule filterRule
     * @throws JSONException JSONException
     */
    public ComTypeSiftRule(String serviceId, Object filterRule) throws JSONException {
        super(serviceId, filterRule, Integer.class, new ComTypeCustomCal());
    }

    @Override
    public AbilityIndex<Integer> getDataIndex(String serviceId) {
        // The serviceId argument is used as the label key.
        return AbilityIndex.generalDevLabel(serviceId, Integer.class, DEFAULT_COM_TYPE);
    }

    @Override
    protected Integer transitionDevInfo(Integer dataIndex) {
        return dataIndex;
    }

    @Override
    public Integer transitionFilterRule(Integer rule) {
        return rule;
    }
}
