/*
 * Stand-in for the distributed device SDK (com.huawei.hwddmp). The soft bus is not rebuilt and
 * there is no network; see SessionService and DeviceManager for what the stand-in does.
 */
package com.huawei.hwddmp.sessionservice;

/**
 * An open session with a peer device.
 */
public class Session {
    private final String peerDeviceId;
    private final int routeType;

    public Session(String peerDeviceId, int routeType) {
        this.peerDeviceId = peerDeviceId;
        this.routeType = routeType;
    }

    public String getPeerDeviceId() {
        return peerDeviceId;
    }

    public int getRouteType() {
        return routeType;
    }

    /**
     * Sends bytes to the peer; returns SessionService.ERROR_NOT_CONNECTED, as no peer is
     * reachable here.
     */
    public int sendBytes(byte[] data) {
        return SessionService.ERROR_NOT_CONNECTED;
    }
}
