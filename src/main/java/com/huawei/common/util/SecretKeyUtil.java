/*
 * Reads shared keys by path from the AGConnect options, initializing the AGConnect instance from
 * the application context the first time it is needed.
 */
package com.huawei.common.util;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.recsys.HwRecSysApp;

public class SecretKeyUtil {

    /**
     * 获取共享密钥.
     */
    public static String getAuthShareKey() {
        return getString("/auth_share_key");
    }

    /**
     * 获取车机授权共享密钥.
     */
    public static String getCarAuthShareKey() {
        return getString("/car_auth_share_key");
    }

    /**
     * 获取密钥共享信息.
     * @param key 密钥KEY
     * @return 密钥信息
     */
    private static String getString(String key) {
        // Lazy initialization means callers need no setup step first, but it depends on the
        // application instance already existing.
        if (AGConnectInstance.getInstance() == null) {
            HwRecSysApp instance = HwRecSysApp.getInstance();
            AGConnectInstance.initialize(instance.getApplicationContext());
        }
        return AGConnectInstance.getInstance().getOptions().getString(key);
    }
}
