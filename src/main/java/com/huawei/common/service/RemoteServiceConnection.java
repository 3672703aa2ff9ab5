package com.huawei.common.service;

import android.content.Context;

/**
 * A connection to an outside service that decision results are notified to.
 */
public abstract class RemoteServiceConnection {
    /**
     * Starts binding the service.
     *
     * @param packageName package of the service
     * @param serviceName class or ability name of the service
     */
    abstract void bindService(String packageName, String serviceName);

    /**
     * Binds the service if needed and waits until it is connected.
     *
     * @param context context
     * @param packageName package of the service
     * @param serviceName class or ability name of the service
     * @return true when the service is connected
     */
    abstract boolean getService(Context context, String packageName, String serviceName);

    /**
     * Notifies the service once it is connected, then unbinds.
     *
     * @param context context
     * @param packageName package of the service
     * @param serviceName class or ability name of the service
     * @param notifyKey key of the notification
     * @param message message
     * @return true when the notification was queued
     */
    abstract boolean notifyAsyn(Context context, String packageName, String serviceName, String notifyKey,
        String message);

    /**
     * Notifies the connected service.
     *
     * @param notifyKey key of the notification
     * @param message message
     * @return true when the service took the notification
     */
    abstract boolean onNotify(String notifyKey, Object message);

    /**
     * Unbinds the service.
     */
    abstract void unBindService();

    /**
     * Waits for the pending bind.
     *
     * @return true when the service is connected
     */
    abstract boolean waitServiceReady();
}
