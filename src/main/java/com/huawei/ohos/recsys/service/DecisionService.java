/*
 * Android service that hands clients a DecisionServiceImpl binder and drops it on destroy. On
 * creation it resolves a package name for the uid Binder reports and passes it to ReportManager.
 */
package com.huawei.ohos.recsys.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

public class DecisionService extends Service {
    private static final String TAG = "DecisionService";

    private DecisionServiceImpl mBinder = new DecisionServiceImpl(this);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate.");
        // Stays null when the app instance or its PackageManager is unavailable, and in that case
        // null is passed to the reporter.
        String callerPkg = null;
        if (HwRecSysApp.getInstance() != null
            && HwRecSysApp.getInstance().getPackageManager() != null) {
            callerPkg = HwRecSysApp.getInstance().getPackageManager().getNameForUid(Binder.getCallingUid());
        }
        ReportManager.getInstance().externalReporter(callerPkg, "1", 0l, "1");
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy.");
        super.onDestroy();
        // release clears the binder's reference to this service. After that, its onTransact
        // rejects every call.
        if (mBinder != null) {
            mBinder.release();
            mBinder = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
