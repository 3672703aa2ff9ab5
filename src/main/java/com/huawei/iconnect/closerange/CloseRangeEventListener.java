/*
 * Plain callback for CloseRangeEvent delivery; unlike ICloseRangeEventListener it neither extends
 * IInterface nor throws RemoteException.
 */
package com.huawei.iconnect.closerange;

public interface CloseRangeEventListener {
    void onCloseRangeEvent(CloseRangeEvent event);
}
