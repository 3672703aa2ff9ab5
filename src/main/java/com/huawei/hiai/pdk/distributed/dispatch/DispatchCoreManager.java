/*
 * Client-side access to the dispatch service. setCoreService stores the core service interface,
 * and every query asks it for a fresh dispatch-service binder, wraps that binder as IDispatchCore
 * and makes one remote call. setCoreService must run before queries can return real data. Until
 * then, or when the binder cannot be obtained or a call throws RemoteException, each query returns
 * a fallback instead of throwing: the default local terminal ID, null for the resource bundle, or
 * an empty list of remote IDs.
 */
package com.huawei.hiai.pdk.distributed.dispatch;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Dispatch core manager that get dispatch core.Called IPC.
 *
 */

public class DispatchCoreManager {
    private static final String TAG = "DispatchCoreManager";
    /**
     * Null until setCoreService is called; getDispatchCore checks it on every query.
     */
    private ICoreService mCoreService;

    private DispatchCoreManager() {
    }

    /**
     * Nothing is cached: each query fetches the binder again, so a service replaced through
     * setCoreService takes effect on the next call.
     */
    private Optional<IDispatchCore> getDispatchCore() {
        if (mCoreService != null) {
            try {
                // The calling identity is cleared around the binder fetch so the fetch uses this
                // process's own identity rather than that of an IPC caller being served on this
                // thread; the saved token then restores it.
                long token = Binder.clearCallingIdentity();
                IBinder binder = mCoreService.getDispatchServiceBinder();
                Binder.restoreCallingIdentity(token);
                // ofNullable because asInterface returns null for a null binder.
                return Optional.ofNullable(IDispatchCore.Stub.asInterface(binder));
            } catch (RemoteException ex) {
                HiAILog.e(TAG, "getDispatchCore occur RemoteException");
            }
        }
        return Optional.empty();
    }

    public static DispatchCoreManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * this function is used to get the id of local terminal.
     *
     * @return the id of local terminal
     */
    public String getLocalTerminalId() {
        IDispatchCore dispatchCore = getDispatchCore().orElse(null);
        if (dispatchCore == null) {
            HiAILog.e(TAG, "getLocalTerminalId, dispatchCore is null");
            return ResourceConstants.DEFAULT_LOCAL_TERMINAL_ID;
        }
        try {
            return dispatchCore.getLocalTerminalId();
        } catch (RemoteException ex) {
            HiAILog.e(TAG, "getLocalTerminalId occur RemoteException");
            return ResourceConstants.DEFAULT_LOCAL_TERMINAL_ID;
        }
    }

    /**
     * get local terminal resource
     *
     * @param keysList The list of resource keys to be read
     * @return local terminal resource, or null if the dispatch core is unavailable
     */
    public Bundle getLocalTerminalResource(List<String> keysList) {
        IDispatchCore dispatchCore = getDispatchCore().orElse(null);
        if (dispatchCore == null) {
            HiAILog.e(TAG, "getLocalTerminalResource, dispatchCore is null");
            return null;
        }
        try {
            return dispatchCore.getLocalTerminalResource(keysList);
        } catch (RemoteException ex) {
            HiAILog.e(TAG, "getLocalTerminalResource occur RemoteException");
            return null;
        }
    }

    /**
     * the function is used to get remote terminal id list
     *
     * @return the id list of remote terminal
     */
    public List<String> getRemoteTerminalId() {
        IDispatchCore dispatchCore = getDispatchCore().orElse(null);
        if (dispatchCore == null) {
            HiAILog.e(TAG, "getRemoteTerminalId, dispatchCore is null");
            // A new empty list is created for each failure, so callers may modify the result
            // without affecting later calls.
            return new ArrayList<>(0);
        }
        try {
            return dispatchCore.getRemoteTerminalId();
        } catch (RemoteException ex) {
            HiAILog.e(TAG, "getRemoteTerminalId occur RemoteException ");
            return new ArrayList<>(0);
        }
    }

    /**
     * set core service
     *
     * @param binder binder for aiEngine core service
     */
    public void setCoreService(IBinder binder) {
        mCoreService = ICoreService.Stub.asInterface(binder);
    }

    private static final class InstanceHolder {
        private static final DispatchCoreManager INSTANCE = new DispatchCoreManager();
    }
}
