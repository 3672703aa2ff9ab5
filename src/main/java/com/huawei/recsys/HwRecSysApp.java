/*
 * Application entry that records whether it runs in the main process, creates a main-looper
 * handler, publishes itself as the singleton and then starts the shared parts in a fixed order:
 * forecast wrapper, user handler, switch agent, component manager and scheduler. The singleton is
 * set before those inits because they, and code reached from them, read it back through
 * getInstance. Only the main process also starts the cleaning of expired data.
 */
package com.huawei.recsys;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.agent.SwitchAgent;
import com.huawei.assemble.ComponentManager;
import com.huawei.common.UserHandler;
import com.huawei.common.util.HarmonyOsUtil;
import com.huawei.common.util.Logger;
import com.huawei.forecast.InstanceWrapper;
import com.huawei.forecast.feature.BasicFeatureOperate;
import com.huawei.recsys.alarm.CleanExpiredHADataTask;
import com.huawei.schedule.Scheduler;

/**
 * The application: starts the parts that nothing else starts. Providers are created before onCreate, so
 * getInstance stays null until onCreate has run and their code waits for it.
 */
public class HwRecSysApp extends Application {
    private static final String TAG = "HwRecSysApp";

    private static volatile HwRecSysApp instance;

    private Handler handler;

    private boolean isMainProcess;

    /**
     * get the application instance
     *
     * @return the application, or null before onCreate
     */
    public static HwRecSysApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The main process is the one named after the package; other processes of the app carry a
        // different name.
        isMainProcess = TextUtils.equals(getPackageName(), getProcessName());
        // Created before the instance is published, so any code that sees the instance also finds
        // the handler.
        handler = new Handler(Looper.getMainLooper());
        // The volatile write comes after the fields are set, so other threads that read a non-null
        // instance also see isMainProcess and handler.
        instance = this;
        Logger.info(TAG, "onCreate, main process: %s", isMainProcess);

        // RuleEngineEntrance.onInit reaches forecast Global.initialize, which reads this application
        InstanceWrapper.init(this, new BasicFeatureOperate());
        UserHandler.init(this);
        SwitchAgent.init(this);
        ComponentManager.getInstance().init(this);
        // the constructor mounts the product's components and initialises them in dependency order
        Scheduler.getInstance();
        if (isMainProcess) {
            // Runs only in the main process, so other processes do not start the task a second
            // time.
            CleanExpiredHADataTask.init();
        }
    }

    /**
     * whether this is the app's main process
     *
     * @return true in the main process
     */
    public boolean isMainProcess() {
        return isMainProcess;
    }

    /**
     * the main-looper handler
     *
     * @return handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * the HarmonyOS version as a number, for example 400 for 4.0.0
     *
     * @return the version number, 0 when unknown
     */
    public int getHarmonyVersionNumber() {
        return HarmonyOsUtil.getHarmonyVerNumber();
    }
}
