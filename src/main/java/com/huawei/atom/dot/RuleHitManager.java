/*
 * Records which rule ids fired on each day in a local RulesHitCache and sends them at most once a
 * day through DecisionHub. record() writes at most one row per rule per day. upload() checks a
 * switch, network access and a stored last-upload date, then asks RuleHitRequestBuilder for
 * per-day request bodies and sends them as one batch. The volatile isSwitchOn flag is shared by
 * record() and the upload check and can be changed at runtime through setIsSwitchOn. The
 * last-upload date lives in DecisionflowKeyValue under DotConstant.UPLOAD_DATE_KEY, and
 * deleteExpiredData() and clear() prune the cache independently of uploading.
 */
package com.huawei.atom.dot;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.atom.data.RulesHitBean;
import com.huawei.atom.database.RulesHitCache;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.atom.decisionflow.keyvalue.IntentAnalyzingMapHelper;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.TimeUtil;
import com.huawei.dis.communication.net.DecisionHub;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.util.List;
import java.util.Optional;

/**
 * desc manager saving rules which hit recsys-sdk and uploading them to cloudhub
 */
@DecisionflowImportable
public class RuleHitManager {
    private static final String TAG = "RuleHitManager";

    private static final String LOGGER_SERVICE_STATUS = "loggerServiceStatus";

    /**
     * Read once from IntentAnalyzingMapHelper when the class loads; after that it changes only
     * through setIsSwitchOn, and volatile makes such changes visible to other threads.
     */
    private static volatile boolean isSwitchOn = IntentAnalyzingMapHelper.isEnabled(LOGGER_SERVICE_STATUS);

    private RuleHitManager() {

    }

    /**
     * Gates upload() in a fixed order: a closed switch, no network, or an upload already recorded
     * for today each return false before any database query runs.
     */
    private static boolean checkUploadCondition() {
        if (!isSwitchOn) {
            Logger.info(TAG, LOGGER_SERVICE_STATUS + " is close.");
            return false;
        }

        Context context = HwRecSysApp.getInstance().getApplicationContext();
        if (!SystemUtil.checkNet(context)) {
            Logger.info(TAG, "network is not available.");
            return false;
        }

        String uploadDate = getLastUploadDate(DotConstant.UPLOAD_DATE_KEY);
        // Today's date in the same form that upload() stores through recordUploadDate, so equality
        // means an attempt was already made today.
        String isTodayUploaded = TimeUtil.getDateDaysAfter(0);
        if (TextUtils.equals(isTodayUploaded, uploadDate)) {
            Logger.info(TAG, "data has been uploaded to cloud hub, don't repeat.");
            return false;
        }
        return true;
    }

    /**
     * delete all the data recording rules hit
     */
    @DecisionflowImportable
    public static void clear() {
        getRulesHitCache().deleteAll();
    }


    /**
     * delete expired rules hit data before EXPIRED_DAYS
     *
     * @return true if deleting is successful, or false if it is failed
     */
    @DecisionflowImportable
    public static boolean deleteExpiredData() {
        // With EXPIRED_DAYS of 3, this is the date three days before today, passed to
        // deleteBeforeDate as the cutoff.
        String dateTime = TimeUtil.getDateDaysAfter(-DotConstant.EXPIRED_DAYS);
        // A returned count of zero still counts as success; only a negative result reports
        // failure.
        return getRulesHitCache().deleteBeforeDate(dateTime) >= 0;
    }

    private static String getLastUploadDate(String key) {
        Container instance = Container.getInstance();
        Optional<String> optionalDate = instance.getComponentByClass(DecisionflowKeyValue.class).getObject(key, String.class);
        // A missing key yields an empty string, which checkUploadCondition treats as no upload
        // recorded yet.
        return optionalDate.orElse("");
    }

    private static RulesHitCache getRulesHitCache() {
        return Container.getInstance().getComponentByClass(RulesHitCache.class);
    }

    @DecisionflowImportable
    public static boolean isSwitchOn() {
        return isSwitchOn;
    }

    /**
     * record one rule which hits recsys-sdk
     *
     * @param ruleId rule-id of hittng rule
     * @return true if recording is successful, or false if it is failed
     */
    public static boolean record(String ruleId) {
        if (!isSwitchOn) {
            Logger.info(TAG, LOGGER_SERVICE_STATUS + " is close.");
            return false;
        }
        // Hits are keyed by calendar day, so the same rule firing several times on one day needs
        // only one row.
        String dateTime = TimeUtil.getDateDaysAfter(0);
        List<RulesHitBean> rulesHitList = getRulesHitCache().queryByDateAndId(dateTime, ruleId);
        if (!rulesHitList.isEmpty()) {
            // The rule is already recorded today, so this reports success without inserting a
            // duplicate row.
            return true;
        }
        RulesHitBean rulesHitBean = RulesHitBean.builder().ruleId(ruleId).timeDay(dateTime).build();
        // Success means insert reported at least one row written.
        return getRulesHitCache().insert(rulesHitBean) > 0;
    }

    private static void recordUploadDate(String key, String value) {
        Container instance = Container.getInstance();
        instance.getComponentByClass(DecisionflowKeyValue.class).save(key, value);
    }

    @DecisionflowImportable
    public static void setIsSwitchOn(boolean isSwitchOn) {
        RuleHitManager.isSwitchOn = isSwitchOn;
    }

    /**
     * requests for querying rules hit in last 3 days grouped by time-day
     * upload after gathering and repacking this sorts of requests to cloudhub
     *
     * @return if uploading data is success or not
     */
    @DecisionflowImportable
    public static boolean upload() {
        if (!checkUploadCondition()) {
            return false;
        }

        // Covers rows from three days ago through today, with one request string per day that has
        // hits.
        List<String> requests = RuleHitRequestBuilder.queryRecentRequests();
        if (requests.isEmpty()) {
            Logger.info(TAG, "there's no data to upload");
            // Nothing to send counts as success, and no upload date is stored, so a later call
            // today can still upload.
            return true;
        }
        Logger.debug(TAG, "rules hit info: " + CommonUtil.anonymousJson(requests.toString()));

        // All the daily requests go in one batch call, and its boolean decides whether local rows
        // are cleared.
        boolean isSuccess = DecisionHub.logEventsBatch(requests);

        String today = TimeUtil.getDateDaysAfter(0);
        // The date is saved whether or not the send succeeded, so checkUploadCondition rejects any
        // further attempt today either way.
        recordUploadDate(DotConstant.UPLOAD_DATE_KEY, today);
        if (isSuccess) {
            // Rows dated before today are cleared only after a successful send; on failure they
            // stay in the cache.
            getRulesHitCache().deleteBeforeDate(today);
        }
        return isSuccess;
    }
}
