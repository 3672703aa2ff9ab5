/*
 * Process-wide singleton that keeps broadcast controllers in a Hashtable keyed by controller ID.
 * getController looks an ID up, or builds the matching controller, gives it this manager,
 * registers it and caches it. doInit does this for the known IDs in the main process only.
 * doRelease unregisters every cached controller and empties the table, so a later getController
 * creates and registers a fresh instance.
 */
package com.huawei.recsys.broadcast;

import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.recsys.broadcast.setting.TipsReceiver;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 管理广播Controller
 *
 */
public class BroadCastManager {

    private static final String TAG = "BroadCastManager";

    /**
     * Hashtable rejects null keys and values; null controllers are never stored.
     */
    private Hashtable<String, IBroadCastController> mControllers = new Hashtable<String, IBroadCastController>();

    public static BroadCastManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 初始化各个广播Controller
     */
    public void doInit() {
        // In any other process no controller is created or registered.
        if (!HwRecSysApp.getInstance().isMainProcess()) {
            return;
        }
        getController(BroadCastControllers.OBSERVEREYECOMFORTMODE);
        getController(BroadCastControllers.TIPSERECEVIER);
    }

    /**
     * 注销并清空所有广播Controller
     */
    public void doRelease() {
        // Each cached controller is unregistered before the table is cleared, so none stays
        // registered with the system once dropped.
        if (null != mControllers && !mControllers.isEmpty()) {
            Enumeration<IBroadCastController> enu = mControllers.elements();
            while (enu.hasMoreElements()) {
                IBroadCastController controller = enu.nextElement();
                controller.unRegister();
            }
            mControllers.clear();
        }
    }

    /**
     * 获取IBroadCastController实例
     *
     * @param controllerName Controller ID
     */
    public <T extends IBroadCastController> T getController(String controllerName) {
        // Null and empty IDs throw IllegalArgumentException rather than returning null.
        if (null == controllerName || "".equals(controllerName)) {
            throw new IllegalArgumentException("the getController controllerName is null");
        }

        IBroadCastController controller = mControllers.get(controllerName);
        if (null != controller) {
            // The cast is unchecked; if T does not match the stored type, the ClassCastException
            // appears at the caller's assignment.
            return (T) controller;
        } else if (controllerName.equals(BroadCastControllers.TIPSERECEVIER)) {
            BaseBroadcastReceiver receiver = new TipsReceiver();
            controller = receiver;
        } else {
            // Any ID without a cached entry and without a branch here logs and returns null, and
            // nothing is cached.
            Logger.debug(TAG, "error controllerName");
        }

        if (null != controller) {
            // The manager is set before register(), as IBroadCastController requires.
            controller.setControllerManager(this);
            controller.register();
            mControllers.put(controllerName, controller);
        }

        return (T) controller;
    }

    private BroadCastManager() {
    }

    /**
     * The holder class makes the instance lazy and its creation thread-safe through class
     * initialization.
     */
    private static class InstanceHolder {
        private static final BroadCastManager INSTANCE = new BroadCastManager();
    }
}
