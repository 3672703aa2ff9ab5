/*
 * Decides a target-bundle filter by building two FaBundle values from the JSON filter rule in
 * rawFilterRule. The host side, returned by transitionFilterRule, is looked up on the local
 * device. The device side, returned by getRawDevInfoFormPort and passed through unchanged by
 * transitionDevInfo, is looked up on the remote device named by the inherited deviceAbility field.
 * Both lookups go through BundleManager.getBundleInfo, and in each one a pair of explicit version
 * codes from the filter overrides the codes that were found.
 */
package com.huawei.hosp.sift.fa;

import android.text.TextUtils;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hosp.data.FaFilter;
import com.huawei.hosp.device.BundleManager;
import com.huawei.hosp.device.DeviceAbility;
import com.huawei.hosp.device.FaBundle;
import com.huawei.hosp.sift.base.ExtraDataSiftRule;
import com.huawei.hosp.sift.cal.TargetBundleNameCal;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.profile.AbstractProfileValue;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;

public class TargetBundleNameSiftRule extends
    ExtraDataSiftRule<String, FaBundle, FaBundle, FaBundle> {
    private static final String TAG = "TargetBundleNameSiftRule";

    /**
     * Constructor of TargetBundleNameSiftRule
     *
     * @param filterRule filterRules to be translated method
     * @param extraData Additional information used to make the final judgment
     * @throws JSONException JSONException
     */
    public TargetBundleNameSiftRule(String filterRule, Object extraData)
        throws JSONException {
        // Passes the rule, its String type and a new TargetBundleNameCal up to ExtraDataSiftRule;
        // this class adds no state of its own.
        super(filterRule, extraData, String.class,
            new TargetBundleNameCal());

    }

    /**
     * Builds the host-side bundle by the filter's local bundle name first and then, if that name
     * is blank or not found, by the target bundle name, both under the host device id. A rule that
     * does not parse as FaFilter gives FaBundle.EMPTY_FABUNDLE.
     */
    private FaBundle getHostBundle() {
        Optional<FaFilter> opt = JsonUtils.jsonToBean(rawFilterRule, FaFilter.class);
        if (!opt.isPresent()) {
            return FaBundle.EMPTY_FABUNDLE;
        }
        FaFilter faFilter = opt.get();
        Optional<FaBundle> bundleOpt = Optional.empty();

        // Kept so the fallback lookup can reuse the id without asking the profile service again;
        // it stays null when no local name is given.
        String hostDevId = null;
        if (!TextUtils.isEmpty(faFilter.getLocalBundleName())) {
            String packageName = faFilter.getLocalBundleName();
            hostDevId = getHostUdId();

            // get fa bundle from fabundleManager
            bundleOpt = BundleManager
                .getBundleInfo(hostDevId, packageName);
        }

        // get fa bundle by the appName
        if (!bundleOpt.isPresent()) {
            String appName = faFilter.getTargetBundleName();
            String dstDevId =
                TextUtils.isEmpty(hostDevId) ? getHostUdId() : hostDevId;
            bundleOpt = BundleManager.getBundleInfo(dstDevId, appName);
        }

        // without explicit local version codes, use the bundle as found
        if (faFilter.getLocalVersionCode() == -1
            || faFilter.getLocalMinCompatibleVersionCode() == -1) {
            // A -1 in either code keeps the codes of the bundle found, and a miss gives the shared
            // empty bundle.
            return bundleOpt.orElse(FaBundle.EMPTY_FABUNDLE);
        }
        // When both codes are given they override the found bundle's codes, and a miss still
        // yields a bundle. For example, local codes 5 and 3 with no match give a blank bundle with
        // versionCode 5 and minCompatibleVersionCode 3.
        FaBundle faBundle = bundleOpt.orElse(new FaBundle());

        faBundle.setVersionCode(faFilter.getLocalVersionCode());
        faBundle.setMinCompatibleVersionCode(
            faFilter.getLocalMinCompatibleVersionCode());
        return faBundle;
    }

    /**
     * Asks the device profile service for the host device of type "system" and returns its id. It
     * returns an empty string when no device comes back or its id is empty.
     */
    private String getHostUdId() {
        ProfileClient pClient = DeviceProfileCpt.getInstance().getClient();
        List<String> deviceTypes = Arrays.asList(new String[]{"system"});
        AbstractProfileValue devInfo = DeviceProfileCpt
            .getInstance()
            .getHostDevice(pClient, deviceTypes, null);
        if (devInfo == null) {
            Logger.warn(TAG, "get host device id failed");
            return "";
        }
        Logger.info(TAG, "host device id is %s",
            CommonUtil.anonymous(devInfo.getDeviceId()));
        String deviceId = devInfo.getDeviceId();
        pClient.disconnect();
        return !TextUtils.isEmpty(deviceId) ? deviceId : "";
    }

    /**
     * Looks up the target bundle name under the deviceAbility's network id, then sets that
     * device's id, not the network id, on the result.
     */
    private FaBundle getTargetFaBundle() {
        Optional<FaFilter> opt = JsonUtils.jsonToBean(rawFilterRule, FaFilter.class);
        if (!opt.isPresent()) {
            return FaBundle.EMPTY_FABUNDLE;
        }
        FaFilter faFilter = opt.get();

        // get fa bundle from fabundleManager
        Optional<FaBundle> bundleOpt = BundleManager.getBundleInfo(
            deviceAbility.getNetworkId(), faFilter.getTargetBundleName());

        if (faFilter.getTargetVersionCode() == -1
            || faFilter.getTargetMinCompatibleVersionCode() == -1) {
            // Without both target codes, a miss gives the empty bundle as is, so only a found
            // bundle gets the device id.
            if (!bundleOpt.isPresent()) {
                return FaBundle.EMPTY_FABUNDLE;
            }
            bundleOpt.get().setDeviceId(deviceAbility.getDeviceId());
            return bundleOpt.get();
        }
        // With both codes given, a miss yields a blank bundle carrying the filter's codes and the
        // device id.
        FaBundle faBundle = bundleOpt.orElse(new FaBundle());

        faBundle.setVersionCode(faFilter.getTargetVersionCode());
        faBundle
            .setMinCompatibleVersionCode(
                faFilter.getTargetMinCompatibleVersionCode());
        faBundle.setDeviceId(deviceAbility.getDeviceId());
        return faBundle;
    }

    @Override
    public boolean sift(DeviceAbility deviceAbility) {
        return super.sift(deviceAbility);
    }

    @Override
    protected FaBundle getRawDevInfoFormPort() {
        // deviceAbility is inherited state; when it is null there is no device to query, so the
        // empty bundle is returned.
        if (deviceAbility == null) {
            Logger.warn(TAG, "deviceAbility is Empty");
            return FaBundle.EMPTY_FABUNDLE;
        }
        return getTargetFaBundle();
    }

    @Override
    public FaBundle transitionFilterRule(String str) {
        return getHostBundle();
    }

    @Override
    protected FaBundle transitionDevInfo(FaBundle faBundle) {
        return faBundle;
    }
}
