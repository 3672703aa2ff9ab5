/*
 * Keeps a swing quick-pay fence registered to match two integer settings, one for the inner screen
 * and one for the outer screen. The scheduler hands events to execute on the singleton. A
 * RegisterPermanentAwareness event checks a system property, subscribes to changes of both
 * settings and then triggers a recheck, and each DatabaseMonitorEvent triggers the same recheck. A
 * recheck always unregisters the current pay fence first. Only the unregister listener's onResult
 * reads both settings and registers a fence for the matching screen scope, so re-registration
 * depends on that callback arriving. shouldHandle limits which events reach execute.
 */
package com.huawei.agent;

import android.content.Intent;
import android.net.Uri;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.atom.awareness.SwingAwareness;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.UnRegisterListener;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.awareness.SystemStatus;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.polymeric.switchmanage.SwitchManage;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

import java.util.ArrayList;

public class UniversalPayment extends Component implements Execute {
    private static final String TAG = "UniversalPayment";

    /**
     * Component name of the singleton. It is the owner key for the database monitor fences and is
     * matched against event ids in shouldHandle. Reading it calls getInstance during class
     * initialization, which creates the singleton before this field is assigned.
     */
    private static final String BUSINESS = getInstance().getNameValue();

    // 内屏快捷支付开关
    private static final String SWITCH_NAME = "swing_quick_pay";

    // 外屏快捷支付开关
    private static final String SWITCH_NAME_OUTSIDE = "swing_quick_pay_outside";

    // switch value: 0 off, 1 on.
    private static final int SWITCH_ON = 1;

    /**
     * Also the default returned when a setting is absent, so an unset switch reads as off.
     */
    private static final int SWITCH_OFF = 0;

    // 智能缴费开关，代表该功能是否生效
    private static final String SWITCH_INTELLIGENT_PAYMENT_ENABLE = "hw_mc.hivision.intelligent_payment_enable";

    // 内屏生效
    private static final String EFFECT_SCREEN_INNER = "inner_screen";

    // 外屏生效
    private static final String EFFECT_SCREEN_EXTERNAL = "external_screen";

    // 内外屏都生效
    private static final String EFFECT_SCREEN_ALL = "all_screen";

    /**
     * Shared listener for every unregister call. Its onResult is where the fence is registered
     * again, so the new registration is made only after the unregister result comes back.
     */
    private UnRegisterListener unRegisterListener = new UnRegisterListener() {
        @Override
        protected void failCallback(String id, String description) {
            super.failCallback(id, description);
            // A failure is only logged here; re-registration is left to onResult.
            Logger.error(TAG, "unRegister universal payment fence fail. %s %s", id, description);
        }

        @Override
        protected void successfulCallback(String id, String description) {
            super.successfulCallback(id, description);
        }

        // Both switches are read at callback time, so the new fence reflects the settings as they
        // are when the unregister result arrives, not when the triggering event came in.
        @Override
        public void onResult(boolean result) {
            super.onResult(result);

            // 获取内屏与外屏支付开关
            int paySwitch = SystemSettings.getIntOfSettings(SWITCH_NAME, SWITCH_OFF);
            int paySwitchBali = SystemSettings.getIntOfSettings(SWITCH_NAME_OUTSIDE, SWITCH_OFF);
            Logger.info(TAG, "paySwitch = %s, paySwitchBaliSub = %s", paySwitch, paySwitchBali);

            // 进行注册
            doRegisterPayment(paySwitch, paySwitchBali);
        }
    };

    private UniversalPayment() {
        super(ComponentName.UNVERSAL_PAYMENT, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    private void checkSwitchState() {
        // 先反注册围栏，在回调中按开关状态重新注册
        unRegisterUniversalPaymentFence();
    }

    private void doRegisterPayment(int paySwitch, int paySwitchBali) {
        // Maps the two switch values to a screen scope. For example, inner 1 and outer 0 gives
        // inner_screen, and both 1 gives all_screen. Both off, or any value other than 0 or 1,
        // registers nothing, and because the old fence was just unregistered the feature stays off
        // until a setting changes.
        if (paySwitch == SWITCH_ON && paySwitchBali == SWITCH_OFF) {
            // 注册内屏智能缴费
            registerUniversalPaymentFence(EFFECT_SCREEN_INNER);
        } else if (paySwitch == SWITCH_OFF && paySwitchBali == SWITCH_ON) {
            // 注册外屏智能缴费
            registerUniversalPaymentFence(EFFECT_SCREEN_EXTERNAL);
        } else if (paySwitch == SWITCH_ON && paySwitchBali == SWITCH_ON) {
            // 注册全屏智能缴费
            registerUniversalPaymentFence(EFFECT_SCREEN_ALL);
        } else {
            Logger.warn(TAG, "the value of paySwitch is invalid.");
        }
    }

    /**
     * Get instance
     *
     * @return Self instance
     */
    public static UniversalPayment getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 静态内部类单例模式
     *
     */
    private static class SingletonHolder {
        private static final UniversalPayment INSTANCE = new UniversalPayment();
    }

    private void register() {
        // 判断智能缴费功能是否生效
        boolean intelligentPaymentEnable = SystemPropertiesEx.getBoolean(SWITCH_INTELLIGENT_PAYMENT_ENABLE, false);
        Logger.info(TAG, "Payment feature is enable %s", intelligentPaymentEnable);
        // The property defaults to false, so on a device that does not define it nothing is
        // subscribed and no fence is registered.
        if (!intelligentPaymentEnable) {
            Logger.warn(TAG, "Payment feature is disabled or removed.");
            return;
        }

        // 注册数据库监听
        registerPaySwitchFence();
        // Both subscriptions are made before the first recheck, and that recheck covers the values
        // already stored.
        registerPaySwitchBaliSubFence();

        // 判断开关情况
        checkSwitchState();
    }

    /**
     * Monitors the global-settings entry named by SWITCH_NAME_OUTSIDE, with BUSINESS as owner.
     */
    private void registerPaySwitchBaliSubFence() {
        ArrayList<Uri> uriList = new ArrayList<>(1);
        Uri database = Uri.parse("content://settings/global/" + SWITCH_NAME_OUTSIDE);
        uriList.add(database);

        SystemStatus.registerDatabaseMonitorFence(BUSINESS, uriList);
    }

    /**
     * Same as the outer-screen method, but for the inner-screen switch SWITCH_NAME.
     */
    private void registerPaySwitchFence() {
        ArrayList<Uri> uriList = new ArrayList<>(1);
        Uri database = Uri.parse("content://settings/global/" + SWITCH_NAME);
        uriList.add(database);

        SystemStatus.registerDatabaseMonitorFence(BUSINESS, uriList);

    }

    /**
     * Builds the intent handed to the pay fence. An explicit action and package address the
     * scanner app, PendingIntentType is passed as 1, and FLAG_ACTIVITY_NEW_TASK is added.
     * screenType is one of the three EFFECT_SCREEN values.
     */
    private void registerUniversalPaymentFence(String screenType) {
        Logger.debug(TAG, "register universal payment fence.");
        Intent sweepCodeIntent = new Intent();
        sweepCodeIntent.setAction("com.huawei.scanner.action.HIVISION_TRIGGER_QUICKPAY");
        sweepCodeIntent.setPackage("com.huawei.scanner");
        sweepCodeIntent.putExtra("PendingIntentType", 1);
        sweepCodeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SwingAwareness.registerUniversalPayFence(sweepCodeIntent, screenType);
    }

    private void unRegisterUniversalPaymentFence() {
        Logger.debug(TAG, "unRegister universal payment fence.");
        SwingAwareness.unRegisterUniversalPayFence(unRegisterListener);
    }

    /**
     * Synchronized on the singleton, so register and recheck calls from concurrent events start
     * one at a time.
     */
    @Override
    public synchronized void execute(RequestEvent event) {
        if (event == null) {
            return;
        }

        // Only the two categories accepted by shouldHandle do work; any other category is logged
        // and ignored.
        switch (event.getCategory()) {
            case "RegisterPermanentAwareness":
                register();
                break;

            case "DatabaseMonitorEvent":
                checkSwitchState();
                break;

            default:
                Logger.warn(TAG, getNameValue() + " can not handle " + event.getCategory());
                break;
        }
    }

    @Override
    public void setDependencies() {
        // Declares ContextAwareness and SwitchManage as dependencies of this component with the
        // scheduler, by their component ids.
        int[] dependencies = {ContextAwareness.getInstance().getId(), SwitchManage.getInstance().getId()};
        Scheduler.getInstance().addDependencies(getId(), dependencies);
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            return false;
        }
        String intentMark = event.getCategory();
        String businessMark = event.getId();
        // The accepted-category list is rebuilt on each call as an anonymous ArrayList subclass.
        // Example: category DatabaseMonitorEvent with an id containing BUSINESS returns true; a
        // null id passes only if the event is marked general.
        return new ArrayList<String>(2) {
            {
                add("RegisterPermanentAwareness");
                add("DatabaseMonitorEvent");
            }
        }.contains(intentMark) && ((businessMark != null && businessMark.contains(BUSINESS)) || event.isGeneralEvent());
    }
}
