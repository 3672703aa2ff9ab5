/*
 * Builds the pass and reject lists for one sift request. buildDevAbility queries the capabilities
 * of the given devices using the service and characteristic ids held in QueryDpParamsManager, then
 * runs the result through DeviceAbilityFilterRule with the parsed rule groups. provideDevices and
 * provideFilteredDevices only return what the last build stored, so both give empty lists until
 * buildDevAbility has run through to filtering.
 */
package com.huawei.hosp.sift;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.QueryDpParams;
import com.huawei.hosp.data.QueryDpParamsManager;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.device.DeviceQuery;
import com.huawei.hosp.device.FilteredDeviceAbility;
import com.huawei.hosp.sift.base.DevAbilityBuilder;
import com.huawei.hosp.sift.base.SiftRule;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * the implement class of DevBuilder
 *
 */
public class HospDevBuilder implements DevAbilityBuilder {

    private static final String TAG = "HospDevBuilder";

    private static final int MIN_QUERY_PARAM = 1;

    private Optional<List<List<SiftRule>>> filterRuleOptional;

    private List<String> devList;

    private DeviceAbilityFilterRule deviceFilterRule;

    private List<DeviceAbility> deviceAbilityList = Collections.emptyList();

    private List<FilteredDeviceAbility> filteredDevices = Collections.emptyList();

    public HospDevBuilder(Optional<List<List<SiftRule>>> filterRuleOptional,
                          List<String> devList) {
        this.filterRuleOptional = filterRuleOptional;
        this.devList = devList;
    }

    /**
     * Copies the ids QueryDpParamsManager currently holds into new sets, allowing for null sets,
     * and clears the manager after the query, so a second call sees no ids unless they are
     * gathered again.
     */
    private List<DeviceAbility> queryDeviceAbilities(List<String> devList) {
        QueryDpParams queryDpParams = new QueryDpParams();
        Set<String> svrSet = new HashSet<>(MIN_QUERY_PARAM);
        Set<String> cccSet = new HashSet<>(MIN_QUERY_PARAM);
        Set<String> currentSvrSet = QueryDpParamsManager.getServiceIdSet();
        if (currentSvrSet != null) {
            svrSet.addAll(currentSvrSet);
        }
        Set<String> currentCccSet = QueryDpParamsManager.getCharacterIdSet();
        if (currentCccSet != null) {
            cccSet.addAll(currentCccSet);
        }
        queryDpParams.setServiceIdSet(svrSet);
        queryDpParams.setCharacterIdSet(cccSet);
        List<DeviceAbility> abilities = new DeviceQuery().queryDeviceAbility(devList, queryDpParams);
        QueryDpParamsManager.clearDpParamsSet();
        return abilities;
    }

    @Override
    public void buildDevAbility() {
        // These early returns leave both result lists empty, so with no devices or unparseable
        // rules no device shows up as passed or as rejected.
        if (devList == null || devList.isEmpty()) {
            Logger.warn(TAG, "enter device list is null or empty!");
            return;
        }

        if (!filterRuleOptional.isPresent()) {
            Logger.warn(TAG, "filter rule list is null, filter all device! Check filter rules.");
            return;
        }

        List<List<SiftRule>> filterRuleList = filterRuleOptional.get();

        List<DeviceAbility> queryDevices = queryDeviceAbilities(devList);

        // current filter rule is default
        if (deviceFilterRule == null) {
            // The filter is created once and then reused, so repeated builds on the same instance
            // add to the same rejected list.
            deviceFilterRule = new DeviceAbilityFilterRule();
        }

        deviceAbilityList = deviceFilterRule.filter(queryDevices, filterRuleList);
        // Keeps the list object returned by getFilteredDevices, which is the filter's own field.
        filteredDevices = deviceFilterRule.getFilteredDevices();
    }

    @Override
    public List<DeviceAbility> provideDevices() {
        return deviceAbilityList;
    }

    @Override
    public List<FilteredDeviceAbility> provideFilteredDevices() {
        return filteredDevices;
    }
}
