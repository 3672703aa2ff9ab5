/*
 * Routes data into the report pipeline owned by the DisReportDataConsumer component fetched from
 * Container. reportData wraps a ReportData's content in a JSON envelope with fixed version fields,
 * device identifiers and client time, then passes it to cacheAndCommitControlled. logReport finds
 * the package of the binder caller, maps it to a business type through DisBizWhiteName and caches
 * the raw string under that type. logSave parses a record with DisDataTransCs and, for event id
 * 1005 with the needed fields, forwards a reduced JSON to the content sensor provider. flush asks
 * the consumer to commit freely.
 */
package com.huawei.dis.upload;

import android.os.Binder;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.TimeUtil;
import com.huawei.dis.data.ReportData;
import com.huawei.intelligence.component.Container;
import com.huawei.recsys.HwRecSysApp;

/**
 * DataLoop的封装类
 */
public class DisDataLoop {
    private static final String TAG = "DisDataLoop";
    /**
     * EVENT_ID_REPORT is written into every envelope as a string, while EVENT_ID_INSERT is an int
     * compared with the eventId parsed in logSave.
     */
    private static final String EVENT_ID_REPORT = "1001"; // 数据上报的eventId
    private static final int EVENT_ID_INSERT = 1005; // 允许存储的eventId
    private static final String RECSYS_VERSION = "recsys_v5.0"; // 版本号

    /**
     * 单例
     *
     * @return DisDataLoop 单例
     */
    public static DisDataLoop getInstance() {
        return Manager.INSTANCE;
    }

    /**
     * 上报数据
     *
     * @param reportData 数据
     * @param dataType 数据类型
     */
    public void reportData(ReportData reportData, String dataType) {
        // A null report, empty content or empty dataType is dropped with a warning, and nothing
        // reaches the consumer.
        if (reportData == null || TextUtils.isEmpty(reportData.getContent()) || TextUtils.isEmpty(dataType)) {
            Logger.warn(TAG, "conent input is empty or eventId input is empty");
            return;
        }
        // 构建json格式数据
        JsonObject reportJson = new JsonObject();
        reportJson.addProperty("pkgName", "com.huawei.recsys");
        reportJson.addProperty("appVersion", RECSYS_VERSION);
        reportJson.addProperty("dataVer", RECSYS_VERSION);
        reportJson.addProperty("dataType", dataType);
        reportJson.addProperty("udid", SystemUtil.getUDID());
        reportJson.addProperty("uuid", SystemUtil.getUUID());
        reportJson.addProperty("content", reportData.getContent());
        reportJson.addProperty("trigger", reportData.getTrigger());
        reportJson.addProperty("clientTime", TimeUtil.getCurrentTimeWithDate());
        reportJson.addProperty("eventId", EVENT_ID_REPORT);

        // The consumer receives the envelope as serialized text, not as a JsonObject.
        String data = reportJson.toString();

        Container.getInstance().getComponentByClass(DisReportDataConsumer.class).cacheAndCommitControlled(data, 0);
    }

    /**
     * 立刻上报以去除缓存数据
     */
    public void flush() {
        Container.getInstance().getComponentByClass(DisReportDataConsumer.class).commitFreely();
    }

    /**
     * Does no validation and passes bizType through unchanged. logReport calls it only after
     * isRegistered has accepted the type.
     */
    public void insertReport(String businessData, int bizType) {
        Container.getInstance().getComponentByClass(DisReportDataConsumer.class).cacheData(businessData, bizType);
    }

    /**
     * 进行log上报
     *
     * @param businessData 上报的json化数据
     * @return false 失败，true 成功
     */
    public boolean logReport(String businessData) {
        if (TextUtils.isEmpty(businessData)) {
            Logger.warn(TAG, "logReport input is empty.");
            return false;
        }

        // Guards the package manager lookup below for when the application object or its package
        // manager is not available.
        if (HwRecSysApp.getInstance() == null || HwRecSysApp.getInstance().getPackageManager() == null) {
            Logger.warn(TAG, "logReport null HwRecSysApp.");
            return false;
        }

        if (TextUtils.isEmpty(businessData)) {
            Logger.warn(TAG, "logReport input is empty.");
            return false;
        }

        // Binder.getCallingUid gives the uid of the process sending the current binder call, and
        // getNameForUid turns it into a package name, or into a shared user name with ":uid"
        // appended for apps that share a user id.
        String bindPkgName = HwRecSysApp.getInstance().getPackageManager().getNameForUid(Binder.getCallingUid());
        if (bindPkgName == null) {
            Logger.warn(TAG, "logReport null bindPkgName.");
            return false;
        }

        // An unknown package gives -1, which isRegistered rejects. For example,
        // "com.huawei.search" gives 0 and is accepted.
        int bizType = DisBizWhiteName.getInstance().getBizType(bindPkgName);
        Logger.debug(TAG, "logReport bindPkgName = %s, bizType = %d", bindPkgName, bizType);

        if (!DisBizWhiteName.getInstance().isRegistered(bizType)) {
            Logger.warn(TAG, "businessType error");
            return false;
        }

        // 上报至数据缓存
        insertReport(businessData, bizType);

        return true;
    }

    /**
     * 进行log存储
     *
     * @param businessData 业务文本化数据
     * @return false 失败，true 成功
     */
    public boolean logSave(String businessData) {
        if (TextUtils.isEmpty(businessData)) {
            Logger.warn(TAG, "logSave businessData is empty");
            return false;
        }

        // On malformed input getContents returns an empty object, so getEventId yields -1 and the
        // method stops at the eventId check with false.
        JsonObject contents = DisDataTransCs.getInstance().getContents(businessData);
        int eventId = DisDataTransCs.getInstance().getEventId(contents);
        Logger.info(TAG, "eventId is %s", eventId);

        if (eventId != EVENT_ID_INSERT) {
            Logger.warn(TAG, "logSave should not insert by eventId");
            return false;
        }

        JsonObject eventInfo = DisDataTransCs.getInstance().getEventInfo(contents);

        // Once the eventId is accepted, the method returns true whether or not anything is sent on
        // to the provider.
        String inputData = "";
        if (DisDataTransCs.getInstance().checkInsertCondition2(contents, eventInfo)) {
            inputData = DisDataTransCs.getInstance().extractInputFields(contents, eventInfo);
        }

        if (TextUtils.isEmpty(inputData)) {
            Logger.warn(TAG, "logSave inputData is empty");
            return true;
        }

        DisDataTransCs.getInstance().notifyCs(inputData);
        return true;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class Manager {
        private static final DisDataLoop INSTANCE = new DisDataLoop();
    }

    private DisDataLoop() {}
}
