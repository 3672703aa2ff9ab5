/*
 * Stand-in for the distributed device SDK (com.huawei.hwddmp). The soft bus is not rebuilt and
 * there is no network; see SessionService and DeviceManager for what the stand-in does.
 */
package com.huawei.hwddmp.sessionservice;

/**
 * Told of sessions opened and closed by peers and of the data they send.
 */
public interface ISessionListener {
    int onSessionOpened(Session session);

    void onSessionClosed(Session session);

    void onBytesReceived(Session session, byte[] data);

    void onMessageReceived(Session session, byte[] data);

    boolean onDataAvailable(Session session, int dataLength);
}
