/*
 * Starts and stops a voice tips service in another app by sending an intent built from a target
 * activity's package and class names plus a tip id. Both public methods share one intent builder,
 * so the service receives the same action, package and extras on start and stop. The only
 * difference is the tip id, which stop sends as null. Failures are logged and swallowed, so
 * callers never see an exception or a result.
 */
package com.huawei.agent.manager;

import android.content.Intent;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

/**
 * A manager supplies method to deal with notify information.
 *
 */
@DecisionflowImportable
public class NotifyManager {
    private static final String TAG = "NotifyManager";
    private static final String PACKAGE = "com.huawei.vassistant";
    private static final String ACTION = "com.huawei.vassistant.tips.service.VoiceTipsService";
    private static final int NOT_NEED_CONTROL = 0;
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_ACTIVITY_NAME = "activityName";
    private static final String KEY_TIP_ID = "tipId";

    private static Intent generateVoiceServiceIntent(String packageName, String activityName, String packageNameCode) {
        Intent intent = new Intent();
        intent.setAction(ACTION);
        // Setting the package together with the action makes the intent explicit, which Android
        // requires for startService and stopService.
        intent.setPackage(PACKAGE);
        intent.putExtra(KEY_PACKAGE_NAME, packageName);
        intent.putExtra(KEY_ACTIVITY_NAME, activityName);
        // The tip id is sent under the key tipId, although the parameter carrying it is named
        // packageNameCode.
        intent.putExtra(KEY_TIP_ID, packageNameCode);
        return intent;
    }

    /**
     * method use to start voice service
     *
     * @param packageName activity package name
     * @param activityName class nane
     * @param packageNameCode tip id
     */
    @DecisionflowImportable
    public static void startService(String packageName, String activityName, String packageNameCode) {
        Logger.info(TAG, "Start voice tips service for packageName %s, activityName %s, tipId %s.",
                packageName, activityName, packageNameCode);
        try {
            // Building the intent and calling startService inside the try means any exception, for
            // example a background-start restriction, is caught. The log line does not include the
            // exception itself.
            Intent intent = generateVoiceServiceIntent(packageName, activityName, packageNameCode);
            HwRecSysApp.getInstance().getApplicationContext().startService(intent);
        } catch (Exception e) {
            Logger.error(TAG, "Start voice tips get error.");
        }
    }

    /**
     * method use to stop voice service
     *
     * @param packageName activity package name
     * @param activityName class nane
     */
    @DecisionflowImportable
    public static void stopService(String packageName, String activityName) {
        Logger.info(TAG, "Stop voice tips service for packageName %s, activityName %s.",
                packageName, activityName);
        try {
            // The tip id extra is null here; Android matches the service to stop by the intent's
            // target, not by its extras.
            Intent intent = generateVoiceServiceIntent(packageName, activityName, null);
            HwRecSysApp.getInstance().getApplicationContext().stopService(intent);
        } catch (Exception e) {
            Logger.error(TAG, "Stop voice tips get error.");
        }
    }
}
