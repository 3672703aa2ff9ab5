/*
 * Stand-in for the platform's local ability helpers, whose starts go through the device's ability
 * manager service. This device has none: startAbility fails; a router target is started as an
 * activity only by startAbilityDirectly.
 */
package com.huawei.ohos.localability;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Helpers of the local ability and form host.
 */
public class LocalAbilityHelper {
    private LocalAbilityHelper() {
    }

    /**
     * A size limit read from a setting: a value outside 1 to the default falls back to the default.
     *
     * @param size the configured size
     * @param defaultSize the default and largest size
     * @return the size to use
     */
    public static int getValidSize(int size, int defaultSize) {
        return (size > 0 && size <= defaultSize) ? size : defaultSize;
    }

    /**
     * Reads an int system property.
     *
     * @param key property name
     * @return its value, 0 when unset
     */
    public static int getIntProperty(String key) {
        return SystemPropertiesEx.getInt(key, 0);
    }

    /**
     * The looper that form events are handled on.
     *
     * @return the main looper
     */
    public static Looper getEventLooper() {
        return Looper.getMainLooper();
    }

    /**
     * Whether a router target is started from this context itself: an activity can start it in its
     * own task.
     *
     * @param context host context
     * @return true for an activity
     */
    public static boolean shouldStartDirectly(Context context) {
        return context instanceof Activity;
    }

    /**
     * Starts a form's router target through the ability manager service. This device has none, so
     * the start fails.
     *
     * @param context host context
     * @param form the form
     * @param intent the target
     * @param isOhosComponent whether the target is an ability
     * @param mode start mode
     * @throws FormException always, as the service is missing
     */
    public static void startAbility(Context context, Form form, Intent intent, boolean isOhosComponent, int mode)
        throws FormException {
        throw new FormException(FormException.FormError.FMS_RPC_ERROR, "no ability manager service");
    }

    /**
     * Starts a form's router target as an activity.
     *
     * @param context host context
     * @param intent the target
     * @param isOhosComponent whether the target is an ability
     * @param form the form
     */
    public static void startAbilityDirectly(Context context, Intent intent, boolean isOhosComponent, Form form) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
