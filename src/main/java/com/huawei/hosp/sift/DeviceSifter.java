package com.huawei.hosp.sift;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.device.FilteredDeviceAbility;
import com.huawei.hosp.sift.base.SiftRule;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * the DevSifter class which offers public interface for sift device
 *
 */
public class DeviceSifter {

    private static final String TAG = "DeviceSifter";

    /**
     * device sift method
     * 
     * @param deviceList device list
     * @param filterRuleList filter rule list
     * @return sift result including pass devices and not pass devices with their filter code.
     */
    public SiftResult deviceSift(List<String> deviceList, String filterRuleList) {
        // Throws if deviceList is null, since it is streamed before any check.
        Logger.info(TAG, "[DeviceList and filterRuleList from DM]-devices=%s, filterRules: %s ",
                deviceList.stream().map(CommonUtil::anonymous).collect(Collectors.toList()), filterRuleList);

        HospRuleParse ruleParse = new HospRuleParse();
        // An empty Optional means the rules were unparseable, which leads the builder to pass no
        // devices.
        Optional<List<List<SiftRule>>> parsedRuleOptional = ruleParse.parseFilterRule(filterRuleList);

        HospDevBuilder builder = new HospDevBuilder(parsedRuleOptional, deviceList);

        DevAbilityDirector director = new DevAbilityDirector(builder);
        // get pass devices
        List<DeviceAbility> passDevices = director.produceDevAbility();
        // get filtered devices and filter code
        List<FilteredDeviceAbility> notPassDevices = director.produceFilteredDevices();

        return new SiftResult(passDevices, notPassDevices);
    }

    /**
     * the sift result class
     *
     */
    public static class SiftResult {
        /**
         * The two lists come straight from the builder and are not copied.
         */
        private SiftResult(List<DeviceAbility> passDevices, List<FilteredDeviceAbility> notPassDevices) {
            this.passDevices = passDevices;
            this.notPassDevices = notPassDevices;
        }

        private List<DeviceAbility> passDevices;

        private List<FilteredDeviceAbility> notPassDevices;

        public List<FilteredDeviceAbility> getNotPassDevices() {
            return notPassDevices;
        }

        public List<DeviceAbility> getPassDevices() {
            return passDevices;
        }
    }
}
