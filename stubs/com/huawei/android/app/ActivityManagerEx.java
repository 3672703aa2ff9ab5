/*
 * Stand-in for the device platform's com.huawei.android.app.ActivityManagerEx. The device's
 * activity manager extensions are not rebuilt: no top activity is known, and foreground requests
 * are accepted without effect.
 */
package com.huawei.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Activity manager extensions.
 */
public class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    /**
     * The top activity's description; null because the stand-in tracks no activities.
     */
    public static Bundle getTopActivity() {
        return null;
    }

    public static void setProcessForeground(Binder token, int pid, boolean isForeground) throws RemoteException {
        if (token == null) {
            throw new RemoteException("token is null");
        }
    }
}
