/*
 * Static entry points that take a resource key, resolve it to the device-specific resource id and
 * drive IntentServiceDataServiceImpl. resolveResourceId returns the car id when the product's
 * device equals the car type name and the phone id otherwise. An empty or unknown key yields an
 * empty id, and each method then returns after a warning. Registration first settles which version
 * to use, while the mobile variants only log whether the channel call returned success.
 */
package com.huawei.atom.idschannel;

import android.text.TextUtils;

import com.huawei.assemble.product.HwDeviceType;
import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.common.util.Logger;

/**
 * 与 ids 交互接口的代理类
 *
 */
public class RegisterToIdsProxy {

    private static final String TAG = "RegisterToIdsProxy";

    private static final int INVALID_VERSION = -1;

    /**
     * E.g. key "suggestion_recsys" gives "suggestion_recsys_car_group" on a car device and
     * "suggestion_recsys_group" elsewhere.
     */
    private static String resolveResourceId(String resIdKey) {
        if (TextUtils.isEmpty(resIdKey)) {
            Logger.warn(TAG, "resourceIdKey is empty");
            return "";
        }
        RegisterResId registerResId = RegisterResId.valueOfKey(resIdKey);

        String productClass = HwDeviceType.HW_CAR.getTypeName();
        if (productClass.equals(ProductRatGenerator.getProductRat().getDevice())) {
            return registerResId.getRecIdCar();
        }
        return registerResId.getRecIdPhone();
    }

    /**
     * 注册资源
     *
     * @param resIdKey 资源id的key
     * @param version 默认版本号
     */
    public static void registerResource(String resIdKey, int version) {
        String resourceId = resolveResourceId(resIdKey);
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "get resourceId by resIdKey is null");
            return;
        }

        IntentServiceDataServiceImpl intentServiceDataService = new IntentServiceDataServiceImpl();
        // getIdsVersion returns the locally saved version. With none saved, the caller's version
        // is stored as local; otherwise the stored one replaces it, so a saved 7 wins over a
        // passed 3.
        int idsVersion = intentServiceDataService.getIdsVersion(resourceId);
        if (idsVersion == INVALID_VERSION) {
            CommonResourceRegisterUtil.setLocalVersion(resourceId, version);
        } else {
            version = idsVersion;
        }
        // Goes through the version-based path choice in
        // CommonResourceRegisterUtil.registerResource, without mobile support.
        intentServiceDataService.registerResourceToIds(resourceId, version, false);
    }

    /**
     * 将资源注册到手机端
     *
     * @param resIdKey 资源id的key
     */
    public static void registerSupportMobile(String resIdKey) {
        String resourceId = resolveResourceId(resIdKey);
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "registerSupportMobile: get resourceId by resIdKey is null");
            return;
        }
        IntentServiceDataServiceImpl intentServiceDataService = new IntentServiceDataServiceImpl();
        // This call performs a mobile registration; the flag only reports whether it returned
        // success.
        boolean isRegister = intentServiceDataService.isResourceRegisteredSupportMobile(resourceId);
        Logger.info(TAG, "Resource %s register support mobile is success %b",
                resourceId, isRegister);
    }

    /**
     * 数据资源反注册
     *
     * @param resIdKey 资源id的key
     */
    public static void unregisterResource(String resIdKey) {
        String resourceId = resolveResourceId(resIdKey);
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "unRegister: get resourceId by resIdKey is null");
            return;
        }
        IntentServiceDataServiceImpl intentServiceDataService = new IntentServiceDataServiceImpl();
        Logger.info(TAG, "unregister presentTableResourceId:%s", resourceId);
        // The result is discarded; unregistering also detaches the resource's observer.
        intentServiceDataService.unregisterResourceToIds(resourceId, false);
    }

    /**
     * 在手机端反注册资源
     *
     * @param resIdKey 资源id的key
     */
    public static void unregisterSupportMobile(String resIdKey) {
        String resourceId = resolveResourceId(resIdKey);
        if (TextUtils.isEmpty(resourceId)) {
            Logger.warn(TAG, "unRegisterSupportMobile: get resourceId by resIdKey is null");
            return;
        }
        IntentServiceDataServiceImpl intentServiceDataService = new IntentServiceDataServiceImpl();
        // Performs a mobile unregistration whose result is only logged.
        boolean unregisterSuccess = intentServiceDataService.isResourceUnregisteredSupportMobile(
                resourceId);
        Logger.info(TAG, "Resource %s unregister support mobile is success %b",
                resourceId, unregisterSuccess);
    }
}
