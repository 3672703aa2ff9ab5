/*
 * Stand-in for the device platform's com.huawei.android.os.ServiceManagerEx: hands on to
 * android.os.ServiceManager.
 */
package com.huawei.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * System service lookup through android.os.ServiceManager; null when the service is not registered.
 */
public class ServiceManagerEx {
    private ServiceManagerEx() {
    }

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
