/*
 * Entry points for sending logs, device status, directives and directive results to the decision
 * hub. The two log methods check their list and then call a fresh DecisionHubHandler on the
 * caller's thread, returning its result. The other three wrap their arguments in a private
 * Runnable and post it to the Scheduler with Dis.getInstance(), so they return at once and the
 * handler runs later on a scheduler thread. No state is shared between calls: each request builds
 * its own handler.
 */
package com.huawei.dis.communication.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.data.DisBusiDirectiveData;
import com.huawei.dis.data.TransferData;
import com.huawei.dis.directive.Directive;
import com.huawei.dis.service.IDisCallback;
import com.huawei.schedule.Scheduler;

import java.util.List;

/**
 * Decision Hub provider
 */
public class DecisionHub {
    private static final String TAG = "DecisionHub";

    /**
     * All members are static, so the class is never instantiated.
     */
    private DecisionHub() {
    }

    /**
     * Report data to log service
     *
     * @param events Events waiting to be reported to log service
     */
    public static boolean logEvents(List<String> events) {
        Logger.info(TAG, "[time delay] Now log to decision hub.");
        // A null or empty list returns false before any handler is built; otherwise the result is
        // whatever the handler's report returns.
        if (events == null || events.isEmpty()) {
            Logger.warn(TAG, "Log to decision hub constants is empty.");
            return false;
        }
        DecisionHubHandler handler = new DecisionHubHandler();
        return handler.reportLogs(events);
    }

    /**
     * Report collection of data to log service
     *
     * @param events Events waiting to be reported to log service
     */
    public static boolean logEventsBatch(List<String> events) {
        Logger.info(TAG, "[time delay] Now log to decision hub.");
        // Same checks as logEvents; the only difference is that the list goes to
        // reportCollectionLogs instead of reportLogs.
        if (events == null || events.isEmpty()) {
            Logger.warn(TAG, "Log to decision hub constants is empty.");
            return false;
        }
        DecisionHubHandler handler = new DecisionHubHandler();
        return handler.reportCollectionLogs(events);
    }

    /**
     * Report device status
     *
     * @param deviceStatus Current device status
     */
    public static void reportDeviceStatus(String deviceStatus) {
        Logger.info(TAG, "[time delay] Now report device status to decision hub.");
        // An empty or null status returns here, so no task is queued.
        if (TextUtils.isEmpty(deviceStatus)) {
            Logger.warn(TAG, "Device status to report decision hub is empty.");
            return;
        }
        ReportDevStatusRequest request = new ReportDevStatusRequest(deviceStatus);
        // Posted rather than run inline, so the report happens after this method returns and its
        // outcome is not reported back to the caller.
        Scheduler.getInstance().postThreadTask(Dis.getInstance(), request);
    }

    /**
     * Send device directive
     *
     * @param directive directive object
     * @param callback callback of business
     */
    public static void sendDirective(@NonNull Directive directive, @NonNull DisBusiDirectiveData data, IDisCallback callback) {
        Logger.info(TAG, "[time delay] Now send directive to decision hub.");
        // There is no null check here; directive and data rely on their @NonNull contract, and
        // callback is handed on unchanged to the handler.
        DirectiveHttpRequest request = new DirectiveHttpRequest(directive, data, callback);
        Scheduler.getInstance().postThreadTask(Dis.getInstance(), request);
    }

    /**
     * Send directive execute result
     *
     * @param data transfer data
     */
    public static void sendDirectiveResult(@NonNull TransferData data) {
        Logger.info(TAG, "[time delay] Now send directive execute result to decision hub.");
        ResultReportHttpRequest request = new ResultReportHttpRequest(data);
        Scheduler.getInstance().postThreadTask(Dis.getInstance(), request);
    }

    /**
     * Report device status to cloud request
     */
    private static class ReportDevStatusRequest implements Runnable {
        /**
         * Captured at construction and read only when the scheduler runs the task.
         */
        private String deviceStatus;

        ReportDevStatusRequest(String deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        @Override
        public void run() {
            Logger.info(TAG, "Now report device status to cloud.");
            // A new handler is built for each run, so no handler is reused across tasks.
            DecisionHubHandler handler = new DecisionHubHandler();
            handler.reportDeviceProfile(deviceStatus);
        }
    }

    /**
     * Directive request to cloud
     */
    private static class DirectiveHttpRequest implements Runnable {
        private Directive directive;
        private DisBusiDirectiveData busiData;
        /**
         * Passed unchanged to DecisionHubHandler.sendDirective when the task runs.
         */
        private IDisCallback callback;

        DirectiveHttpRequest(@NonNull Directive directive, @NonNull DisBusiDirectiveData busiData,
                IDisCallback callback) {
            this.directive = directive;
            this.busiData = busiData;
            this.callback = callback;
        }

        @Override
        public void run() {
            DecisionHubHandler handler = new DecisionHubHandler();
            handler.sendDirective(directive, busiData, callback);
        }
    }

    /**
     * Directive result report request
     */
    private static class ResultReportHttpRequest implements Runnable {
        private TransferData data;

        ResultReportHttpRequest(@NonNull TransferData data) {
            this.data = data;
        }

        @Override
        public void run() {
            DecisionHubHandler handler = new DecisionHubHandler();
            // The TransferData object is reported as given; this task does not copy it.
            handler.reportResult(data);
        }
    }
}
