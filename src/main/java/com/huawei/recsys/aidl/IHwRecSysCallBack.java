/*
 * Callback interface over binder; its single method hands over a results container and may fail
 * with a RemoteException when the caller's process is gone.
 */
package com.huawei.recsys.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that a caller hands in to receive recommendation results.
 */
public interface IHwRecSysCallBack extends IInterface {
    void onRecResult(HwObjectContainer container) throws RemoteException;
}
