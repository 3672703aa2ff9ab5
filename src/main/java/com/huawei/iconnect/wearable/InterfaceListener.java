/*
 * Lifecycle callbacks for a connection to the accessory service: the bind result as STATUS_OK (0)
 * or STATUS_FAILED (1), a lost connection, and the death of the service's process.
 */
package com.huawei.iconnect.wearable;

public interface InterfaceListener {
    /**
     * Operation status of the current command
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    /**
     * Called when the accessory service is bound, with the status of the binding
     *
     * @param mStatus Status of the current operation, it should be {@link InterfaceListener#STATUS_OK}or{@link InterfaceListener#STATUS_FAILED}
     */
    void onConnected(int mStatus);

    /**
     * Called when the connection to the accessory service is lost
     */
    void onDisconnected();

    /**
     * Called when the process of the accessory service died
     */
    void onBinderDied();
}
