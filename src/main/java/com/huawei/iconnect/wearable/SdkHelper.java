/*
 * Static facade that binds to a remote accessory service in another app and forwards calls to it
 * over the ICommonAccessoryDevice binder: listener registration, data sending, pairing checks,
 * device guide, peripheral commands and generic Bundle operations. init must succeed first; it
 * checks that Bluetooth is on and the user is unlocked, stores the context and InterfaceListener,
 * then requests the bind. The connection callbacks set or clear the shared sAccessoryDevice and
 * report to the listener. Each public call checks sIsBound under LOCK, then a private helper
 * checks sAccessoryDevice for null and turns a RemoteException into a failure value (false, null,
 * -1, or a Bundle with result=false). destroy unbinds and clears sIsBound.
 */
package com.huawei.iconnect.wearable;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.accessory.ICommonAccessoryDevice;
import com.huawei.accessory.ICommonAccessoryDeviceListener;
import com.huawei.common.util.CommonUtil;
import com.huawei.iconnect.wearable.config.BluetoothDeviceData;
import com.huawei.iconnect.wearable.config.BtConfigInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SdkHelper {
    private static final String LOG_TAG = "SdkHelper";
    /**
     * Action of the Intent built in init; that Intent also carries the caller's package name as
     * its type and an explicit component made from PACKAGE and CONNECT_SERVICE.
     */
    private static final String COMMON_INTERFACE_ACTION = "common_interface";
    private static final String PACKAGE = "com.huawei.iconnect";
    /**
     * Single monitor guarding sAccessoryDevice, sListener and sIsBound; public methods hold it
     * across the whole remote call, so concurrent callers run one at a time and the interface
     * cannot be swapped out mid-call.
     */
    private static final Object LOCK = new Object();
    /**
     * COMMAND_OPERATION/COMMAND_VALIDATE form the request pair sent by isBinderValid;
     * COMMAND_SEND_RESULT is the boolean key both read from service replies and written into
     * locally built failure Bundles.
     */
    private static final String COMMAND_VALIDATE = "check_validate";
    private static final String COMMAND_OPERATION = "operation";
    private static final String COMMAND_SEND_RESULT = "result";
    private static final String EMPTY = "";
    private static final String SDK_VERSION = "2.0.1";
    private static final String CONNECT_SERVICE = "com.huawei.iconnect.ConnectService";
    /**
     * Set in onServiceConnected and nulled in onServiceDisconnected; it can be null while sIsBound
     * is true, because the bind was requested but not yet connected, which is why every private
     * helper checks it.
     */
    private static ICommonAccessoryDevice sAccessoryDevice;
    private static InterfaceListener sListener;
    /**
     * One shared connection object, passed to bindService in init and to CommonUtil.unBindService
     * in destroy.
     */
    private static ServiceConnection sServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            synchronized (LOCK) {
                Log.i(LOG_TAG, "ServiceConnection connected");
                // asInterface may yield null, and this path then reports code 1 to the listener
                // rather than throwing; sAccessoryDevice stays null so later calls fail.
                sAccessoryDevice = ICommonAccessoryDevice.Stub.asInterface(iBinder);
                if (sAccessoryDevice == null) {
                    Log.e(LOG_TAG, "sAccessoryDevice is null");
                    if (sListener != null) {
                        // 1 reports a failed connection
                        sListener.onConnected(1);
                    }
                } else {
                    if (sListener != null) {
                        // 0 reports a successful connection
                        sListener.onConnected(0);
                    }
                }
            }
            // Done outside LOCK; a new ListenerRecord is linked on every connection, so a dead
            // service process is reported through onBinderDied independently of
            // onServiceDisconnected.
            try {
                iBinder.linkToDeath(new ListenerRecord(), 0);
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "linkToDeath fail:" + e.getLocalizedMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            synchronized (LOCK) {
                Log.i(LOG_TAG, "ServiceConnection disconnect");
                // After this, helpers return their failure values until the next
                // onServiceConnected; sIsBound is left unchanged, so no new init call is made
                // here.
                sAccessoryDevice = null;
                if (sListener != null) {
                    sListener.onDisconnected();
                }
            }
        }
    };
    private static Context sContext;
    private static boolean sIsBound;

    private SdkHelper() {
    }

    /**
     * Only forwards the death notice to sListener under LOCK; it does not clear sAccessoryDevice,
     * which is left to onServiceDisconnected.
     */
    private static class ListenerRecord implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
            synchronized (LOCK) {
                Log.i(LOG_TAG, "binderDied");
                if (sListener != null) {
                    sListener.onBinderDied();
                }
            }
        }
    }

    /**
     * Binder stub handed to the service; its callbacks arrive on binder threads and are relayed to
     * the caller's IDeviceChannelListener under mListenerLock, so setListener cannot interleave
     * with a delivery and a null listener just drops the event.
     */
    private static class CommonAccessoryDeviceListenerImp extends ICommonAccessoryDeviceListener.Stub {
        private static final String TAG = "WearableDeviceListenerImp";
        private final Object mListenerLock = new Object();
        private IDeviceChannelListener mListener = null;

        public CommonAccessoryDeviceListenerImp() {
        }

        public void setListener(IDeviceChannelListener listener) {
            synchronized (mListenerLock) {
                mListener = listener;
            }
        }

        @Override
        public void onDeviceConnected(String device) {
            synchronized (mListenerLock) {
                Log.i(TAG, "onDeviceConnected");
                if (mListener != null) {
                    mListener.onDeviceConnected(device);
                }
            }
        }

        @Override
        public void onDeviceDisconnect(String device) {
            synchronized (mListenerLock) {
                Log.i(TAG, "onDeviceDisconnect");
                if (mListener != null) {
                    mListener.onDeviceDisconnected(device);
                }
            }
        }

        @Override
        public void onReceiveData(String device, byte[] data) {
            synchronized (mListenerLock) {
                Log.i(TAG, "onReceiveData");
                if (mListener != null) {
                    mListener.onDataReceived(device, data);
                }
            }
        }
    }

    /**
     * Register device channel listener.
     *
     * @param listener listener
     * @param pkgName  caller packageName
     * @return true if register listener success
     */
    public static boolean registerListener(String pkgName, int deviceType, IDeviceChannelListener listener) {
        if (TextUtils.isEmpty(pkgName) || listener == null) {
            Log.e(LOG_TAG, "registerListener failed: invalid parameter");
            return false;
        }
        Log.i(LOG_TAG, "registerListener");
        // A new stub is created for each registration, so registering twice passes two distinct
        // binder objects to the service.
        CommonAccessoryDeviceListenerImp deviceListener = new CommonAccessoryDeviceListenerImp();
        deviceListener.setListener(listener);
        boolean res;
        // sIsBound is read under LOCK so destroy cannot clear it between this check and the remote
        // call.
        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "registerListener failed: unbind service");
                return false;
            }
            res = registerDeviceListener(pkgName, deviceType, deviceListener);
        }
        return res;
    }

    /**
     * Send common byte data to the watch.
     *
     * @param pkgName packageName
     * @param data    common byte data
     * @return true if common byte data is sent successfully, false if sending fails
     */
    public static boolean sendCommonData(String pkgName, byte[] data) {
        // Arrays shorter than two bytes are rejected before any state check; for example {0x01}
        // returns false even when bound.
        if (TextUtils.isEmpty(pkgName) || data == null || data.length < 2) {
            return false;
        }
        // sContext is set only by an init that passed its Bluetooth and unlock checks, and destroy
        // never clears it, so after destroy it is the sIsBound check below that fails.
        if (sContext == null) {
            Log.e(LOG_TAG, "send common data fail:need call init first.");
            return false;
        }
        Log.i(LOG_TAG, "sendCommonData, packageName:" + sContext.getPackageName() + " data:" + Arrays.toString(data));
        boolean res;
        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "sendCommonData fail: unbind service");
                return false;
            }
            // A time gap of 0 is the only difference from sendCommonDataWithTimeGap; both go
            // through sendRawCommonData.
            res = sendRawCommonData(pkgName, data, 0);
        }
        return res;
    }

    /**
     * Send the common byte data with time gap to the watch.
     *
     * @param pkgName packageName
     * @param data    common byte data
     * @param timeGap time gap
     * @return true if the common byte data is successfully sent, false if the sending fails
     */
    public static boolean sendCommonDataWithTimeGap(String pkgName, byte[] data, int timeGap) {
        if (TextUtils.isEmpty(pkgName) || data == null || data.length < 2) {
            return false;
        }
        if (sContext == null) {
            Log.e(LOG_TAG, "need call init first.");
            return false;
        }

        // timeGap is passed through as given, with no range check.
        Log.i(LOG_TAG, "sendCommonData with timegap, packageName:" + sContext.getPackageName() + " timeegap:" + timeGap
                + " datas:" + Arrays.toString(data));
        boolean res;

        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "sendCommonData with time gap fail: unbind service");
                return false;
            }
            res = sendRawCommonData(pkgName, data, timeGap);
        }

        return res;
    }

    private static boolean registerDeviceListener(String pkgName, int deviceType,
                                                  CommonAccessoryDeviceListenerImp deviceListener) {
        boolean res;
        try {
            if (sAccessoryDevice != null) {
                res = sAccessoryDevice.registerListener(pkgName, deviceType, deviceListener);
            } else {
                Log.e(LOG_TAG, "registerListener failed: interface is null");
                res = false;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "registerListener failed:" + e.getLocalizedMessage());
            res = false;
        }
        return res;
    }

    /**
     * Shared by both send methods and called with LOCK held; returns false when not connected or
     * when the remote call throws, otherwise the service's own answer.
     */
    private static boolean sendRawCommonData(String pkgName, byte[] data, int timeGap) {
        boolean res;
        try {
            if (sAccessoryDevice != null) {
                res = sAccessoryDevice.sendCommonData(pkgName, data, timeGap);
            } else {
                Log.e(LOG_TAG, "innerSendCommonData interface is null");
                res = false;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "SendCommonData fail:" + e.getLocalizedMessage());
            res = false;
        }
        return res;
    }

    /**
     * Starts from an empty Bundle so the failure paths can add result=false; on success the
     * service's Bundle replaces it as returned.
     */
    private static Bundle transmitCommonData(String pkgName, Bundle data) {
        Bundle sendResult = new Bundle();
        try {
            if (sAccessoryDevice != null) {
                sendResult = sAccessoryDevice.iConnectOperation(pkgName,data);
            } else {
                Log.e(LOG_TAG, "innerSendCommonData interface is null");
                sendResult.putBoolean(COMMAND_SEND_RESULT, false);
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "SendCommonData fail:" + e.getLocalizedMessage());
            sendResult.putBoolean(COMMAND_SEND_RESULT, false);
        }
        return sendResult;
    }

    /**
     * Unlike the other entry points there is no argument or sContext check; pkgName and data go to
     * the service as given. Local failure is signalled by result=false in the returned Bundle
     * rather than by null.
     */
    public static Bundle iConnectOperation(String pkgName, Bundle data) {
        Log.i(LOG_TAG, "iConnectOperation");
        Bundle sendResult;
        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "sendCommonData fail: unbind service");
                sendResult = new Bundle();
                sendResult.putBoolean(COMMAND_SEND_RESULT, false);
                return sendResult;
            }
            sendResult = transmitCommonData(pkgName, data);
        }

        return sendResult;
    }

    /**
     * Send a peripheral control command to the watch.
     *
     * @param pkgName    packageName
     * @param cmdKey     command key
     * @param deviceType command type
     * @return result of the service, -1 if sending fails
     */
    public static int sendPeripheralCtrlCmd(String pkgName, String cmdKey, int deviceType) {
        // Returns -1 for each local failure (not initialized, not bound, not connected, remote
        // exception); any other value is the service's reply passed through. pkgName and cmdKey
        // are not checked.
        if (sContext == null) {
            Log.e(LOG_TAG, "send peripheral cmd fail:need call init first.");
            return -1;
        }

        Log.i(LOG_TAG, "sendPeripheralCtrlCmd:" + sContext.getPackageName() + ", type=" + deviceType);
        int res;

        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "sendPeripheralCtrlCmd fail: unbind service");
                return -1;
            }
            res = sendPeripheralCommand(pkgName, cmdKey, deviceType);
        }

        return res;
    }

    /**
     * Unregister device channel listener.
     *
     * @param pkgName packageName
     * @return true if unregister listener success
     */
    public static boolean unregisterListener(String pkgName, int deviceType) {
        // Only pkgName and deviceType reach the service; no listener object is needed to
        // unregister.
        if (TextUtils.isEmpty(pkgName)) {
            Log.e(LOG_TAG, "unRegisterListener failed: invalid parameter");
            return false;
        }
        Log.i(LOG_TAG, "unRegisterListener");
        boolean res;
        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "unRegisterListener failed: unbind service");
                return false;
            }
            res = unregisterDeviceListener(pkgName, deviceType);
        }
        return res;
    }

    /**
     * Initialize the wearable API.
     *
     * @param context  context
     * @param listener listener
     * @return true if initialization is successful
     */
    public static boolean init(Context context, InterfaceListener listener) {
        // Order matters: nothing is stored unless the arguments are non-null, Bluetooth is
        // STATE_ON and the user is unlocked, so a failed check leaves any earlier state untouched.
        if (context == null || listener == null) {
            Log.e(LOG_TAG, "init failed: invalid parameter");
            return false;
        }
        final boolean enable = isBluetoothEnabled();
        if (!enable) {
            Log.e(LOG_TAG, "bluetooth is not enable.");
            return false;
        }

        final boolean isCompleted = isBootCompleted(context);
        if (!isCompleted) {
            Log.e(LOG_TAG, "not boot completed");
            return false;
        }

        // sContext is written outside LOCK while sListener is replaced under it; calling init
        // again swaps the listener that later connection callbacks use.
        sContext = context;
        Log.i(LOG_TAG, "boot completed init with listener");
        synchronized (LOCK) {
            sListener = listener;
            Intent intent = new Intent(COMMON_INTERFACE_ACTION);
            intent.setType(context.getPackageName());
            intent.setComponent(new ComponentName(PACKAGE, CONNECT_SERVICE));
            // true only means the bind was accepted; the connection arrives later through
            // onServiceConnected, which reports onConnected(0) or (1). Calls made before then pass
            // the sIsBound check but fail because sAccessoryDevice is still null.
            sIsBound = context.bindService(intent, sServiceConnection, Context.BIND_AUTO_CREATE);
            if (sIsBound) {
                return true;
            }
            Log.e(LOG_TAG, "init with listener can not bindService");
        }
        return false;
    }

    /**
     * Returns the SDK version.
     *
     * @return API Version
     */
    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * Unbind Wearable service.
     */
    public static void destroy() {
        // Calling destroy before any successful init does nothing.
        if (sContext == null) {
            Log.e(LOG_TAG, "has not init");
            return;
        }
        synchronized (LOCK) {
            Log.i(LOG_TAG, "destroy");
            // The guard avoids unbinding twice; sListener, sContext and sAccessoryDevice keep
            // their values, but every public call is refused afterwards by its sIsBound check.
            if (sIsBound) {
                CommonUtil.unBindService(sContext, sServiceConnection);
                sIsBound = false;
            }
        }
    }

    /**
     * Determines whether a wearable device is paired.
     *
     * @param context             context
     * @param bluetoothDeviceData bluetooth device data
     * @return true if the wearable device has paired
     */
    public static boolean isWatchPaired(Context context, BluetoothDeviceData bluetoothDeviceData) {
        // Manufacturer data must hold at least one entry; context is only null-checked and not
        // otherwise used.
        if (context == null || bluetoothDeviceData == null
                || bluetoothDeviceData.getManufacturerData() == null
                || bluetoothDeviceData.getManufacturerData().size() < 1) {
            Log.e(LOG_TAG, " isHuaweiWatchPaired failed: invalid parameter");
            return false;
        }

        Log.i(LOG_TAG, "isHuaweiWatchPaired");
        boolean res;

        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "isHuaweiWatchPaired fail: unbind service");
                return false;
            }
            res = checkWatchPaired(bluetoothDeviceData);
        }
        return res;
    }

    /**
     * Obtain the watch binding data.
     *
     * @param context             context
     * @param bluetoothDeviceData bluetooth device data
     * @return binding data, or null if it cannot be obtained
     */
    public static BtConfigInfo getDetectInfo(Context context, BluetoothDeviceData bluetoothDeviceData) {
        BtConfigInfo res;
        // Unlike isWatchPaired, the manufacturer data is not inspected here.
        if (context == null || bluetoothDeviceData == null) {
            Log.e(LOG_TAG, "getDetectInfo failed: invalid parameter");
            return null;
        }

        Log.i(LOG_TAG, "getDetectInfo");

        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "getDetectInfo failed: unbind service");
                return null;
            }
            res = fetchDetectInfo(bluetoothDeviceData);
        }
        return res;
    }

    /**
     * Start to bind the wearable devices.
     *
     * @param context     context.
     * @param btConfig    data obtained from getDetectInfo.
     * @param packageName App package name.
     * @param properties  properties.
     * @param nickName    nick name.
     * @return true if message send successfully
     */
    public static boolean startDeviceGuide(Context context, BtConfigInfo btConfig,
                                           String packageName, HashMap<Integer, byte[]> properties, String nickName) {
        // packageName and nickName must be non-empty; properties must be non-null but may be
        // empty.
        if (context == null || btConfig == null || properties == null
                || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(nickName)) {
            Log.e(LOG_TAG, "startDeviceGuide failed: invalid parameter");
            return false;
        }

        Log.i(LOG_TAG, "startDeviceGuide");
        boolean res;

        synchronized (LOCK) {
            if (!sIsBound) {
                Log.e(LOG_TAG, "startDeviceGuide failed: unbind service");
                return false;
            }
            res = dispatchDeviceGuide(btConfig, packageName, properties, nickName);
        }
        return res;
    }

    /**
     * null covers "not connected", a remote failure and a null reply from the service alike, so
     * callers cannot tell them apart.
     */
    private static BtConfigInfo fetchDetectInfo(BluetoothDeviceData bluetoothDeviceData) {
        try {
            if (sAccessoryDevice != null) {
                return sAccessoryDevice.getDetectInfo(bluetoothDeviceData);
            } else {
                Log.e(LOG_TAG, "getDetectInfo failed:interface is null");
                return null;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "getDetectInfo failed:" + e.getLocalizedMessage());
            return null;
        }
    }

    private static boolean checkWatchPaired(BluetoothDeviceData bluetoothDeviceData) {
        try {
            if (sAccessoryDevice != null) {
                return sAccessoryDevice.isWatchPaired(bluetoothDeviceData);
            } else {
                Log.e(LOG_TAG, "isHuaweiWatchPaired failed: interface is null");
                return false;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "isHuaweiWatchPaired failed:" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The HashMap accepted by startDeviceGuide is passed on here as a Map to the remote call.
     */
    private static boolean dispatchDeviceGuide(BtConfigInfo btConfig, String packageName,
                                               Map<Integer, byte[]> properties, String nickName) {
        try {
            if (sAccessoryDevice != null) {
                return sAccessoryDevice.startDeviceGuide(btConfig, packageName, properties, nickName);
            } else {
                Log.e(LOG_TAG, "startDeviceGuide failed: interface is null");
                return false;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "startDeviceGuide failed:" + e.getLocalizedMessage());
            return false;
        }
    }

    private static int sendPeripheralCommand(String pkgName, String commandKey, int deviceType) {
        try {
            if (sAccessoryDevice != null) {
                return sAccessoryDevice.sendPeripheralCtrlCmd(pkgName, commandKey, deviceType);
            } else {
                Log.e(LOG_TAG, "innerSendPeripheralCtrlCmd interface is null");
                return -1;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "sendPeripheralCtrlCmd fail:" + e.getLocalizedMessage());
            return -1;
        }
    }

    private static boolean unregisterDeviceListener(String pkgName, int deviceType) {
        try {
            if (sAccessoryDevice != null) {
                return sAccessoryDevice.unRegisterListener(pkgName, deviceType);
            } else {
                Log.e(LOG_TAG, "registerListener interface is null");
                return false;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "registerListener fail:" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Sends a Bundle with COMMAND_OPERATION set to COMMAND_VALIDATE and an empty package name; the
     * binder counts as valid only if the reply holds result=true, while a null reply, a null
     * interface or a RemoteException all give false.
     */
    private static boolean isBinderValid(IBinder binder) {
        try {
            ICommonAccessoryDevice accessoryDevice = ICommonAccessoryDevice.Stub.asInterface(binder);
            if (accessoryDevice != null) {
                Bundle sendData = new Bundle();
                sendData.putString(COMMAND_OPERATION, COMMAND_VALIDATE);
                Bundle result = accessoryDevice.iConnectOperation(EMPTY, sendData);
                if (result == null) {
                    Log.e(LOG_TAG, "binder is invalid");
                    return false;
                }
                return result.getBoolean(COMMAND_SEND_RESULT,false);
            } else {
                return false;
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "isBinderValidate exception:" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * getDefaultAdapter gives null on hardware without Bluetooth; only STATE_ON passes, so an
     * adapter still in STATE_TURNING_ON makes init fail.
     */
    private static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.e(LOG_TAG, "adapter null");
            return false;
        }

        final int state = adapter.getState();
        Log.i(LOG_TAG, "adapter status " + state);
        return state == BluetoothAdapter.STATE_ON;
    }

    /**
     * isUserUnlocked is false until the user first unlocks after boot, so init is refused during
     * that window; a missing UserManager is treated the same way.
     */
    private static boolean isBootCompleted(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um == null) {
            Log.e(LOG_TAG, "isBootCompleted fail userManager is null");
            return false;
        }
        return um.isUserUnlocked();
    }
}
