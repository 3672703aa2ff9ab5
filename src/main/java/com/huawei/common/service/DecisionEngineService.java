/*
 * Android Service that hands the same BaseSdkServiceImpl binder to every client and detaches it on
 * destroy, so later transactions are refused. Binding with the auto_test extra also turns on the
 * auto_test switch.
 */
package com.huawei.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.Logger;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * The service for aidl.
 *
 */
public class DecisionEngineService extends Service {
    private static final String TAG = "DecisionEngineService";
    private static final String EXTRA_KEY_FROM = "auto_test";
    private static final String EXTRA_VALUE_AUTO_TEST = "auto_test";

    /**
     * Created with this service as its back-reference; onDestroy clears that reference and drops
     * the field.
     */
    private BaseSdkServiceImpl mBinder = new BaseSdkServiceImpl(this);

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind.");
        // The extra is read through SafeIntent, and the switch is only set to true here, never to
        // false.
        if (intent != null && TextUtils.equals(new SafeIntent(intent).getStringExtra(EXTRA_KEY_FROM),
                EXTRA_VALUE_AUTO_TEST)) {
            SwitchManager.getInstance().setSwitch(EXTRA_VALUE_AUTO_TEST, true);
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate.");
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy.");
        super.onDestroy();
        if (mBinder != null) {
            mBinder.clearDecisionEngineService();
            mBinder = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug(TAG, "onUnbind.");
        return super.onUnbind(intent);
    }
}
