/*
 * Reaches a face recognition manager class only through reflection and reports whether any faces
 * are enrolled. The holder-based singleton creates the manager once. It passes the app context and
 * a dynamic proxy of the manager's callback interface, and the proxy forwards each call to a local
 * FaceRecognizeCallback. getEnrolledFaceIDs looks up and caches the manager's method on first use
 * and calls it on the stored manager. hasEnrolledFaceID reduces that result to a boolean.
 * Reflection failures are logged and become a null or false result instead of exceptions.
 */
package com.huawei.common.util;

import android.content.Context;

import com.huawei.recsys.HwRecSysApp;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * To parse facial recognition related data
 */
public class FaceRecognizeManagerUtil {
    private static final String TAG = "FaceRecognizeManagerUtil";

    /**
     * Manager object created by reflection; it stays null if creation failed, and
     * getEnrolledFaceIDs then returns null.
     */
    private static volatile Object instance;

    /**
     * Reflected method, looked up once by getMethod and shared by all calls; volatile so the
     * double-checked lookup publishes it fully.
     */
    private static volatile Method getEnrolledFaceIds;

    private volatile Constructor constructor = null;

    private FaceRecognizeManagerUtil(Context context,
            FaceRecognizeCallback callback) {
        // Double-checked locking on the class, so only the first construction builds the manager
        // stored in the static field.
        if (instance == null) {
            synchronized (FaceRecognizeManagerUtil.class) {
                if (instance == null) {
                    createFaceRecognizeManager(context, callback);
                }
            }
        }
    }

    private void createFaceRecognizeManager(Context context,
            FaceRecognizeCallback callback) {
        try {
            Class<?> faceRecognizeCallbackClass;
            Class<?> claz = Class.forName(
                    "com.huawei.facerecognition.FaceRecognizeManager");
            faceRecognizeCallbackClass = Class.forName(
                    "com.huawei.facerecognition.FaceRecognizeManager$FaceRecognizeCallback");
            constructor = claz.getConstructor(Context.class, faceRecognizeCallbackClass);
            InvocationHandler invoker = new Invoker(callback);
            // The proxy implements the manager's nested callback interface, which is only known at
            // runtime; each call on it goes to Invoker, which maps the arguments onto the local
            // callback.
            Object objectProxy = Proxy.newProxyInstance(
                    FaceRecognizeManagerUtil.class.getClassLoader(),
                    new Class[] {faceRecognizeCallbackClass}, invoker);
            // instance is assigned last, so it becomes non-null only after the constructor
            // succeeds; any failure above leaves it null and is only logged.
            instance = constructor.newInstance(context, objectProxy);
        } catch (InstantiationException | InvocationTargetException
                | NoSuchMethodException | IllegalAccessException
                | ClassNotFoundException exp) {
            Logger.error(TAG, "Exception in FaceRecognizeManagerUtil");
        } catch (Throwable throwable) {
            Logger.error(TAG, "Exception in FaceRecognizeManagerUtil throwable");
        }
    }

    /**
     * Get an instance of FaceRecognizeManagerUtil
     *
     * @return Instance of FaceRecognizeManagerUtil
     */
    public static FaceRecognizeManagerUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void getMethod()
            throws ClassNotFoundException, NoSuchMethodException {
        if (getEnrolledFaceIds == null) {
            synchronized (FaceRecognizeManagerUtil.class) {
                if (getEnrolledFaceIds == null) {
                    Class<?> claz = Class.forName(
                        "com.huawei.facerecognition.FaceRecognizeManager");
                    getEnrolledFaceIds = claz.getDeclaredMethod("getEnrolledFaceIDs");
                }
            }
        }
    }

    /**
     * Get the ids of the enrolled faces
     *
     * @return Array of Face Ids, or null on failure
     */
    public int[] getEnrolledFaceIDs() {
        int[] array = null;
        try {
            getMethod();
            // Calls the no-argument method on the stored manager and casts the result to int[]; a
            // null instance, a failing call or a wrong return type all end in a catch branch with
            // array left null.
            array = (int[]) getEnrolledFaceIds.invoke(instance);
        } catch (NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | ClassNotFoundException exp) {
            Logger.error(TAG, "Exception in getEnrolledFaceIDs");
        } catch (Throwable throwable) {
            Logger.error(TAG, "Exception in getEnrolledFaceIDs throwable");
        }
        return array;
    }

    /**
     * Check whether any face is enrolled
     *
     * @return true if at least one face is enrolled
     */
    public boolean hasEnrolledFaceID() {
        // Null and empty arrays both mean no enrolled face; e.g. {} gives false and {3} gives
        // true.
        int[] array = getInstance().getEnrolledFaceIDs();
        if (array != null && array.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * The holder is initialized on the first getInstance call, so the manager is created lazily
     * and once, with a callback that ignores every event.
     */
    private static class InstanceHolder {
        private static final FaceRecognizeManagerUtil INSTANCE = new FaceRecognizeManagerUtil(
                HwRecSysApp.getInstance(), new FaceRecognizeCallback() {
                    @Override
                    public void onCallbackEvent(int event,
                            int progress,
                            int faceId,
                            int errorCode) {
                    }
                });
    }

    /**
     * Face Recognise Call back interface
     */
    public interface FaceRecognizeCallback {
        /**
         * Face Recognise Call back interface
         *
         * @param event   Logging event
         * @param progress   Event Progress percentage
         * @param faceId   final faced Id
         * @param errorCode   Error captured
         */
        void onCallbackEvent(int event,
                int progress,
                int faceId,
                int errorCode);
    }

    /**
     * Face Recognise Call back Invoker
     */
    public static class Invoker implements InvocationHandler {
        private FaceRecognizeCallback callback;

        public Invoker(FaceRecognizeCallback callback) {
            this.callback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Each argument is converted through its string form; if any of the four is not
                // integer text, the event is logged and the callback is skipped. The handler
                // returns null in every case.
                int event = Integer.parseInt(String.valueOf(args[0]));
                int progress = Integer.parseInt(String.valueOf(args[1]));
                int faceId = Integer.parseInt(String.valueOf(args[2]));
                int errorCode = Integer.parseInt(String.valueOf(args[3]));
                callback.onCallbackEvent(event, progress, faceId, errorCode);
            } catch (NumberFormatException exp) {
                Logger.error(TAG, "NumberFormatException");
            }
            return null;
        }
    }
}
