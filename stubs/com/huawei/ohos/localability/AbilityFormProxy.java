/*
 * Stand-in for the platform's client of the device's form manager service. This device runs no
 * form manager service: the client never connects, form operations fail with FMS_RPC_ERROR and
 * its checks answer false.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * The client side of the form manager service, through which hosts acquire and manage forms. This
 * device runs no form manager service, so the client never connects: every form operation fails
 * with a {@link FormException} of {@link FormException.FormError#FMS_RPC_ERROR}, and the checks
 * answer false, which is how the callers handle a missing form service.
 */
public class AbilityFormProxy {
    private static final String TAG = "AbilityFormProxy";

    /**
     * Runs the calls into the form renderer that must stay on its thread.
     */
    public static final TaskExecutor taskExecutor = new TaskExecutor();

    private static volatile boolean isFormDebugEnabled;

    private AbilityFormProxy() {
    }

    public static AbilityFormProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void setFormDebugEnabled(boolean enabled) {
        isFormDebugEnabled = enabled;
    }

    public boolean isServiceConnected() {
        return false;
    }

    /**
     * Tries to connect to the form manager service; there is none on this device.
     *
     * @param context context
     */
    public void connectFormService(Context context) {
        Log.w(TAG, "no form manager service on this device");
    }

    public boolean isFormsEnabled(int checkBitMask) {
        return false;
    }

    public boolean registerFormUsageCallback(FormUsageCallback formCallback) {
        return false;
    }

    public boolean unregisterFormUsageCallback(FormUsageCallback formCallback) {
        return false;
    }

    private static FormException notConnected(String operation) {
        if (isFormDebugEnabled) {
            Log.d(TAG, operation + " failed: form manager service not connected");
        }
        return new FormException(FormException.FormError.FMS_RPC_ERROR, "form manager service not connected");
    }

    public void notifyFormsVisibility(List<Long> formIds, int mode) throws FormException {
        throw notConnected("notifyFormsVisibility");
    }

    public boolean registerFormHostCallback(IFormHostCallback formHostCallback) throws FormException {
        throw notConnected("registerFormHostCallback");
    }

    public boolean deleteForm(long formId) throws FormException {
        throw notConnected("deleteForm");
    }

    public boolean setFormVisible(long formId, boolean visible) throws FormException {
        throw notConnected("setFormVisible");
    }

    public boolean isFormAcquired(long formId) throws FormException {
        throw notConnected("isFormAcquired");
    }

    public boolean requestFormUpdate(long formId, Intent wantParams) throws FormException {
        throw notConnected("requestFormUpdate");
    }

    public int acquireFormsBatch(List<Intent> formRequests, String callerToken, int versionCode) throws FormException {
        throw notConnected("acquireFormsBatch");
    }

    public int countForms(List<Long> filter, String callerToken) throws FormException {
        throw notConnected("countForms");
    }

    public boolean unregisterFormHostCallback(IFormHostCallback formHostCallback) throws FormException {
        throw notConnected("unregisterFormHostCallback");
    }

    public boolean acquireForm(Context context, Intent formParams, FormCallback formCallback) throws FormException {
        throw notConnected("acquireForm");
    }

    public void acquireFormAsync(Context context, Intent formParams, FormCallback formCallback) throws FormException {
        throw notConnected("acquireFormAsync");
    }

    public boolean acquireFormPreview(Context context, Intent formParams, FormCallback formCallback) throws FormException {
        throw notConnected("acquireFormPreview");
    }

    public boolean releaseForm(long formId) throws FormException {
        throw notConnected("releaseForm");
    }

    public int getFormsStatus(List<Long> formIdsFilter) throws FormException {
        throw notConnected("getFormsStatus");
    }

    public boolean checkFormAvailable(long formId) throws FormException {
        throw notConnected("checkFormAvailable");
    }

    public boolean disableFormUpdate(List<Long> formIds) throws FormException {
        throw notConnected("disableFormUpdate");
    }

    public boolean enableFormUpdate(List<Long> formIds) throws FormException {
        throw notConnected("enableFormUpdate");
    }

    public List<FormInfo> getFormInfos() throws FormException {
        throw notConnected("getFormInfos");
    }

    public List<FormInfo> getFormInfosByState(int state) throws FormException {
        throw notConnected("getFormInfosByState");
    }

    public List<String> getFormNamesByIntent(Intent filterParams) throws FormException {
        throw notConnected("getFormNamesByIntent");
    }

    public List<FormInfo> getFormInfosByBundle(String bundleName) throws FormException {
        throw notConnected("getFormInfosByBundle");
    }

    public List<FormInfo> getFormInfosByBundleAndModule(String bundleName, String moduleName) throws FormException {
        throw notConnected("getFormInfosByBundleAndModule");
    }

    public FormInfo acquireFormInfoSync(Context context, FormCallback formCallback, Intent formParams, String fileName) throws FormException {
        throw notConnected("acquireFormInfoSync");
    }

    public List<Long> filterFormIds(List<Long> formIds) throws FormException {
        throw notConnected("filterFormIds");
    }

    public void setFormsRefreshEnabled(List<Long> formIds, boolean enable) throws FormException {
        throw notConnected("setFormsRefreshEnabled");
    }

    public void setFormsAutoRefresh(List<Long> formIds, boolean enable) throws FormException {
        throw notConnected("setFormsAutoRefresh");
    }

    public void requestForm(long formId, Intent intent) throws FormException {
        throw notConnected("requestForm");
    }

    /**
     * Tells the form service that the host handled an event of the form; without a service there
     * is no one to tell.
     *
     * @param form the form
     */
    public void onFormEventHandled(Form form) {
        if (isFormDebugEnabled && form != null) {
            Log.d(TAG, "event handled for form " + form.getFormId());
        }
    }

    /**
     * Runs tasks on the main thread, where the form renderer lives.
     */
    public static class TaskExecutor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Runs the task on the main thread: now when called there, else as soon as it is free.
         *
         * @param task task
         */
        public void runTask(Runnable task) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                handler.post(task);
            }
        }
    }

    private static final class InstanceHolder {
        private static final AbilityFormProxy INSTANCE = new AbilityFormProxy();
    }
}
