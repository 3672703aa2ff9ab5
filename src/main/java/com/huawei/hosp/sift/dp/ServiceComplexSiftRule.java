/*
 * Matches devices against a logical expression over service ids. The expression string is kept as
 * the filter rule, while the device side is the list of services returned by
 * AbilityIndex.generalSerLabel. ContainAbilityCal is given to the base class to evaluate one
 * against the other.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.hosp.data.QueryDpParamsManager;
import com.huawei.hosp.sift.AbilityIndex;
import com.huawei.hosp.sift.LogicParse;
import com.huawei.hosp.sift.base.DevProfileSiftRule;
import com.huawei.hosp.sift.cal.ContainAbilityCal;

import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

/**
 * serviceId 复杂逻辑表达式
 *
 */
public class ServiceComplexSiftRule extends DevProfileSiftRule<String, List<String>, String, List<String>> {
    /**
     * 构造函数
     * @param characteristicName characteristicName
     * @param filterRule filterRule
     * @throws JSONException JSONException
     */
    public ServiceComplexSiftRule(String characteristicName, Object filterRule) throws JSONException {
        super(characteristicName, filterRule, String.class, new ContainAbilityCal());
    }


    @Override
    public AbilityIndex<List<String>> getDataIndex(String serviceId) {
        return AbilityIndex.generalSerLabel(serviceId);
    }

    @Override
    public String transitionFilterRule(String rule) {
        // The ids returned from the expression are registered as service ids to query, and the
        // expression itself is returned unchanged.
        List<String> charIdList = LogicParse.elementParseUniq(rule);
        QueryDpParamsManager.updateServiceIdSet(new HashSet<String>(charIdList));
        return rule;
    }

    @Override
    protected List<String> transitionDevInfo(List<String> supportServicesSet) {
        return supportServicesSet;
    }
}
