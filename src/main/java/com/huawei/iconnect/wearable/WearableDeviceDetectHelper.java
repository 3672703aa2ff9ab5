/*
 * Forwards wearable-device queries and commands from the caller's process to a system connect
 * service over binder. Most methods build a Bundle holding an operation name and a device address,
 * plus positional parameter0 and parameter1 arguments. They pass it through sendRequest and read
 * the answer from the reply's parameter0. A few methods call dedicated remote methods directly,
 * and two delegate to IConnectOperation. The service proxy is looked up by name on every call and
 * no state is cached, so calls need no setup or order. Null inputs, a missing service, remote
 * exceptions and null replies become null or false results instead of thrown errors.
 */
package com.huawei.iconnect.wearable;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.common.userprofile.BundleUtil;
import com.huawei.iconnect.wearable.config.BluetoothDeviceData;
import com.huawei.iconnect.wearable.config.BtConfigInfo;
import com.huawei.iconnect.wearable.config.DeviceInfo;
import com.huawei.iconnect.wearable.config.IWearableHelpInterface;
import com.huawei.iconnect.wearable.config.Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static members and cannot be instantiated, because its sole constructor is private.
 */
public class WearableDeviceDetectHelper {
    /**
     * Side selector for the left device; the double-click methods send this same value as the
     * literal 1 in parameter0.
     */
    private static final int LEFT_DEVICE = 1;
    private static final String KEY_DEVICE_ADDRESS = "device_address";
    /**
     * Every bundle request carries one of the OP_ strings below under this key, naming the action
     * the service should perform.
     */
    private static final String KEY_OPERATION = "operation";
    private static final String KEY_PARAMETER = "parameter";
    /**
     * Parameter keys are positional, and the same key is used on both sides: a request's
     * parameter0 may hold an int side selector while the reply's parameter0 holds a string or
     * boolean result.
     */
    private static final String KEY_PARAMETER0 = "parameter0";
    private static final String KEY_PARAMETER1 = "parameter1";
    private static final String KEY_PARAMETER2 = "parameter2";
    private static final String KEY_PARAMETER3 = "parameter3";
    private static final String KEY_RESULT = "result";
    private static final String ONE = "1";
    private static final String OP_CHECK_NEW_VERSION = "checkNewVersion";
    private static final String OP_GET_AUTO_DOWNLOAD_FLAG = "getAutoDownloadFlag";
    private static final String OP_GET_DEVICE_INFO = "getDeviceInfo";
    private static final String OP_GET_DOUBLE_CLICK_CONFIG = "getDoubleClickConfig";
    private static final String OP_GET_DOUBLE_CLICK_FUNCTIONS = "getDoubleClickFunctions";
    private static final String OP_GET_LANGUAGE_CONFIG = "getLanguageConfig";
    private static final String OP_GET_SUPPORT_LANGUAGES = "getSupportLanguages";
    private static final String OP_SET_AUTO_DOWNLOAD_FLAG = "setAutoDownloadFlag";
    private static final String OP_SET_DEVICE_LANGUAGE = "setDeviceLanguage";
    private static final String OP_SET_DOUBLE_CLICK_CONFIG = "setDoubleClickConfig";
    private static final String OP_SUPPORT_OTA = "SupportOTA";
    /**
     * Side selector for the right device, sent as the literal 2 in parameter0 by the right-side
     * double-click methods.
     */
    private static final int RIGHT_DEVICE = 2;
    /**
     * Name under which the connect service's binder is registered; getWearableDetectHelper
     * resolves it afresh on each call.
     */
    private static final String SERVICE_NAME = "com.huawei.iconnect.ConnectService";
    private static final String TAG = "AIDLWearableDeviceDetectHelper";
    private static final String ZERO = "0";

    private WearableDeviceDetectHelper() {
    }

    /**
     * Fire-and-forget request: the reply's contents are ignored and only a null reply is logged. A
     * null address returns without contacting the service.
     */
    public static void startCheckNewVersion(String deviceAddress) {
        if (deviceAddress == null) {
            return;
        }
        Log.d(TAG, "start checkNewVersion");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_CHECK_NEW_VERSION);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        if (sendRequest(bundle) == null) {
            Log.d(TAG, "startCheckNewVersion return");
        }
    }

    /**
     * Single path for all bundle-based operations. It returns null for a null request, when no
     * service is registered, or when the remote call throws (RemoteException included). Otherwise
     * it returns the service's reply unchanged, which may itself be null.
     */
    private static Bundle sendRequest(Bundle bundle) {
        Bundle result = null;
        if (bundle == null) {
            return null;
        }
        // Looked up per request rather than cached, so a restarted service is picked up on the
        // next call.
        IWearableDetectHelper sWearableDetectHelper = getWearableDetectHelper();
        if (sWearableDetectHelper == null) {
            Log.d(TAG, "sWearableDetectHelper failed");
            return null;
        }
        try {
            result = sWearableDetectHelper.executeOperation(bundle);
        } catch (Exception e) {
            Log.d(TAG, "deviceManagerImp failed");
        }

        return result;
    }

    /**
     * A false result means either that the flag is off or that the request failed, and callers
     * cannot tell these apart.
     */
    public static boolean getAutoDownloadFlag(String deviceAddress) {
        if (deviceAddress == null) {
            return false;
        }
        Log.d(TAG, "start getAutoDownloadFlag");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_GET_AUTO_DOWNLOAD_FLAG);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle == null) {
            Log.d(TAG, "getAutoDownloadFlag getBundle is null");
            return false;
        }
        // The flag is read from parameter0 of the reply through BundleUtil.
        return BundleUtil.getBoolean(resultBundle, KEY_PARAMETER0);
    }

    /**
     * Uses a dedicated remote method rather than a bundle operation. It returns null when the
     * service is missing, when the returned BtConfigInfo is null or fails isValid, or when the
     * call throws; only a valid config is wrapped in a new Info.
     */
    public static Info getDetectInfo(Context context, BluetoothDeviceData bluetoothDeviceData) {
        Log.d(TAG, "getDetectInfo");
        IWearableDetectHelper sWearableDetectHelper = getWearableDetectHelper();
        if (sWearableDetectHelper == null) {
            Log.d(TAG, "sWearableDetectHelper failed");
            return null;
        }
        try {
            BtConfigInfo info = sWearableDetectHelper.getBtConfigInfo(bluetoothDeviceData);
            if (info == null || !info.isValid()) {
                return null;
            }
            return new Info(info);
        } catch (Exception e) {
            Log.d(TAG, "get info failed");
            return null;
        }
    }

    public static DeviceInfo getDeviceInfo(String deviceAddress) {
        if (deviceAddress == null) {
            return null;
        }
        Log.d(TAG, "getDeviceInfo");
        // Serves only as an early exit, because sendRequest repeats the service lookup itself.
        IWearableDetectHelper sWearableDetectHelper = getWearableDetectHelper();
        if (sWearableDetectHelper == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_GET_DEVICE_INFO);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle != null) {
            // Reply layout: parameter0 is the left address, parameter1 the hardware version and
            // parameter2 the right address. The constructor takes both addresses before the
            // version, so the argument order differs from the key order.
            String leftTwsAddress = BundleUtil.getString(resultBundle, KEY_PARAMETER0);
            String hardwareVersion = BundleUtil.getString(resultBundle, KEY_PARAMETER1);
            String rightTwsAddress = BundleUtil.getString(resultBundle, KEY_PARAMETER2);
            return new DeviceInfo(deviceAddress, leftTwsAddress, rightTwsAddress, hardwareVersion);
        }
        return null;
    }

    /**
     * Returns null for a null address, for a null reply, when parameter0 is absent, or when
     * reading the list throws.
     */
    public static List<String> getDoubleClickFunctions(String deviceAddress) {
        if (deviceAddress == null) {
            return null;
        }
        Log.d(TAG, "start getDoubleClickFunctions");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_GET_DOUBLE_CLICK_FUNCTIONS);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        Bundle resultBundle = sendRequest(bundle);
        ArrayList<String> functions = null;
        if (resultBundle == null) {
            Log.d(TAG, "getDoubleClickFunctions getBundle is null");
            return null;
        }
        try {
            functions = resultBundle.getStringArrayList(KEY_PARAMETER0);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(TAG, "ArrayIndexOutOfBoundsException ");
        }

        if (functions == null) {
            Log.d(TAG, "getDoubleClickFunctions is null");
        }
        return functions;
    }

    /**
     * Follows the same request-and-read pattern as getDoubleClickFunctions, with the list in the
     * reply's parameter0.
     */
    public static List<String> getLanguageConfig(String deviceAddress) {
        if (deviceAddress == null) {
            return null;
        }
        Log.d(TAG, "start getLanguageConfig");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_GET_LANGUAGE_CONFIG);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        Bundle resultBundle = sendRequest(bundle);
        ArrayList<String> languageConfig = null;
        if (resultBundle == null) {
            Log.d(TAG, "getLanguageConfig getBundle is null");
            return null;
        }
        try {
            languageConfig = resultBundle.getStringArrayList(KEY_PARAMETER0);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(TAG, "getLanguageConfig ArrayIndexOutOfBoundsException");
        }

        if (languageConfig == null) {
            Log.d(TAG, "getLanguageConfig is null");
        }
        return languageConfig;
    }

    /**
     * The request sends side 1 as an int in parameter0, and the reply returns the function name as
     * a string under the same key.
     */
    public static String getLeftDeviceDoubleClickFunction(String deviceAddress) {
        if (deviceAddress == null) {
            return null;
        }
        Log.d(TAG, "start getLeftDeviceDoubleClickFunction");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_GET_DOUBLE_CLICK_CONFIG);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        // The value 1 selects the left side; the right-side methods send 2 under the same key.
        bundle.putInt(KEY_PARAMETER0, 1);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle == null) {
            Log.d(TAG, "getLeftDeviceDoubleClickFunction getBundle is null");
            return null;
        }
        String result = BundleUtil.getString(resultBundle, KEY_PARAMETER0);
        if (result == null) {
            Log.d(TAG, "getLeftDeviceDoubleClickFunction is null");
        }
        return result;
    }

    /**
     * Mirrors the left-side getter, with side 2 in the request. The result string is read with an
     * explicit default argument.
     */
    public static String getRightDeviceDoubleClickFunction(String deviceAddress) {
        if (deviceAddress == null) {
            return null;
        }
        Log.d(TAG, "start getRightDeviceDoubleClickFunction");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_GET_DOUBLE_CLICK_CONFIG);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        bundle.putInt(KEY_PARAMETER0, 2);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle == null) {
            Log.d(TAG, "getRightDeviceDoubleClickFunction getBundle is null");
            return null;
        }
        String result = BundleUtil.getString(resultBundle, KEY_PARAMETER0, null);
        if (result == null) {
            Log.d(TAG, "getRightDeviceDoubleClickFunction is null");
        }
        return result;
    }

    /**
     * A null address, a null reply, a missing key or a read exception all produce null.
     */
    public static List<String> getSupportLanguages(String deviceAddress) {
        if (deviceAddress == null) {
            return null;
        }
        Log.d(TAG, "start getSupportLanguages");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_GET_SUPPORT_LANGUAGES);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        Bundle resultBundle = sendRequest(bundle);
        ArrayList<String> languages = null;
        if (resultBundle == null) {
            Log.d(TAG, "getSupportLanguages getBundle is null");
            return null;
        }
        try {
            // A non-null list is returned exactly as read from the reply, and may be empty.
            languages = resultBundle.getStringArrayList(KEY_PARAMETER0);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.d(TAG, "getSupportLanguages ArrayIndexOutOfBoundsException");
        }

        if (languages == null) {
            Log.d(TAG, "getSupportLanguages is null");
        }
        return languages;
    }

    /**
     * Returns null when no binder is registered under SERVICE_NAME or when asInterface yields
     * null. Following the usual AIDL behaviour, Stub.asInterface returns the local object when the
     * service runs in this process and a proxy otherwise.
     */
    private static IWearableDetectHelper getWearableDetectHelper() {
        IWearableDetectHelper sWearableDetectHelper = null;
        IBinder iBinder = ServiceManagerEx.getService(SERVICE_NAME);
        if (iBinder != null) {
            sWearableDetectHelper = IWearableDetectHelper.Stub.asInterface(iBinder);
            if (sWearableDetectHelper == null) {
                Log.d(TAG, "sWearableDetectHelper is null");
            }
        }
        return sWearableDetectHelper;
    }

    // Returns the service reply, or a bundle with result=false when there is none.
    public static Bundle sendBundleOrFallback(Bundle bundle) {
        // A null request skips the service entirely and gets the fallback bundle, so callers can
        // always read KEY_RESULT without a null check on the bundle.
        Bundle bundler = null;
        if (bundle != null) {
            bundler = sendRequest(bundle);
            if (bundler != null) {
                return bundler;
            }
        }
        bundler = new Bundle();
        bundler.putBoolean(KEY_RESULT, false);
        return bundler;
    }

    /**
     * Requires a non-null context and data holding at least one entry. For example, data whose
     * entries list is empty returns false without contacting the service. A remote exception also
     * yields false.
     */
    public static boolean isHuaweiWatchPaired(Context context, BluetoothDeviceData data) {
        if (context == null || data == null || data.getEntries() == null || data.getEntries().size() < 1) {
            Log.d(TAG, " isHuaweiWatchPaired param check error,return");
            return false;
        }
        Log.d(TAG, "isHuaweiWatchPaired");
        IWearableDetectHelper wearableDetectHelper = getWearableDetectHelper();
        if (wearableDetectHelper == null) {
            Log.d(TAG, "isHuaweiWatchPaired failed");
            return false;
        }
        try {
            return wearableDetectHelper.isHuaweiWatchPaired(data);
        } catch (Exception e) {
            Log.d(TAG, "startDevice Guide failed");
            return false;
        }
    }

    /**
     * A false result covers both a device without OTA support and a failed request.
     */
    public static boolean isSupportOTA(String deviceAddress) {
        if (deviceAddress == null) {
            return false;
        }
        Log.d(TAG, "start isSupportOTA");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_SUPPORT_OTA);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle == null) {
            Log.d(TAG, "isSupportOTA getBundle is null");
            return false;
        }
        return BundleUtil.getBoolean(resultBundle, KEY_PARAMETER0);
    }

    /**
     * Passes its arguments straight through to IConnectOperation, with no checks here.
     */
    public static void bindConnectInterface(IConnectInterface connectInterface, String deviceAddress,
            String minVersion) {
        IConnectOperation.bindConnectInterface(connectInterface, deviceAddress, minVersion);
    }

    /**
     * A true result only means the remote call returned without throwing. The listener, address
     * and mac are forwarded without null checks, and unregisterListener later identifies the
     * registration by the same address and mac.
     */
    public static boolean registerListener(IWearableHelpInterface listener, String deviceAddress, String mac) {
        IWearableDetectHelper sWearableDetectHelper = getWearableDetectHelper();
        if (sWearableDetectHelper == null) {
            Log.d(TAG, "sWearableDetectHelper failed");
            return false;
        }
        try {
            Log.d(TAG, "registerListener");
            sWearableDetectHelper.registerListener(listener, deviceAddress, mac);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "register failed ");
            return false;
        }
    }

    /**
     * The flag is a boxed Boolean so that null can be detected and rejected.
     */
    public static boolean setAutoDownloadFlag(String deviceAddress, Boolean isEnable) {
        if (deviceAddress == null) {
            Log.e(TAG, "setAutoDownloadFlag address is null");
            return false;
        }
        // This check must stay before the putBoolean call below, which auto-unboxes isEnable and
        // would throw NullPointerException on null.
        if (isEnable == null) {
            Log.e(TAG, "setAutoDownloadFlag flag is null");
            return false;
        }
        Log.d(TAG, "start setAutoDownloadFlag");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_SET_AUTO_DOWNLOAD_FLAG);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        bundle.putBoolean(KEY_PARAMETER0, isEnable);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle == null) {
            Log.d(TAG, "setAutoDownloadFlag getBundle is null");
            return false;
        }
        // The outcome comes back in parameter0, the same key that carried the requested flag in
        // the request.
        return BundleUtil.getBoolean(resultBundle, KEY_PARAMETER0);
    }

    /**
     * Both the address and the language must be non-null; the language travels in parameter0, and
     * the service's boolean answer is read back from that key.
     */
    public static boolean setDeviceLanguage(String deviceAddress, String language) {
        if (deviceAddress == null) {
            return false;
        }
        if (language == null) {
            return false;
        }
        Log.d(TAG, "start setDeviceLanguage");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_SET_DEVICE_LANGUAGE);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        bundle.putString(KEY_PARAMETER0, language);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle == null) {
            Log.d(TAG, "setDeviceLanguage getBundle is null");
            return false;
        }
        return BundleUtil.getBoolean(resultBundle, KEY_PARAMETER0);
    }

    /**
     * Sends side 1 in parameter0 and the function in parameter1. The function is not null-checked.
     * Any non-null reply returns true without reading a result key.
     */
    public static boolean setLeftDeviceDoubleClickFunction(String deviceAddress, String function) {
        if (deviceAddress == null) {
            return false;
        }
        Log.d(TAG, "start setLeftDeviceDoubleClickFunction");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_SET_DOUBLE_CLICK_CONFIG);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        bundle.putInt(KEY_PARAMETER0, 1);
        bundle.putString(KEY_PARAMETER1, function);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle == null) {
            Log.d(TAG, "setLeftDeviceDoubleClickFunction getBundle is null");
            return false;
        }
        return true;
    }

    /**
     * Sends side 2 in parameter0 and the function in parameter1. Unlike the left-side setter, it
     * returns the boolean the service places in the reply's parameter0.
     */
    public static boolean setRightDeviceDoubleClickFunction(String deviceAddress, String function) {
        if (deviceAddress == null) {
            return false;
        }
        Log.d(TAG, "start setRightDeviceDoubleClickFunction");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPERATION, OP_SET_DOUBLE_CLICK_CONFIG);
        bundle.putString(KEY_DEVICE_ADDRESS, deviceAddress);
        bundle.putInt(KEY_PARAMETER0, 2);
        bundle.putString(KEY_PARAMETER1, function);
        Bundle resultBundle = sendRequest(bundle);
        if (resultBundle == null) {
            Log.d(TAG, "setRightDeviceDoubleClickFunction getBundle is null");
            return false;
        }
        return BundleUtil.getBoolean(resultBundle, KEY_PARAMETER0);
    }

    /**
     * Only context, info and selectableMac are checked; configs and packageName are passed on as
     * given. The remote result is returned directly, and any exception becomes false.
     */
    public static boolean startDeviceGuide(Context context, Info info, String selectableMac, HashMap<Integer, byte[]> configs, String packageName) {
        if (context == null || info == null || selectableMac == null) {
            Log.w(TAG, "context == null||deviceInfo == null||deviceType == null ");
            return false;
        }
        Log.d(TAG, "startDeviceGuide");
        IWearableDetectHelper sWearableDetectHelper = getWearableDetectHelper();
        if (sWearableDetectHelper == null) {
            Log.d(TAG, "sWearableDetectHelper failed");
            return false;
        }
        // The config map is wrapped in ParcelableHashMap so it can be handed to the remote
        // startDeviceGuide call.
        ParcelableHashMap parcelableHashMap = new ParcelableHashMap(configs);
        try {
            return sWearableDetectHelper.startDeviceGuide(info, selectableMac, parcelableHashMap, packageName);
        } catch (Exception e) {
            Log.d(TAG, "startDevice Guide failed");
            return false;
        }
    }

    /**
     * Delegates to IConnectOperation with the address and minimum version unchanged.
     */
    public static void sendConnectOperation(String deviceAddress, String minVersion) {
        IConnectOperation.sendConnectOperation(deviceAddress, minVersion);
    }

    /**
     * Mirrors registerListener. A true result only means the remote call did not throw, and a
     * missing service or an exception gives false.
     */
    public static boolean unregisterListener(String deviceAddress, String mac) {
        IWearableDetectHelper sWearableDetectHelper = getWearableDetectHelper();
        if (sWearableDetectHelper == null) {
            Log.d(TAG, "sWearableDetectHelper failed");
            return false;
        }
        try {
            Log.d(TAG, "unregisterListener");
            sWearableDetectHelper.unregisterListener(deviceAddress, mac);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "unregister failed");
            return false;
        }
    }
}
