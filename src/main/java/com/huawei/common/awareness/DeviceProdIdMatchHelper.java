/*
 * Decides whether a user rule of product ids, joined by ";", matches the product ids of devices
 * bound on this device. It fetches the bound device list through DeviceProfileCpt with a
 * short-lived client. It then pulls each device's String "prodId" from its profile map and
 * compares the two lists. Depending on the flag, every user id must be present or any one overlap
 * is enough. Any empty input or empty intermediate list makes the result false.
 */
package com.huawei.common.awareness;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.profile.DeviceProfileCpt;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.profile.DeviceProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 设备是否匹配
 *
 * @see com.huawei.profile.profile.DeviceProfile
 */
@DecisionflowImportable
public class DeviceProdIdMatchHelper {
    private static final String TAG = "DeviceProdIdMatchHelper";
    /**
     * Separator for the user rule string; entries are not trimmed, so "A; B" yields " B", which
     * will not equal "B".
     */
    private static final String PARAMS_SEP = ";";

    private DeviceProdIdMatchHelper() {
    }

    /**
     * 提取绑定设备的productId
     *
     * @param localBindDevices 本地绑定设备列表
     * @return 设备的productId列表
     */
    private static List<String> getBindProdIdList(List<DeviceProfile> localBindDevices) {
        // 进行productId的提取
        return localBindDevices.stream()
            .filter(Objects::nonNull)
            .map(DeviceProfile::getProfile)
            .filter(Objects::nonNull)
            .map(profile -> profile.get("prodId"))
            .filter(String.class::isInstance)
            .map(String.class::cast)
            .collect(Collectors.toList());
    }

    /**
     * get local bind device
     *
     * @return 本地绑定设备列表
     */
    private static List<DeviceProfile> getLocalBindDevices() {
        // The client is used only for this one fetch and is disconnected before the list is
        // returned.
        ProfileClient profileClient = DeviceProfileCpt.getInstance().getClient();
        // 数据过滤
        ArrayList<String> domainList = new ArrayList<>(
            Collections.singletonList("cloud_local_domain"));
        // Limits the fetch to the "cloud_local_domain" domain.
        List<DeviceProfile> localBindDevices = DeviceProfileCpt.getInstance()
            .getLocalBindDeviceList(profileClient, true, domainList);
        profileClient.disconnect();
        return localBindDevices;
    }

    /**
     * 当前设备是否满足用户ProdIdList的规则
     *
     * @param userProdIdList 参数
     * @param isAllMatch     true-和设备有关的所有请求条件满足;false-和设备有关的请求条件满足1个
     * @return true：匹配，false：不匹配
     */
    @DecisionflowImportable
    public static boolean isDeviceMatches(String userProdIdList, boolean isAllMatch) {
        if (TextUtils.isEmpty(userProdIdList)) {
            Logger.warn(TAG, "userProdIdListRule is null or empty!");
            return false;
        }

        // String.split drops trailing empty entries but keeps inner ones, so "A;;B" gives [A, "",
        // B].
        List<String> paramsList = Arrays.asList(userProdIdList.split(PARAMS_SEP));
        Logger.debug(TAG, "userProdIdList %s , isAllMatch %b", paramsList, isAllMatch);

        // Reached when the rule has only separators: ";".split(";") gives an empty array.
        if (paramsList.isEmpty()) {
            Logger.warn(TAG, "userProdIdList is empty!");
            return false;
        }

        // 获取到对应的绑定设备
        List<DeviceProfile> localBindDevices = getLocalBindDevices();
        // 进行是否存在绑定设备的判断
        if (localBindDevices == null || localBindDevices.isEmpty()) {
            // No bound devices means no rule can match, in either mode.
            Logger.warn(TAG, "localBindDevices is null or empty!");
            return false;
        }

        // 进行设备的productId的获取
        List<String> localBindProdIdList = getBindProdIdList(localBindDevices);
        Logger.debug(TAG, "localBindProdIdList %s ", localBindProdIdList);

        if (localBindProdIdList.isEmpty()) {
            // Bound devices were found, but none carried a String prodId in its profile.
            Logger.warn(TAG, "localBindProdIdList is empty!");
            return false;
        }

        boolean matches = isMatched(isAllMatch, paramsList, localBindProdIdList);
        Logger.debug(TAG, "matched result %s ", matches);
        return matches;
    }

    private static boolean isMatched(boolean isAllMatch, List<String> paramsList, List<String> localBindProdIdList) {
        // For user [A, B] and bound [A, C], all-match is false because B is missing, and any-match
        // is true through A. Duplicates on either side do not change either result.
        return isAllMatch ? localBindProdIdList.containsAll(paramsList)
            : localBindProdIdList.stream().anyMatch(paramsList::contains);
    }
}
