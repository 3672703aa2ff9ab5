/*
 * Receives Tips broadcasts and forwards them to AppCache listeners. register listens for two
 * actions and requires senders to hold the Tips permission. onReceive also checks that the Tips
 * package is installed and, when it is not a system app, that it holds that permission. Only then
 * does it pass the whole intent to AppCache.notifyOnTipsEventChanged. unRegister undoes register,
 * and BroadCastManager.doRelease calls it.
 */
package com.huawei.recsys.broadcast.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.recsys.broadcast.BaseBroadcastReceiver;
import com.huawei.recsys.cache.AppCache;

/**
 * 接收Tips广播，并通知AppCache中的监听者
 *
 */
public class TipsReceiver extends BaseBroadcastReceiver {
    private static final String TAG = "TipsReceiver";

    /**
     * 核心服务接收Tips发送消息
     */
    private final static String RECEIVE_EVENT = "com.huawei.recsys.action.RECEIVE_EVENT";

    /**
     * tips发送消息权限
     */
    private final static String TIPS_PERMISSION = "com.huawei.tips.permission.SHOW_TIPS";

    /**
     * tips得包名
     */
    private final static String PACKAGE_TIPS = "com.huawei.tips";

    /**
     * Tips广播action
     */
    private static final String TIP_ACTION = "com.huawei.recsys.alarm.HIGHLIGHT_FEATURES_REC";

    /**
     * Broadcasts that fail any check are logged and dropped, with no listener called.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "onReceive");
        // Check basic param
        if (null == intent || null == context) {
            Logger.warn(TAG, "no intent or context");
            return;
        }

        // Get action
        String action = intent.getAction();

        // Check action
        if (TextUtils.isEmpty(action)) {
            Logger.warn(TAG, "action is empty");
            return;
        }
        //判断tips是否存在
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the Tips package is not installed; the catch below
            // then drops the broadcast.
            PackageInfo packageInfo = packageManager.getPackageInfo(PACKAGE_TIPS, 0);
            if (packageInfo == null) {
                Logger.warn(TAG, "tips pack is no exit");
                return;
            }
            // System apps skip the permission check; a non-system Tips package must hold
            // SHOW_TIPS.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (packageManager.checkPermission(TIPS_PERMISSION, PACKAGE_TIPS) != PackageManager.PERMISSION_GRANTED) {
                    Logger.warn(TAG, "SHOW_TIPS check permission fail.");
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "NameNotFoundException of " + PACKAGE_TIPS);
            return;
        }

        Logger.info(TAG, "Action:" + Logger.getCleanMessage(action));
        // Both actions are matched ignoring case, and either one delivers the unchanged intent to
        // the listeners.
        if (TIP_ACTION.equalsIgnoreCase(action) || RECEIVE_EVENT.equalsIgnoreCase(action)) {
            AppCache.getInstance().notifyOnTipsEventChanged(intent);
        }
    }

    /**
     * 注册TIPS事件接收广播
     */
    @Override
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TIP_ACTION);
        filter.addAction(RECEIVE_EVENT);
        // Senders must hold TIPS_PERMISSION; with a null handler, onReceive runs on the main
        // thread.
        HwRecSysApp.getInstance().registerReceiver(this, filter, TIPS_PERMISSION, null);
    }

    @Override
    public void unRegister() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // must follow a successful register.
        HwRecSysApp.getInstance().unregisterReceiver(this);
    }
}
