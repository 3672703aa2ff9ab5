/*
 * Reads on/off switches from the control-center switch content provider and sends notify and popup
 * requests to its control provider through ContentResolver.call, after checking each provider with
 * ContentProviderUtil.isFromLegalProvider. The recommend switch is cached in a volatile string
 * that starts at "-1"; the first isRecommendSwitchOn call fills it with "1" or "0" and registers a
 * content observer that refreshes it whenever the switch URI changes. The control switch is not
 * cached: isControlSwitchOn queries the provider each time, and observeControlSwitch pushes fresh
 * values into HiPlayUtil on change. Each query or call method returns false on a rejected provider
 * or an exception.
 */
package com.huawei.agent.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

/**
 * hiplay to dsEngine provider Operation.
 */
public class HiplayProviderOperator {
    private static final String TAG = "HiplayProviderOperator";
    /**
     * Sentinel meaning the recommend switch has not been read yet; it differs from both "0" and
     * "1" so isRecommendSwitchOn can tell a first call apart.
     */
    private static final String UNINITIALIZED_STATE = "-1";
    private static final String SWITCH_OFF_STATE = "0";
    private static final String SWITCH_ON_STATE = "1";
    private static final Uri SWITCH_URI = Uri.parse("content://com.huawei.controlcenter.SwitchProvider");
    private static final Uri CONTROL_URI = Uri.parse("content://com.huawei.controlcenter.ControlProvider");
    /**
     * Cached recommend switch value, one of "-1", "0" or "1"; volatile so a value written by the
     * observer callback on the main thread is seen by callers on other threads. Writes go through
     * the synchronized updateHiAiRecommendSwitchState.
     */
    private static volatile String hiAiRecommendSwitchState = UNINITIALIZED_STATE;

    private HiplayProviderOperator() {
    }

    /**
     * hiAi Control Switch State.
     *
     * @param context Context
     * @return switch on/off
     */
    public static boolean isControlSwitchOn(@NonNull Context context) {
        // Queries the provider on every call, unlike the recommend switch, which is served from
        // the cached state.
        return isSwitchOn(context, "checkControlSwitch");
    }

    /**
     * hiAi Recommend Switch State.
     *
     * @param context Context
     * @return switch on/off
     */
    public static boolean isRecommendSwitchOn(@NonNull Context context) {
        // The read below always sets the state to "0" or "1", even when the query fails, so this
        // branch, with its observer registration, runs only until the first read completes.
        if (UNINITIALIZED_STATE.equals(hiAiRecommendSwitchState)) {
            Logger.info(TAG, "hiAiRecommendSwitch state has not initialized");
            updateHiAiRecommendSwitchState(context);
            observeHiAiRecommendSwitch(context);
        }
        return SWITCH_ON_STATE.equals(hiAiRecommendSwitchState);
    }

    /**
     * Asks the control provider's "messageNotify" method to handle args; success means the
     * returned Bundle has isMethodCalled set to true, while a null Bundle, an unverified provider
     * or any exception gives false. Unlike isShowPopupSuccess, failures are only logged, not sent
     * to ReportManager.
     */
    public static boolean isNotifySuccess(@NonNull Context context, Bundle args) {
        Logger.debug(TAG, "[time] To notify scene change or device update.");
        try {
            if (!ContentProviderUtil.isFromLegalProvider(context, CONTROL_URI)) {
                return false;
            }
            Bundle bundle = context.getContentResolver().call(CONTROL_URI, "messageNotify", null, args);
            boolean isSuccess = bundle != null && bundle.getBoolean("isMethodCalled", false);
            Logger.debug(TAG, "[time] Notify hiplay success: %b.", isSuccess);
            return isSuccess;
        } catch (Exception e) {
            Logger.error(TAG, "call controlCenter provider error.");
            return false;
        }
    }

    /**
     * send showPopupEvent to controlProvider provider.
     *
     * @param context Context
     * @param args Bundle
     * @return whether the popup was shown
     */
    public static boolean isShowPopupSuccess(@NonNull Context context, Bundle args) {
        Logger.debug(TAG, "[time] To show popup.");
        try {
            if (!ContentProviderUtil.isFromLegalProvider(context, CONTROL_URI)) {
                // Failures in the popup path are also reported to ReportManager as a DsEngine
                // scene exception, in addition to returning false.
                ReportManager.getInstance()
                        .sceneExceptionReporter("DsEngine", "provider is not Legal.");
                return false;
            }
            Bundle bundle = context.getContentResolver().call(CONTROL_URI, "showPopup", null, args);
            boolean isSuccess = bundle != null && bundle.getBoolean("isMethodCalled", false);
            Logger.debug(TAG, "[time] Show popup success: %b.", isSuccess);
            return isSuccess;
        } catch (Exception e) {
            Logger.error(TAG, "call controlCenter provider error.");
            ReportManager.getInstance()
                    .sceneExceptionReporter("DsEngine", "call controlCenter provider error.");
            return false;
        }
    }

    /**
     * Shared by both switch checks: calls the named method on the switch provider with no
     * arguments and reads the isSwitchOn boolean, defaulting to false when the key is missing, the
     * Bundle is null, the provider fails the legality check or the call throws.
     */
    private static boolean isSwitchOn(@NonNull Context context, @NonNull String method) {
        try {
            if (!ContentProviderUtil.isFromLegalProvider(context, SWITCH_URI)) {
                return false;
            }
            Bundle bundle = context.getContentResolver().call(SWITCH_URI, method, null, null);
            return bundle != null && bundle.getBoolean("isSwitchOn", false);
        } catch (Exception e) {
            Logger.error(TAG, "isSwitchOn get error " + method);
            return false;
        }
    }

    /**
     * Observe control switch changed.
     *
     * @param context context
     */
    public static void observeControlSwitch(@NonNull Context context) {
        try {
            // The legality check uses the application instance, while the resolver below comes
            // from the passed context.
            if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), SWITCH_URI)) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            // Observes only the exact controlSwitch path because notifyForDescendants is false.
            // This method registers a new observer on every call, so repeated calls deliver each
            // change to several observers.
            resolver.registerContentObserver(SWITCH_URI.buildUpon().appendPath("controlSwitch").build(), false,
                    new ContentObserver(new Handler(Looper.getMainLooper())) {
                        @Override
                        public void onChange(boolean selfChange) {
                            Logger.info(TAG, "controlSwitch has changed");
                            // Re-reads the switch from the provider instead of relying on the
                            // notification itself, then pushes the value to HiPlayUtil.
                            HiPlayUtil.setControlSwitch(isControlSwitchOn(context));
                        }
                    });
        } catch (Exception exception) {
            Logger.error(TAG, "Exception in observeControlSwitch");
        }
    }

    /**
     * Observe recommend switch changed.
     *
     * @param context context
     */
    private static void observeHiAiRecommendSwitch(@NonNull Context context) {
        try {
            if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), SWITCH_URI)) {
                return;
            }
            ContentResolver resolver = context.getContentResolver();
            resolver.registerContentObserver(SWITCH_URI.buildUpon().appendPath("hiAiRecommendSwitch").build(), false,
                    new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    Logger.info(TAG, "hiAiRecommendSwitch has changed");
                    // Refreshes the cached recommend state so later isRecommendSwitchOn calls see
                    // the new value without querying the provider.
                    updateHiAiRecommendSwitchState(context);
                }
            });
        } catch (Exception exception) {
            Logger.error(TAG, "Exception in observeHiAiRecommendSwitch");
        }
    }

    /**
     * update hiAiRecommendSwitchState.
     *
     * @param context context
     */
    private static synchronized void updateHiAiRecommendSwitchState(@NonNull Context context) {
        // Maps the provider result to "1" or "0"; a failed query lands on "0", never back on "-1",
        // so initialization is not repeated.
        hiAiRecommendSwitchState = isSwitchOn(context, "checkHiAiRecommendSwitch") ? SWITCH_ON_STATE
                : SWITCH_OFF_STATE;
    }
}
