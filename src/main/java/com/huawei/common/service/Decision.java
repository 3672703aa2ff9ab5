/*
 * Android service that returns a single DecisionImpl binder to every client. onBind sets the
 * "auto_test" switch when the intent's extra under that key equals "auto_test". onCreate reports a
 * start event with a caller package name. onDestroy detaches the binder so that
 * DecisionImpl.onTransact rejects later transactions.
 */
package com.huawei.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

/**
 * 迭代决策框架对外Service。
 *
 */
public class Decision extends Service {
    public static final String EXTRA_KEY_FROM = "auto_test";
    public static final String EXTRA_VALUE_AUTO_TEST = "auto_test";

    private static final String TAG = "Decision";

    private DecisionImpl mBinder = new DecisionImpl(this);

    @Override
    public IBinder onBind(Intent intent) {
        // The key and the expected value are the same string, and this class only ever sets the
        // switch to true.
        if ((intent != null)&& TextUtils.equals(intent.getStringExtra(EXTRA_KEY_FROM), EXTRA_VALUE_AUTO_TEST)) {
            SwitchManager.getInstance().setSwitch(EXTRA_KEY_FROM, true);
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate.");
        String callingPkg = null;
        // callingPkg stays null when the application or its PackageManager is unavailable, and
        // null is then reported.
        if (HwRecSysApp.getInstance() != null && HwRecSysApp.getInstance().getPackageManager() != null) {
            callingPkg = HwRecSysApp.getInstance().getPackageManager().getNameForUid(Binder.getCallingUid());
        }
        ReportManager.getInstance().externalReporter(callingPkg, "1", 0L, "1");
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy.");
        super.onDestroy();
        if (mBinder != null) {
            // Clearing the back-reference makes onTransact return false for any call that arrives
            // after destruction.
            mBinder.clearDecisionService();
            mBinder = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
