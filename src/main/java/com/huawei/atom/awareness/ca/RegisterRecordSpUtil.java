/*
 * Stores, for each business key in the sp_ca_register_record preferences, a list of task ids as
 * one ";"-joined string. recordTaskId and removeTaskId each read the list through getTaskIds,
 * change it, and write it back through updateTaskIds. Each of them writes only when the list
 * actually changed.
 */
package com.huawei.atom.awareness.ca;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.data.sharedprefs.SharedPrefsUtils;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RegisterRecordSpUtil {
    private static final String TAG = "RegisterRecordSpUtil";
    private static final String SP_CA_REGISTER_RECORD = "sp_ca_register_record";
    private static final String BUSINESS_SEP = ";";

    private RegisterRecordSpUtil() {
        // no need to initialize
    }

    /**
     * For example, "t1;t2" gives [t1, t2], and a missing or empty value gives an empty list. The
     * returned list is new and mutable, with one extra slot of capacity for the add in
     * recordTaskId.
     */
    public static List<String> getTaskIds(@NonNull String business) {
        String records = SharedPrefsUtils.getStringPreference(
            HwRecSysApp.getInstance(), SP_CA_REGISTER_RECORD, business, "");
        if (TextUtils.isEmpty(records)) {
            return new ArrayList<>();
        } else {
            String[] tmps = records.split(BUSINESS_SEP);
            List<String> taskIds = new ArrayList<>(tmps.length + 1);
            Collections.addAll(taskIds, tmps);
            return taskIds;
        }
    }

    /**
     * A duplicate id is ignored, and nothing is written in that case.
     */
    static void recordTaskId(String business, String taskId) {
        List<String> taskIds = getTaskIds(business);
        if (!taskIds.contains(taskId)) {
            taskIds.add(taskId);
            updateTaskIds(business, taskIds);
        }
    }

    /**
     * Removing the last id stores "", which getTaskIds reads back as an empty list.
     */
    static void removeTaskId(String business, String taskId) {
        List<String> taskIds = getTaskIds(business);
        if (taskIds.contains(taskId)) {
            taskIds.remove(taskId);
            Logger.info(TAG, "remove the taskId as: %s", taskIds);
            updateTaskIds(business, taskIds);
        }
    }

    /**
     * Task ids must not contain ";", because they would read back split into separate ids.
     */
    static void updateTaskIds(String business, List<String> taskIds) {
        String records = String.join(BUSINESS_SEP, taskIds);
        SharedPrefsUtils.setStringPreference(
            HwRecSysApp.getInstance(), SP_CA_REGISTER_RECORD, business, records);
    }
}
