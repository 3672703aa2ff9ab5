package com.huawei.common.awareness;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.decision.integration.data.BroadcastNotify;
import com.huawei.decision.integration.data.IntentActivityNotify;
import com.huawei.decision.integration.data.IntentServiceNotify;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;

/**
 * execute command function
 */
@DecisionflowImportable
public class Command {
    /**
     * All three notify methods follow the same rule: without both a mode and an object id the
     * notify is sent unreported and true is returned.
     */
    private static final String TAG = "Command";

    // execute activity notify
    /**
     * execute command function
     *
     * @param packageName    packageName
     * @param activityName   activityName
     * @param keyvalues      key values
     * @param recNotifyMode  recommend notify mode
     * @param objectId       object id
     * @param recommendClass recommend class
     * @return true or false
     */
    public static boolean doActivityNotify(String packageName, String activityName, Map<String, Object> keyvalues
            , String recNotifyMode, String objectId, String recommendClass) {
        IntentActivityNotify notification = new IntentActivityNotify(activityName, packageName);
        if (keyvalues != null) {
            notification.putValues(keyvalues);
        }

        // The null checks are redundant with isEmpty, which also treats null as empty.
        if (recNotifyMode == null || TextUtils.isEmpty(recNotifyMode) || objectId == null || TextUtils
                .isEmpty(objectId)) {
            Executor.executeNotify(notification);
        } else {
            // Only this reported path can return false; its result is passed straight back.
            return Executor.executeNotifyReporter(recommendClass, notification, recNotifyMode, objectId);
        }

        return true;
    }

    // execute broadcast notify
    /**
     * execute command function
     *
     * @param packageName    packageName
     * @param actionName     actionName
     * @param keyvalues      key values
     * @param recNotifyMode  recommend notify mode
     * @param objectId       object id
     * @param recommendClass recommend class
     * @return true or false
     */
    public static boolean doBroadcastNotify(String packageName, String actionName,
            Map<String, Object> keyvalues, String recNotifyMode, String objectId, String recommendClass) {
        BroadcastNotify notification = new BroadcastNotify(actionName, packageName);
        if (keyvalues != null) {
            notification.putValues(keyvalues);
        }

        if (recNotifyMode == null || TextUtils.isEmpty(recNotifyMode) || objectId == null || TextUtils
                .isEmpty(objectId)) {
            Executor.executeNotify(notification);
        } else {
            return Executor.executeNotifyReporter(recommendClass, notification, recNotifyMode, objectId);
        }

        return true;
    }

    // execute service notify
    /**
     * execute command function
     *
     * @param packageName    packageName
     * @param actionName     actionName
     * @param className      className
     * @param keyvalues      key values
     * @param recNotifyMode  recommend notify mode
     * @param objectId       object id
     * @param recommendClass recommend class
     * @return true or false
     */
    public static boolean doIntentService(String packageName, String actionName, String className,
            Map<String, Object> keyvalues, String recNotifyMode, String objectId, String recommendClass) {
        IntentServiceNotify notification;
        // With a class name the three argument constructor is used, otherwise the action and
        // package form.
        if (className != null && !TextUtils.isEmpty(className)) {
            notification = new IntentServiceNotify(className, packageName, actionName);
        } else {
            notification = new IntentServiceNotify(actionName, packageName);
        }

        if (keyvalues != null) {
            notification.putValues(keyvalues);
        }

        if (recNotifyMode == null || TextUtils.isEmpty(recNotifyMode) || objectId == null || TextUtils
                .isEmpty(objectId)) {
            Executor.executeNotify(notification);
        } else {
            return Executor.executeNotifyReporter(recommendClass, notification, recNotifyMode, objectId);
        }

        return true;
    }

    /**
     * showRecommendFence
     *
     * @param packageName    recommend target package
     * @param fenceId        fenceId
     * @param tipsType       recommend type
     * @param recommendClass recommend class
     * @return true or false
     */
    public static boolean doHWTips(String packageName, String fenceId, String tipsType,
            String recommendClass) {
        String actionName = "com.huawei.tips.RecommendTips";
        String packName = "com.huawei.tips";

        IntentServiceNotify notification = new IntentServiceNotify(actionName, packName);
        // The target package is omitted when empty, but fence id and tips type are always set,
        // even when null.
        if (packageName != null && !TextUtils
                .isEmpty(packageName)) {
            notification.set("recommendTargetPackage", packageName); // 传包名
        }
        notification.set("recommendFeatureid", fenceId); // 传featureid
        notification.set("recommendType", tipsType); // 传tipstype

        // getFrequencyType dereferences tipsType, so a null tipsType throws here.
        return Executor
                .executeNotify(recommendClass, notification, fenceId, getFrequencyType(tipsType));
    }

    /**
     * getFrequencyType
     *
     * @param recommendType recommend type
     * @return frequency type, or the given type when it is unknown
     */
    @DecisionflowImportable
    public static String getFrequencyType(String recommendType) {
        String frequencyType = recommendType;
        // Maps 1 to dlg, 2 to notify and 3 to hiboard; any other value is returned unchanged after
        // a warning. A null argument throws.
        if (recommendType.equals("1")) {
            frequencyType = "dlg";
        } else if (recommendType.equals("2")) {
            frequencyType = "notify";
        } else if (recommendType.equals("3")) {
            frequencyType = "hiboard";
        } else {
            Logger.warn(TAG, "error recommend type");
        }

        return frequencyType;
    }

}
