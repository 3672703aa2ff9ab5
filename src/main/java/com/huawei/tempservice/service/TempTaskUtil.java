/*
 * Asks ActivityManagerEx to mark the current process as foreground or not, passing a fresh Binder
 * token and the process id; remote and security errors are only logged. TempTaskServiceImpl calls
 * it with false just before killing its process.
 */
package com.huawei.tempservice.service;

import android.os.Binder;
import android.os.Process;
import android.os.RemoteException;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.common.util.Logger;

public class TempTaskUtil {
    private static final String logTag = "TempTaskConstants";


    private TempTaskUtil() {
    }

    public static void setProcessForeground(boolean foreground) {
        try {
            int pid = Process.myPid();
            Logger.info(logTag, "set process foreground " + foreground + " pid:" + pid);
            ActivityManagerEx.setProcessForeground(new Binder(), pid, foreground);
        } catch (RemoteException e) {
            Logger.error(logTag, "RemoteException occurs while set process foreground");
        } catch (SecurityException e) {
            Logger.error(logTag, "SecurityException occurs while set process foreground");
        }
    }
}
