/*
 * Stand-in for the bundle manager service's form usage statistics. This device has none: a use is
 * only logged.
 */
package com.huawei.ohos.localability;

import android.util.Log;

/**
 * Records that the user used a form, for the bundle manager service's usage statistics. This
 * device has no such service, so the record is only logged.
 */
public class FormUsageRecorder {
    private static final String TAG = "FormUsageRecorder";

    private FormUsageRecorder() {
    }

    /**
     * Records a use of the form.
     *
     * @param form the form
     */
    public static void addUsageRecord(Form form) {
        if (form == null) {
            return;
        }
        Log.i(TAG, "form used: " + form.getFormId() + ", no bundle manager service to record it");
    }
}
