/*
 * Bridges binder callbacks from the wearable helper service to at most two local IConnectInterface
 * observers. One process-wide instance is handed to WearableDeviceDetectHelper whenever a listener
 * registers, and the helper then calls the four IWearableHelpInterface methods on it. Each of
 * those methods fans the event out under a shared lock, first to the general observer and then to
 * the ANC observer. The observer slots are static, so a new registration replaces the previous
 * observer of the same kind.
 */
package com.huawei.iconnect.wearable;

import android.os.RemoteException;
import android.util.Log;

import com.huawei.iconnect.wearable.config.IWearableHelpInterface;

public class IConnectOperation extends IWearableHelpInterface.Stub {
    private static final String TAG = "IConnectOperation";
    private static final String OPERATION_ANC = "operation_anc";
    /**
     * Observer for the "operation_anc" type. Every other non-null operation type string lands in
     * connectInterface below, so at most one observer of each kind exists.
     */
    private static IConnectInterface ancInterface = null;
    private static IConnectInterface connectInterface = null;
    /**
     * Guards both observer slots and the helper register and unregister calls, so each slot change
     * happens together with its matching helper call. Because the callbacks use the same lock,
     * they never see a slot halfway through replacement.
     */
    private static final Object lock = new Object();
    /**
     * The single binder object passed to the helper for every registration; events for every
     * address arrive here.
     */
    private static IConnectOperation INSTANCE = new IConnectOperation();

    /**
     * Register observer to operate the config info
     * 
     * @param connectInterface operation observer
     * @param addr The special bluetooth addr of one device
     * @param operationType The special operation type, could be any String type string set by the class who invokes
     */
    public static void registerListener(IConnectInterface connectInterface, String addr, String operationType) {
        // Null checks run before the lock is taken; any null argument is logged and the method
        // returns without touching either slot or the helper.
        if (null == connectInterface) {
            Log.e(TAG, "registerListener connectInterface is null");
            return;
        }
        if (null == addr) {
            Log.e(TAG, "registerListener address is null");
            return;
        }
        if(null == operationType) {
            Log.e(TAG, "registerListener operationType is null");
            return;
        }
        synchronized (lock) {
            Log.d(TAG, "registerListener, operationType:" + operationType);
            // Exact, case-sensitive match: for example "OPERATION_ANC" is not the ANC type and
            // would replace the general observer.
            if(operationType.equals(OPERATION_ANC)) {
                ancInterface = connectInterface;
            } else {
                IConnectOperation.connectInterface = connectInterface;
            }
            WearableDeviceDetectHelper.registerListener(INSTANCE, addr, operationType);
        }
    }

    /**
     * Unregister operation observer to stop operate the config info
     * 
     * @param addr The special bluetooth addr of one device
     * @param operationType The special operation type, could be any String type string set by the class who invokes
     */
    public static void unRegisterListener(String addr, String operationType) {
        if (null == addr) {
            Log.e(TAG, "unRegisterListener address is null");
            return;
        }
        if(null == operationType) {
            Log.e(TAG, "unRegisterListener operationType is null");
            return;
        }
        synchronized (lock) {
            Log.d(TAG, "unRegisterListener, operationType:" + operationType);
            // Clears the slot for this kind without checking which address or observer set it, so
            // unregistering one device stops callbacks of that kind for every device.
            if(operationType.equals(OPERATION_ANC)) {
                ancInterface = null;
            } else {
                IConnectOperation.connectInterface = null;
            }
            WearableDeviceDetectHelper.unregisterListener(addr, operationType);
        }
    }

    @Override
    public void notifyConfigChange(String addr) throws RemoteException {
        // Both observers get every event, whatever address they registered with, and their
        // callbacks run on the calling thread while the lock is held.
        synchronized (lock) {
            if (IConnectOperation.connectInterface != null) {
                Log.d(TAG, "onGateSuccessed");
                IConnectOperation.connectInterface.onGateSuccessed(addr);
            }
            if(IConnectOperation.ancInterface != null) {
                Log.d(TAG, "anc onGateSuccessed");
                IConnectOperation.ancInterface.onGateSuccessed(addr);
            }

        }

    }

    @Override
    public void cancelConfig(String addr) throws RemoteException {
        synchronized (lock) {
            if (IConnectOperation.connectInterface != null) {
                Log.d(TAG, "onGetDataFailed");
                IConnectOperation.connectInterface.onGetDataFailed(addr);
            }
            if(IConnectOperation.ancInterface != null) {
                Log.d(TAG, "anc onGetDataFailed");
                IConnectOperation.ancInterface.onGetDataFailed(addr);
            }

        }

    }

    @Override
    public void updateConfig(String addr, String config) throws RemoteException {
        synchronized (lock) {
            // A config update event is reported to observers as a failed set; only saveConfig
            // reports success.
            Log.d(TAG, "onSetConfigFailed " + config);
            if (IConnectOperation.connectInterface != null) {
                Log.d(TAG, "onSetConfigFailed");
                IConnectOperation.connectInterface.onSetConfigFailed(addr, config);
            }
            if(IConnectOperation.ancInterface != null) {
                Log.d(TAG, "anc onSetConfigFailed");
                IConnectOperation.ancInterface.onSetConfigFailed(addr, config);
            }
        }
    }

    @Override
    public void saveConfig(String addr, String config) throws RemoteException {
        synchronized (lock) {
            Log.d(TAG, "onSetConfigSuccessed " + config);
            if (IConnectOperation.connectInterface != null) {
                Log.d(TAG, "onSetConfigSuccessed");
                IConnectOperation.connectInterface.onSetConfigSuccessed(addr, config);
            }
            if(IConnectOperation.ancInterface != null) {
                Log.d(TAG, "anc onSetConfigSuccessed");
                IConnectOperation.ancInterface.onSetConfigSuccessed(addr, config);
            }
        }
        
    }
}
