package com.huawei.profile;

/**
 * Callback of the connection between a profile client and the device profile service.
 */
public abstract class ProfileConnectCallback {
    /**
     * Called once the client is connected; queries may run from here on.
     */
    public abstract void whenConnect();

    /**
     * Called when the connection is lost or closed.
     */
    public abstract void whenDisconnect();
}
