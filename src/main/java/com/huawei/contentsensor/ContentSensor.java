/*
 * Keeps, per data type, the set of listener class names subscribed to content-sensor events, and
 * registers this app with the external capture provider only when that set changes between empty
 * and non-empty. subscribe and unsubscribe read the current list through getListeners, change it,
 * and then either call the capture provider with register or unRegister or just rewrite the stored
 * list. The list is stored in shared preferences as one semicolon-joined string under the data
 * type key, and CsListeningProvider reads the same list to decide whom to notify.
 */
package com.huawei.contentsensor;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.UserHandler;
import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.component.AtomComponent;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 内容感知，订阅和取消订阅接口
 */
public class ContentSensor extends AtomComponent {
    private static final String TAG = "ContentSensor";
    private static final String UNSUB_METHOD = "unRegister";
    private static final String SUB_METHOD = "register";
    private static final String CONTENT_SENSOR_URI = "content://com.huawei.contentsensor.CaptureProvider";

    private static final String SP_NAME = "CsSubscribeInfo";
    /**
     * Initial capacity for lists built by getListeners; the extra slot lets subscribe add one name
     * without the list growing.
     */
    private static final int MIN_SIZE = 1;
    private static final String LISTENER_SEP = ";";

    public static ContentSensor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sends addMethod to the sensor and, only if that succeeds, stores the list; if storing fails,
     * removeMethod is sent and that call's result is returned instead. A failed first call returns
     * false and leaves the stored list untouched.
     */
    private boolean isActiveSuccess(String dataType, String addMethod, String removeMethod,
                                        @NonNull List<String> listeners) {
        boolean isAddSuccess = isCallSuccess(dataType, addMethod);
        if (!isAddSuccess) {
            Logger.warn(TAG, "content sensor calls failed");
            return false;
        }
        return isPutSuccess(dataType, listeners) || isCallSuccess(dataType, removeMethod);
    }

    private boolean isCallSuccess(String dataType, String method) {
        Bundle args = new Bundle();
        // The data type is the key and the value is the URI of this app's CsListeningProvider,
        // where the sensor's notifications arrive.
        args.putString(dataType, "content://com.huawei.recsys.provider.CsListeningProvider");
        Uri uri = Uri.parse(CONTENT_SENSOR_URI);
        // The call is made only when ContentProviderUtil accepts the capture provider URI;
        // otherwise failure is reported without calling.
        boolean isFromLegalProvider = ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri);
        if (!isFromLegalProvider) {
            return false;
        }

        try {
            Bundle out = HwRecSysApp.getInstance().getContentResolver().call(uri, method, null, args);
            // Success needs a non-null reply whose result key holds true; a null bundle or a
            // missing key counts as failure.
            return out != null && out.containsKey("result") && out.getBoolean("result", false);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "error uri for subScribe content sensor");
            return false;
        }
    }

    private boolean isPutSuccess(String dataType, List<String> listeners) {
        // For example the list [a.B, c.D] is stored as a.B;c.D, and an empty list is stored as an
        // empty string, which getListeners reads back as no listeners.
        String listenerList = String.join(LISTENER_SEP, listeners);
        return SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), SP_NAME, dataType, listenerList);
    }

    @NonNull
    List<String> getListeners(String dataType, Context ctx) {
        ArrayList<String> result = new ArrayList<>(MIN_SIZE);
        if (ctx == null) {
            return result;
        }

        String data = SharedPrefsUtils.getStringPreference(ctx, SP_NAME, dataType, "");
        if (TextUtils.isEmpty(data)) {
            return result;
        }

        String[] listeners = data.split(LISTENER_SEP);
        result = new ArrayList<>(listeners.length + MIN_SIZE);
        Collections.addAll(result, listeners);
        return result;
    }

    /**
     * 订阅内容感知
     *
     * @param dataType 数据类型
     * @param listener 监听者
     * @return 是否成功
     */
    public boolean subscribe(String dataType, String listener) {
        if (!UserHandler.isUserSupported()) {
            Logger.warn(TAG, "Subscribe operation not supported on this user");
            return false;
        }

        if (TextUtils.isEmpty(dataType) || TextUtils.isEmpty(listener)) {
            Logger.warn(TAG, "dataType or listener is null in subscribe");
            return false;
        }

        // A duplicate subscription reports success without writing anything.
        List<String> listOfListeners = getListeners(dataType, HwRecSysApp.getInstance());
        if (listOfListeners.contains(listener)) {
            Logger.warn(TAG, dataType + " and " + listener + " has been subscribed");
            return true;
        }
        listOfListeners.add(listener);

        boolean isSuccess;
        // Size 1 after the add means this is the first listener for the data type, so the sensor
        // is registered; later listeners only rewrite the list. Example: stored a.B, subscribing
        // c.D gives size 2 and stores a.B;c.D.
        if (listOfListeners.size() == 1) {
            isSuccess = isActiveSuccess(dataType, SUB_METHOD, UNSUB_METHOD, listOfListeners);
        } else {
            isSuccess = isPutSuccess(dataType, listOfListeners);
        }
        Logger.info(TAG, "Subscribe %s for %s result: %b", dataType, listener, isSuccess);

        return isSuccess;
    }

    /**
     * 取消订阅内容感知
     *
     * @param dataType 数据类型
     * @param listener 监听者
     * @return 是否成功
     */
    public boolean unsubscribe(String dataType, String listener) {
        if (!UserHandler.isUserSupported()) {
            Logger.warn(TAG, "Unsubscribe operation not supported on this user");
            return false;
        }

        if (TextUtils.isEmpty(dataType) || TextUtils.isEmpty(listener)) {
            Logger.warn(TAG, "dataType or listener is null in unsubscribe");
            return false;
        }

        List<String> listOfListeners = getListeners(dataType, HwRecSysApp.getInstance());
        // Removing a listener that was never stored also reports success.
        if (!listOfListeners.contains(listener)) {
            Logger.warn(TAG, dataType + " and " + listener + " has not been subscribed");
            return true;
        }
        listOfListeners.remove(listener);

        boolean isSuccess;
        // An empty list after removal means the last listener left, so unRegister is sent and, on
        // success, the empty list is stored; if storing fails, register is sent again.
        if (listOfListeners.isEmpty()) {
            isSuccess = isActiveSuccess(dataType, UNSUB_METHOD, SUB_METHOD, listOfListeners);
        } else {
            isSuccess = isPutSuccess(dataType, listOfListeners);
        }
        Logger.info(TAG, "unsubscribe %s for %s result : %b", dataType, listener, isSuccess);

        return isSuccess;
    }

    private ContentSensor() {
        super(ComponentName.CONTENT_SENSOR, ComponentPriority.PERMANENT);
    }

    /**
     * Use SingletonHolder to delay ContentSensor loading
     */
    private static class SingletonHolder {
        private static final ContentSensor INSTANCE = new ContentSensor();
    }
}
