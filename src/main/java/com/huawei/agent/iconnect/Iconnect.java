/*
 * Manages the binding to the wearable connection SDK and sends command frames to earphones through
 * it. init binds with serviceListener, whose callbacks keep serviceBound and a permit semaphore in
 * step. On success they register a DeviceChannelListener; on failure they schedule up to three
 * rebinds one second apart. sendData waits up to one second for a bind permit, checks the address
 * against EarphoneDenoisingSp's stored devices, then sends. The WithRetry wrappers post one
 * delayed resend on failure. The Bluetooth helpers decide whether an address, or the headset
 * profile, counts as a connected earphone.
 */
package com.huawei.agent.iconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.agent.EarphoneDenoising;
import com.huawei.agent.EarphoneDenoisingSp;
import com.huawei.common.userprofile.BundleUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.iconnect.wearable.InterfaceListener;
import com.huawei.iconnect.wearable.SdkHelper;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * iconnect to achieve the interaction with wearable.
 *
 */
public class Iconnect {
    private static final String TAG = "IConnect";
    /**
     * Same value as BluetoothProfile.HEADSET, passed to getProfileConnectionState.
     */
    private static final int HEADSET_PROFILE = 1;
    private static final int MAX_RETRY = 3;
    private static final long DELAY_MS = 1000;
    /**
     * Timeout for the semaphore waits, always paired with TimeUnit.SECONDS.
     */
    private static final long ONE_SECOND = 1;
    /**
     * Counts rebind attempts across scheduleRebind calls. It is reset only when the attempt after
     * the third is reached, not on a successful bind.
     */
    private static int retryCount = 0;
    // the lock for bind the service
    private static Semaphore bindSemaphore = new Semaphore(0, true);
    /**
     * Written by the SDK callbacks and read by sending threads without a lock, hence volatile. The
     * semaphore above starts with no permits and is fair. Each bind callback adds one permit,
     * while disconnect, binder death and destroy drain them. So sendData waits while unbound and
     * passes once a bind result arrives.
     */
    private static volatile boolean serviceBound = false;

    private Iconnect() {
    }

    // service start or stop flag
    private static InterfaceListener serviceListener = new InterfaceListener() {
        @Override
        public void onConnected(int status) {
            Logger.info(TAG, "onServiceBind, the status is %s", status);
            // 服务绑定成功,进入服务绑定成功的分支
            if (status == 0) {
                serviceBound = true;
                registerListener();
            } else {
                // 服务绑定失败
                serviceBound = false;
                // Rebinding is bounded by scheduleRebind. The permit below is released on failure
                // too, so a waiting sendData goes on to its send attempt instead of waiting out
                // its second.
                scheduleRebind();
            }
            // 这个放成功失败都释放
            bindSemaphore.release();
        }

        @Override
        public void onDisconnected() {
            Logger.info(TAG, "onServiceDisConnect");
            serviceBound = false;
            // Draining the permits makes later sendData calls wait again until the next bind
            // callback.
            releaseBindPermits();
        }

        @Override
        public void onBinderDied() {
            Logger.info(TAG, "onBindDied");
            serviceBound = false;
            // Unlike onDisconnected, binder death also schedules a rebind.
            releaseBindPermits();
            // 绑定引擎死亡后触发
            scheduleRebind();
        }
    };

    public static void destroy() {
        try {
            SdkHelper.destroy();
        } catch (Exception e) {
            Logger.error(TAG, "Exception in destroy");
        }
        // The flag is cleared and the permits drained even when SdkHelper.destroy throws.
        serviceBound = false;
        Logger.debug(TAG, "iconnect has destroy");
        releaseBindPermits();
    }

    /**
     * get the device type from the address.
     *
     * @param address the address of device
     * @return the type of device
     */
    public static String getDeviceType(String address) {
        String device = "";
        if (TextUtils.isEmpty(address)) {
            Logger.warn(TAG, "address is empty in getDeviceType");
            return device;
        }

        Bundle getInfo = new Bundle();
        getInfo.putString("operation", "getDeviceInfo");
        Bundle retBundle = new Bundle();
        try {
            // If this call throws, retBundle stays the empty Bundle created above, not null. The
            // null branch is then skipped and the result flag is looked up in that empty bundle.
            retBundle = SdkHelper.iConnectOperation(address, getInfo);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in getDeviceType");
        }
        if (retBundle == null) {
            Logger.warn(TAG, "retBundle == null in getDeviceType");
            return device;
        } else {
            // Every failure path returns the empty string. On success the value is whatever
            // BundleUtil returns for device_type.
            boolean isGetInfoSuccess = BundleUtil.getBoolean(retBundle, "result");
            Logger.debug(TAG, "isGetInfoSuccess is %s", isGetInfoSuccess);
            if (isGetInfoSuccess) {
                device = BundleUtil.getString(retBundle, "device_type");
                Logger.info(TAG, "the connected device is %s", device);
                return device;
            }
            return device;
        }
    }

    /**
     * 初始化并绑定iconnect服务
     */
    public static void init() {
        // When the version number from the application object is 400 or higher, the channel
        // listener is unregistered and no binding is tried.
        if (HwRecSysApp.getInstance().getHarmonyVersionNumber() >= 400) {
            Logger.warn(TAG, "Offline this feature when the version is later than 4.0");
            unregisterListener();
            return;
        }

        // 服务已经绑定了，不再进行绑定
        if (serviceBound) {
            // Skipping while bound keeps scheduled rebinds and repeated service starts from
            // binding twice.
            return;
        }

        Context context = HwRecSysApp.getInstance().getApplicationContext();
        try {
            // The outcome that sets serviceBound arrives through serviceListener.onConnected;
            // initStatus is only logged.
            boolean initStatus = SdkHelper.init(context, serviceListener);
            Logger.info(TAG, "iconnect has init %s", initStatus);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in init");
        }
    }

    /**
     * 根据设备类型判断耳机连接状态
     *
     * @param address the address of device.
     * @return the status of headset
     */
    public static boolean isEarphoneConnected(String address) {
        if (TextUtils.isEmpty(address)) {
            Logger.warn(TAG, "address is empty in isEarphoneConnected");
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Logger.warn(TAG, "adapter is null in isEarphoneConnected");
            return false;
        }
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
        // A missing device or Bluetooth class maps to 0, which fails the major-class check, so the
        // method returns false.
        int deviceClass = Optional.ofNullable(remoteDevice).map(BluetoothDevice::getBluetoothClass)
            .map(BluetoothClass::getDeviceClass).orElse(0);
        int majorDeviceClass = Optional.ofNullable(remoteDevice).map(BluetoothDevice::getBluetoothClass)
            .map(BluetoothClass::getMajorDeviceClass).orElse(0);
        Logger.debug(TAG, "the deviceClass is %s, majorDeviceClass is %s", deviceClass, majorDeviceClass);
        // The major class must be audio/video, and the full class must be a wearable headset or
        // headphones. For example, a car-audio class under the same major class returns false.
        return majorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO
            && (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
    }

    /**
     * check earphone is connected
     *
     * @return the status of headset
     */
    public static boolean isHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Logger.warn(TAG, "adapter is null");
            return false;
        }
        // A disabled adapter counts as not connected, without querying the profile.
        if (adapter.isEnabled()) {
            int status = adapter.getProfileConnectionState(HEADSET_PROFILE);
            Logger.info(TAG, "the status of headset is %s", status);
            return status == BluetoothProfile.STATE_CONNECTED;
        }
        return false;
    }

    /**
     * The delayed-retry bodies call the plain senders, so a resend that fails again is not posted
     * a further time.
     */
    private static void retrySendData(String address, byte[] data) {
        sendData(address, data);
    }

    private static void retrySendToAll(byte[] data) {
        sendDataToAllDevices(data);
    }

    /**
     * register the listener for iconnect.
     *
     * @return the status of register
     */
    public static boolean registerListener() {
        try {
            // A new DeviceChannelListener is created on each registration. It holds no instance
            // fields, so instances behave the same.
            boolean isSuccess = SdkHelper.registerListener("com.huawei.recsys", 1, new DeviceChannelListener());
            Logger.info(TAG, "iconnect has register %s", isSuccess);
            return isSuccess;
        } catch (Exception e) {
            Logger.error(TAG, "Exception in registerListener");
            return false;
        }
    }

    /**
     * send the byte array to the address.
     *
     * @param address the device which is need to send
     * @param data    the byte array which is need to send
     * @return the status of send
     */
    private static boolean sendData(String address, byte[] data) {
        if (TextUtils.isEmpty(address)) {
            Logger.warn(TAG, "address is empty in sendData");
            return false;
        }
        if (!serviceBound) {
            try {
                // Waits only while unbound, for up to one second, for a permit from a bind
                // callback. The permit is given back at once, so concurrent senders can all pass
                // on the same permit instead of consuming it.
                if (!bindSemaphore.tryAcquire(ONE_SECOND, TimeUnit.SECONDS)) {
                    Logger.warn(TAG, "iconnect service is not bind in sendData");
                    return false;
                }
                bindSemaphore.release();
            } catch (InterruptedException e) {
                // An interrupted wait is handled like a timeout: nothing is sent and false is
                // returned.
                Logger.error(TAG, "InterruptedException in sendData");
                Logger.warn(TAG, "iconnect service is not bind in sendData");
                return false;
            }
        }
        // Data goes only to addresses that already have stored state in EarphoneDenoisingSp, even
        // when the service is bound.
        if (!EarphoneDenoisingSp.getAllDeviceKeys().contains(address)) {
            Logger.warn(TAG, "the address of device is not connected");
            return false;
        }
        try {
            boolean isSuccess = SdkHelper.sendCommonData(address, data);
            Logger.info(TAG, "iconnect has send data %s", isSuccess);
            return isSuccess;
        } catch (Exception e) {
            Logger.error(TAG, "Exception in sendData");
            return false;
        }
    }

    /**
     * 将数据发送给所有设备，只要有一个失败就返回false
     *
     * @param data 发送的数据
     * @return 是否发送成功
     */
    private static boolean sendDataToAllDevices(byte[] data) {
        // Starts true, so an empty map, or one with no supported and switched-on device, returns
        // true and sendDataToAllWithRetry posts nothing.
        boolean isSuccessful = true;
        Map<String, Map<String, Boolean>> deviceStatus = EarphoneDenoisingSp.getAllDeviceStates();
        for (Map.Entry<String, Map<String, Boolean>> entry : deviceStatus.entrySet()) {
            final String address = entry.getKey();
            final Map<String, Boolean> deviceState = entry.getValue();
            if (TextUtils.isEmpty(address) || deviceState == null || deviceState.size() == 0) {
                continue;
            }

            Boolean isEarphoneSupport = deviceState.get("isEarphoneSupport");
            Boolean isSwitchOn = deviceState.get("isSwitchOn");
            Logger.debug(TAG, "isEarphoneSupport is %s, isSwitchOn is %s", isEarphoneSupport, isSwitchOn);
            // 遍历每一个设备，调用send
            if ((isEarphoneSupport != null && isEarphoneSupport)
                && (isSwitchOn != null && isSwitchOn)) {
                // sendData runs before its result is combined, so one failed device does not stop
                // sends to the rest. For example, results true, false, true give false.
                boolean isOneSuccess = sendData(address, data);
                Logger.debug(TAG, "send datas to %s", CommonUtil.anonymous(address));
                isSuccessful = isSuccessful && isOneSuccess;
            }
        }

        // 只有所有设备都发送成功，这里才会返回true
        Logger.info(TAG, "isSuccessful is %s in sendDataToAllDevices", isSuccessful);
        return isSuccessful;
    }

    /**
     * rebind
     */
    private static void scheduleRebind() {
        // With MAX_RETRY 3, calls one to three each post init after 1000 ms. The fourth call posts
        // nothing and resets the count to 0, so a later failure starts a fresh round of three.
        retryCount++;
        // 最多重试三次，每次延时一秒
        if (retryCount <= MAX_RETRY) {
            Runnable runnable = () -> init();
            Scheduler.getInstance().postHandlerTaskDelayed(EarphoneDenoising.getInstance(), runnable,
                DELAY_MS);
        } else {
            // 绑定引擎三次都不行就不再绑定，retryCount 重置为0
            retryCount = 0;
        }
    }

    /**
     * 发送数据到指定设备，失败会重试
     *
     * @param address 地址
     * @param data    数据
     */
    public static void sendDataWithRetry(String address, byte[] data) {
        // One resend is posted 1000 ms later on the EarphoneDenoising handler. The caller gets no
        // result either way.
        if (!sendData(address, data)) {
            Runnable runnable = () -> retrySendData(address, data);
            Scheduler.getInstance().postHandlerTaskDelayed(EarphoneDenoising.getInstance(), runnable, DELAY_MS);
        }
    }

    /**
     * 发送数据到所有已连接设备，只要有一个传输失败就会重发所有设备
     *
     * @param data 数据
     */
    public static void sendDataToAllWithRetry(byte[] data) {
        // A failure on any device resends to every supported, switched-on device, including the
        // ones that succeeded.
        if (!sendDataToAllDevices(data)) {
            Runnable runnable = () -> retrySendToAll(data);
            Scheduler.getInstance().postHandlerTaskDelayed(EarphoneDenoising.getInstance(), runnable, DELAY_MS);
        }
    }

    /**
     * unregister the listener for iconnect.
     *
     * @return the status of unregister.
     */
    public static boolean unregisterListener() {
        try {
            boolean isSuccess = SdkHelper.unregisterListener("com.huawei.recsys", 1);
            Logger.info(TAG, "iconnect has unregister %s", isSuccess);
            return isSuccess;
        } catch (Exception e) {
            Logger.error(TAG, "Exception in unRegisterListener");
            return false;
        }
    }

    private static void releaseBindPermits() {
        // Takes every permit currently available, waiting at most one second, so serviceBound
        // false and an empty semaphore stay in step. With no permits, nothing is done.
        int permits = bindSemaphore.availablePermits();
        if (permits > 0) {
            try {
                boolean isAcquireSuccess = bindSemaphore.tryAcquire(permits, ONE_SECOND, TimeUnit.SECONDS);
                Logger.debug(TAG, "isAcquireSuccess is %s", isAcquireSuccess);
            } catch (InterruptedException e) {
                Logger.warn(TAG, "InterruptedException in onServiceDisConnect");
            }
        }
    }
}
