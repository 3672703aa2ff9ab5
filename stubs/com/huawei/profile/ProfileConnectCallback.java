/*
 * Stand-in for the device-profile SDK (com.huawei.profile.*). The device-profile service is not
 * rebuilt; see client/profile/ProfileClient for what the stand-in does.
 */
package com.huawei.profile;

/**
 * Told when the client connects to and disconnects from the device-profile service.
 */
public abstract class ProfileConnectCallback {
    public abstract void whenConnect();

    public abstract void whenDisconnect();
}
