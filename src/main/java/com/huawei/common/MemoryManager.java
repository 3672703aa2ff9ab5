/*
 * Decides once, when the class loads, whether to arm a task that records the current time and then
 * kills this app's own process, and offers calls that push that task back or ask for garbage
 * collection. The task is armed only when the "auto_test" switch is off, the stored kill time is
 * below AdbUtil.getSystemBootTime(), and ADB and USB charging are both reported on. protectMemory
 * restarts a one-minute countdown to that task, and releaseMemory may also post a garbage
 * collection request before it calls protectMemory.
 */
package com.huawei.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.AdbUtil;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.DelayedExTask;

import java.util.concurrent.TimeUnit;

/**
 * 内存管理，优化策略
 *
 */
public class MemoryManager {
    private static final String TAG = "MemoryManager";

    private static final String SP_MEMORY_MANAGER = "sp_memory_manager";

    private static final String KILL_PROCESS_TIME = "killProcessTime";

    /**
     * Stays null unless the static block armed it, and protectMemory checks for null before using
     * it.
     */
    private static DelayedExTask delaySuicide;

    // shared instance so that removeCallbacks drops a still pending task
    private static final Runnable CLEAR_MEMORY = () -> {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // getTotalPss reports kilobytes, so garbage collection is requested only above about 18000
        // kB of proportional set size.
        if (memoryInfo.getTotalPss() > 18000) {
            Runtime.getRuntime().gc();
            Logger.info(TAG, "Release memory now");
        } else {
            Logger.info(TAG, "Current memory less than standard");
        }
    };

    static {
        // The default of 0 means that when no kill has been recorded, this value compares below
        // any positive boot time.
        long lastSuicideTime = SharedPrefsUtils.getLongPreference(HwRecSysApp.getInstance(), SP_MEMORY_MANAGER,
                KILL_PROCESS_TIME, 0L);
        boolean isProtect = !SwitchManager.getInstance().isSwitchOn("auto_test")
                && lastSuicideTime < AdbUtil.getSystemBootTime() && AdbUtil.adbStatus()
                && AdbUtil.usbChargingStatus();

        if (isProtect) {
            Logger.info(TAG, "should protect memory");
            delaySuicide = new DelayedExTask(() -> {
                Logger.info(TAG, "PLS KILL ME!");
                // Written before the kill because nothing after killProcess runs, so a restarted
                // process reads it and skips arming while it is not below the boot time.
                SharedPrefsUtils.setLongPreference(HwRecSysApp.getInstance(), SP_MEMORY_MANAGER,
                        KILL_PROCESS_TIME, System.currentTimeMillis());
                Object objActivityManager = HwRecSysApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                if (objActivityManager instanceof ActivityManager) {
                    ((ActivityManager) objActivityManager)
                            .killBackgroundProcesses(HwRecSysApp.getInstance().getPackageName());
                }
                Process.killProcess(Process.myPid());
            });
        } else {
            Logger.info(TAG, "should not protect memory");
        }
    }

    /**
     * protect memory
     */
    public static void protectMemory() {
        if (delaySuicide != null) {
            // Cancelling first leaves one pending run, so each call moves the kill a full minute
            // past the latest call.
            delaySuicide.cancelTask();
            delaySuicide.delayedExTask(Decisionflow.getInstance(), TimeUnit.MINUTES.toMillis(1));
        }
    }

    /**
     * 清理内存
     *
     */
    public static void releaseMemory() {
        long adbDebugToleranceTime = TimeUnit.HOURS.toMillis(8);
        if (!SwitchManager.getInstance().isSwitchOn("auto_test") && AdbUtil.adbStatus()
                && AdbUtil.adbDebugTime(adbDebugToleranceTime)) {
            Logger.info(TAG, "post delayed memory RELEASE task.");
            long delayedMillis = TimeUnit.MINUTES.toMillis(3);
            // Removing and then posting means back-to-back calls leave one pending run, due three
            // minutes after the last call.
            HwRecSysApp.getInstance().getHandler().removeCallbacks(CLEAR_MEMORY);
            HwRecSysApp.getInstance().getHandler().postDelayed(CLEAR_MEMORY, delayedMillis);
        }
        // Runs whether or not the release was posted.
        protectMemory();
    }

}
