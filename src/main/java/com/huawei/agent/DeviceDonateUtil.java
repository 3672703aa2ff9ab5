/*
 * Converts profile DeviceInfo entries into DonateDeviceInfo records and reports them to the CA
 * data access layer as one JSON payload. The work runs on a shared limited thread pool, so
 * donateDevices returns at once and the outcome is only logged.
 */
package com.huawei.agent;

import com.huawei.agent.data.DonateDeviceInfo;
import com.huawei.assemble.product.HwDeviceType;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.awareness.ca.CaDataAccessHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.hiai.awareness.dataaccess.DataBean;
import com.huawei.profile.data.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceDonateUtil {
    private static final String TAG = "DeviceDonateUtil";
    private DeviceDonateUtil() {}

    /**
     * 上报设备列表
     *
     * @param deviceInfoList 设备列表
     */
    public static void donateDevices(List<DeviceInfo> deviceInfoList) {
        // Everything below runs on the pool thread, including building the records, so the
        // caller's list is read after donateDevices has returned.
        ThreadPool.LIMITED_TASK_EXECUTOR.execute(() -> {
            List<DonateDeviceInfo> donateDeviceInfos = buildDonateDeviceInfos(deviceInfoList);
            if (donateDeviceInfos == null || donateDeviceInfos.isEmpty()) {
                Logger.warn(TAG, "No device to donate");
                return;
            }
            String deviceType = ProductRatGenerator.getProductRat().getDevice();
            // The local product type is checked on every call; on HW_TV or HW_MTV nothing is
            // reported.
            if (HwDeviceType.HW_TV.getTypeName().equals(deviceType)
                || HwDeviceType.HW_MTV.getTypeName().equals(deviceType)) {
                Logger.warn(TAG, "Current device is %s, no need to donate", deviceType);
                return;
            }
            // The bean carries a fixed source string and the records serialized by JsonUtils. A
            // false result from reportDataToCa is only logged and is not retried.
            DataBean dataBean = CaDataAccessHelper.generateCaDataBean("device.discovered");
            dataBean.setContent("source", "com.huawei.profile")
                .setContent("devices", JsonUtils.beanToJson(donateDeviceInfos));
            boolean result = CaDataAccessHelper.reportDataToCa(dataBean);
            String msg = result ? "success: " + donateDeviceInfos : "fail";
            Logger.info(TAG, "Donate devices to CA %s", msg);
        });
    }

    /**
     * 解析设备列表
     *
     * @param deviceInfoList 设备列表
     * @return 捐赠设备列表
     */
    public static List<DonateDeviceInfo> buildDonateDeviceInfos(List<DeviceInfo> deviceInfoList) {
        // Null or empty input yields an immutable empty list, which donateDevices treats as
        // nothing to donate.
        if (deviceInfoList == null || deviceInfoList.isEmpty()) {
            return Collections.emptyList();
        }
        List<DonateDeviceInfo> donateDeviceInfos = new ArrayList<>(deviceInfoList.size());
        for (DeviceInfo info : deviceInfoList) {
            // Devices map one to one in input order. Each entry takes its own
            // System.currentTimeMillis() stamp, so stamps can differ slightly across a long list.
            DonateDeviceInfo donateDeviceInfo = DonateDeviceInfo.builder().deviceId(info.getDeviceId())
                .deviceType(info.getDeviceType())
                .devName(info.getDeviceName())
                .devListType(info.getMixedListType())
                .devReportTime(System.currentTimeMillis())
                .build();
            donateDeviceInfos.add(donateDeviceInfo);
        }
        return donateDeviceInfos;
    }
}
