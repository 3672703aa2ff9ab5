/*
 * Accepts JSON report strings and commit requests, wraps each in a ReportOperator and offers it to
 * a shared SequentialQueue, then drains that queue on the ThreadUtil pool so operators are handled
 * in the order they were offered. A CACHE operator checks that its business type is whitelisted,
 * validates the JSON as server format (has "contents") or client format, parses its 17-digit time
 * and inserts it into DisReportDataCache with sourceCode set to the business type. Commit
 * operators submit a "disDataReportTask" to TempTaskServiceClient carrying the current time;
 * controlled commits do so only when the 12-hour interval since the last submission has passed.
 * The last submission time lives in a field, is persisted through ParameterUpdateHelper and is
 * reloaded by doInit.
 */
package com.huawei.dis.upload;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.decisionflow.keyvalue.ParameterUpdateHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.hibrain.decisionflow.util.SequentialQueue;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.tempservice.service.TempTaskServiceClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

public class DisReportDataConsumer extends AbstractInitializableComponent {

    private static final String TAG = "DisReportDataConsumer";

    /**
     * Persisted key for the last submission time, written by reportToTempTask and read back in
     * doInit.
     */
    private static final String LAST_CALL_TIME_KEY = "lastCallTempTaskServiceTimeRecord";

    private static final String UUID_KEY = "uuid";

    private static final String PKG_NAME_KEY = "pkgName";

    private static final String DATA_TYPE_KEY = "dataType";

    private static final String CONTENT_KEY = "content";

    private static final String CLIENT_TIME_KEY = "clientTime";

    private static final String EVENT_ID_KEY = "eventId";

    private static final String TIMESTAMP_KEY = "timestamp";

    private static final String SOURCE_CODE_KEY = "sourceCode";

    /**
     * Seventeen digits in all: year 4, month 2, day 2, hour 2, minute 2, second 2, millisecond 3,
     * matching the length check in parseTimestamp.
     */
    private static final String TIME_FORMAT = "yyyyMMddHHmmssSSS";

    /**
     * 12 hours, that is 43,200,000 ms, the minimum gap between controlled submissions.
     */
    private static final long REPORT_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(12);

    /**
     * Filled by cacheData, commitFreely and cacheAndCommitControlled on the caller's thread and
     * drained by processQueue on pool threads.
     */
    private SequentialQueue<ReportOperator> operatorQueue;

    /**
     * In-memory copy of the last submission time; it stays 0 until doInit loads the persisted
     * value.
     */
    private long lastCallTempTaskTime;

    public DisReportDataConsumer() {
        this.operatorQueue = new SequentialQueue<>();
        this.lastCallTempTaskTime = 0;
    }

    /**
     * Only schedules a drain of operators already queued; it adds nothing to the queue.
     */
    public static void triggerProcessing() {
        ((DisReportDataConsumer) ComponentAware.getComponent(DisReportDataConsumer.class))
            .scheduleProcessing();
    }

    /**
     * The same millisecond value is sent in the task extras, kept in the field and persisted, so
     * the task's cutoff and the next interval check share one reference time.
     */
    private void reportToTempTask() {
        long callServiceTime = System.currentTimeMillis();
        Map<String, Object> extras = new HashMap<>(1);
        extras.put(TIMESTAMP_KEY, callServiceTime);
        TempTaskServiceClient
            .getInstance()
            .submitTask("disDataReportTask", extras);
        lastCallTempTaskTime = callServiceTime;
        ParameterUpdateHelper.saveValue(LAST_CALL_TIME_KEY, String.valueOf(callServiceTime));
        Logger.info(TAG, "call temp task service to report data before timestamp %d", callServiceTime);
    }

    private void reportIfIntervalElapsed() {
        long currentTime = System.currentTimeMillis();
        // ParameterUpdateHelper compares the stored and current times against the 12-hour
        // interval; when it says the gap is not exceeded, nothing is submitted and the stored time
        // is left as it is.
        if (!ParameterUpdateHelper.isChangeExceeding(lastCallTempTaskTime, currentTime, REPORT_INTERVAL_MILLIS)) {
            Logger.debug(TAG, "no need to call temp task service");
            return;
        }

        reportToTempTask();
    }

    /**
     * Client format needs all five keys; the first missing one is logged and rejects the data. An
     * empty object, which is what unparseable JSON becomes in handleCacheData, is rejected first.
     */
    private boolean checkClientFormat(JsonObject jsonObjectFormatData) {
        if (jsonObjectFormatData.size() == 0) {
            Logger.warn(TAG, "jsonObjectFormatData is empty");
            return false;
        }

        String[] clientKeys = {PKG_NAME_KEY, DATA_TYPE_KEY, CONTENT_KEY, CLIENT_TIME_KEY, EVENT_ID_KEY};
        for (String clientKey : clientKeys) {
            if (!jsonObjectFormatData.has(clientKey)) {
                Logger.warn(TAG, "jsonObjectFormatData has error key = %s", clientKey);
                return false;
            }
        }
        return true;
    }

    /**
     * Server format needs uuid, contents and timestamp; its time is then read from "timestamp"
     * rather than "clientTime".
     */
    private boolean checkServerFormat(JsonObject jsonObjectFormatData) {
        if (jsonObjectFormatData.size() == 0) {
            Logger.warn(TAG, "jsonObjectFormatData is empty");
            return false;
        }

        String[] serverKeys = {UUID_KEY, "contents", TIMESTAMP_KEY};
        for (String serverKey : serverKeys) {
            if (!jsonObjectFormatData.has(serverKey)) {
                Logger.warn(TAG, "jsonObjectFormatData has error key = %s", serverKey);
                return false;
            }
        }
        return true;
    }

    private void scheduleProcessing() {
        ThreadUtil.getThreadPool().execute(this::processQueue);
    }

    /**
     * Returns Integer.MIN_VALUE when sourceCode is absent or not convertible to an int, so
     * handleCacheData sees a mismatch and writes the business type in.
     */
    private int getSourceCode(JsonObject jsonObjectFormatData) {
        try {
            if (jsonObjectFormatData.has(SOURCE_CODE_KEY)) {
                return jsonObjectFormatData.get(SOURCE_CODE_KEY).getAsInt();
            }
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException
            | NumberFormatException e) {
            Logger.error(TAG, "Exception in jsonObjectFormatData.get(BUSINESS_TYPE)");
        }
        return Integer.MIN_VALUE;
    }

    private DisReportDataCache getDataCache() {
        return ComponentAware
            .getComponent(DisReportDataCache.class);
    }

    /**
     * Failure yields Long.MIN_VALUE here or 0 from parseFullTime, and handleCacheData rejects both
     * through its "<= 0" check. Separators are dropped first, so a value laid out as "yyyy-MM-dd
     * HH:mm:ss.SSS" reduces to 17 digits and still parses.
     */
    private long parseTimestamp(JsonObject jsonObjectFormatData, final String timestamp) {
        String fullTimeInfor = null;
        try {
            fullTimeInfor = jsonObjectFormatData.get(timestamp).getAsString();
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "UnsupportedOperationException in jsonObjectFormatData.get(TIMESTAMP)");
            return Long.MIN_VALUE;
        }

        if (TextUtils.isEmpty(fullTimeInfor)) {
            Logger.warn(TAG, "fullTimeInfor is empty");
            return Long.MIN_VALUE;
        }

        // Keep only the digits; a valid value has the 17 digits of TIME_FORMAT
        String fullTime = fullTimeInfor.replaceAll("[^\\d]+", "");
        // Any other digit count, such as 14 digits when the milliseconds are missing, is rejected
        // before parsing.
        if (fullTime.length() != 17) {
            Logger.warn(TAG, "fullTime's format is not valid");
            return Long.MIN_VALUE;
        }

        return parseFullTime(fullTime);
    }

    // Data carrying a "contents" key is in server format
    private static boolean hasContentsKey(JsonObject jsonObjectFormatData) {
        return jsonObjectFormatData.keySet()
            .stream()
            .anyMatch("contents"::equals);
    }

    private void processQueue() {
        operatorQueue.tryProcess(this::processOperator);
    }

    private static Boolean isBizEnabled(Integer bizCode) {
        return DisBizWhiteName.getInstance().isRegistered(bizCode);
    }

    private Optional<CompletionStage<?>> processOperator(ReportOperator operator) {
        // False when the operator has no report data, as with FREE_COMMIT, or when DisBizWhiteName
        // has not registered the business type; FREE_COMMIT does not consult it.
        boolean shouldProcess =
            Optional.ofNullable(operator.getReportData())
                .map(DisReportDataCache.ReportData::getBusinessType)
                .map(DisReportDataConsumer::isBizEnabled)
                .orElse(Boolean.FALSE);
        // -1 is logged as the business type for operators without report data.
        Logger.info(TAG, "process report data for operator type: %s, business type:%d",
            operator.getType(),
            Optional.ofNullable(operator.getReportData())
                .map(DisReportDataCache.ReportData::getBusinessType)
                .orElse(-1));
        switch (operator.getType()) {
            case CACHE:
                if (shouldProcess) {
                    handleCacheData(operator.getReportData().getBusinessType(), operator.getReportData().getJsonData());
                }

                break;
            case CONTROLLED_COMMIT:
                if (shouldProcess) {
                    // Here the report data only supplies the business type for the whitelist gate;
                    // its JSON is empty.
                    reportIfIntervalElapsed();
                }

                break;
            case FREE_COMMIT:
                // Submits without the whitelist gate or the interval check.
                reportToTempTask();
                break;

            default:
                Logger.warn(TAG, "unsupported operator: %s", operator.getType());
                break;
        }

        // All work is done inline above, so no completion stage is handed back to the queue.
        return Optional.empty();
    }

    private void handleCacheData(int businessType, String reportJsonData) {
        // Unparseable JSON becomes an empty object, which both format checks reject.
        JsonObject jsonObjectFormatData = (JsonObject) JsonUtils
            .getJsonObject(reportJsonData)
            .orElse(new JsonObject());

        String timeKey;
        if (hasContentsKey(jsonObjectFormatData)) {
            if (!checkServerFormat(jsonObjectFormatData)) {
                Logger.warn(TAG, "The jsonData is invalid." + jsonObjectFormatData.toString());
                return;
            }
            timeKey = TIMESTAMP_KEY;
        } else {
            if (!checkClientFormat(jsonObjectFormatData)) {
                Logger.warn(TAG, "The jsonData is invalid." + jsonObjectFormatData.toString());
                return;
            }
            timeKey = CLIENT_TIME_KEY;
        }

        long timestamp = parseTimestamp(jsonObjectFormatData, timeKey);
        if (timestamp <= 0) {
            Logger.warn(TAG, "The report data timestamp is invalid.");
            return;
        }
        int sourceCode = getSourceCode(jsonObjectFormatData);
        // A missing, invalid or different sourceCode is overwritten and the re-serialised JSON is
        // stored; for example business type 5 with sourceCode 3 is stored with sourceCode 5. When
        // they already match, the caller's original string is stored unchanged.
        if (sourceCode != businessType) {
            jsonObjectFormatData.addProperty(SOURCE_CODE_KEY, businessType);
            getDataCache().insertReportData(timestamp, businessType, jsonObjectFormatData.toString());
        } else {
            getDataCache().insertReportData(timestamp, sourceCode, reportJsonData);
        }
    }

    private long parseFullTime(String fullTime) {
        // A new formatter per call keeps SimpleDateFormat, which holds mutable parse state, from
        // being shared between pool threads. Non-lenient parsing rejects out-of-range fields such
        // as month 13 instead of rolling them over.
        DateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
        try {
            sdf.setLenient(false);
            Date d = sdf.parse(fullTime);
            return d.getTime();
        } catch (ParseException e) {
            Logger.error(TAG, "Time format is unvalid");
            return 0;
        }
    }

    /**
     * Null or empty input is dropped before queuing; the Long.MIN_VALUE timestamp is never read by
     * handleCacheData, which parses the real time from the JSON.
     */
    public void cacheData(String reportDataJson, int businessType) {
        if (TextUtils.isEmpty(reportDataJson)) {
            return;
        }
        operatorQueue.offer(
            ReportOperator.builder()
                .type(OperatorType.CACHE)
                .reportData(new DisReportDataCache.ReportData(Long.MIN_VALUE, businessType, reportDataJson))
                .build());
        scheduleProcessing();
    }

    public void commitFreely() {
        operatorQueue.offer(
            ReportOperator.builder()
                .type(OperatorType.FREE_COMMIT)
                .build());
        scheduleProcessing();
    }

    /**
     * The cache operator is offered before the commit operator, so the data is inserted before the
     * interval check can trigger a submission.
     */
    public void cacheAndCommitControlled(String reportDataJson, int businessType) {
        if (TextUtils.isEmpty(reportDataJson)) {
            return;
        }

        operatorQueue.offer(
            ReportOperator.builder()
                .type(OperatorType.CACHE)
                .reportData(new DisReportDataCache.ReportData(Long.MIN_VALUE, businessType, reportDataJson))
                .build());
        operatorQueue.offer(
            ReportOperator.builder()
                .type(OperatorType.CONTROLLED_COMMIT)
                .reportData(new DisReportDataCache.ReportData(Long.MIN_VALUE, businessType, ""))
                .build());
        scheduleProcessing();
    }

    /**
     * Must run before any controlled commit so that the interval is measured from the persisted
     * time rather than from 0.
     */
    @Override
    protected void doInit() {
        lastCallTempTaskTime = ParameterUpdateHelper.getLongValue(LAST_CALL_TIME_KEY);
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // Initialisation waits on no other components.
        return new Object[0];
    }

    /**
     * Queue element that pairs an operation with its data; reportData stays null for FREE_COMMIT.
     */
    private static class ReportOperator {
        private OperatorType type;
        private DisReportDataCache.ReportData reportData;

        ReportOperator(OperatorType type, DisReportDataCache.ReportData reportData) {
            this.type = type;
            this.reportData = reportData;
        }

        public static ReportOperatorBuilder builder() {
            return new ReportOperatorBuilder();
        }

        public OperatorType getType() {
            return this.type;
        }

        public DisReportDataCache.ReportData getReportData() {
            return this.reportData;
        }

        public static class ReportOperatorBuilder {
            private OperatorType type;
            private DisReportDataCache.ReportData reportData;

            ReportOperatorBuilder() {
            }

            public ReportOperator build() {
                return new ReportOperator(type, reportData);
            }

            public ReportOperatorBuilder type(OperatorType type) {
                this.type = type;
                return this;
            }

            public ReportOperatorBuilder reportData(DisReportDataCache.ReportData reportData) {
                this.reportData = reportData;
                return this;
            }

            @Override
            public String toString() {
                return "DisReportDataConsumer.ReportOperator.ReportOperatorBuilder(operatorType="
                    + type
                    + ", reportData="
                    + reportData
                    + ")";
            }
        }
    }

    /**
     * CACHE stores data, CONTROLLED_COMMIT submits only after the interval has passed, FREE_COMMIT
     * always submits.
     */
    private enum OperatorType {
        CACHE,
        CONTROLLED_COMMIT,
        FREE_COMMIT
    }
}
