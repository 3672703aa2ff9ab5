/*
 * Receives the daily alarm broadcast set up by CleanExpiredHADataTask. After checking that the
 * context, the intent and the action are present, it runs the expired-data cleanup only when the
 * action matches ACTION_DAILY_CLEAN_HA_DATA.
 */
package com.huawei.recsys.alarm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recsys.broadcast.BaseBroadcastReceiver;

/**
 * Daily alarm receiver
 *
 */
public class DailyAlarmReceiver extends BaseBroadcastReceiver {
    private static final String TAG = "DailyAlarmReceiver";

    /**
     * daily 3am clean expired ca & df data
     */
    public static final String ACTION_DAILY_CLEAN_HA_DATA = "dailyCleanHaDataAction";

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

        Logger.info(TAG, "receive alarm action: " + action);

        // The action must equal the one set in registerCleanTask; any other action is logged and
        // ignored.
        if (ACTION_DAILY_CLEAN_HA_DATA.equals(action)) {
            CleanExpiredHADataTask.cleanExpiredHAData();
        }
    }
}
