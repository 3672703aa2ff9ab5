/*
 * Decides whether a "dlg" or "notify" recommendation may be shown, and on success consumes its
 * quota in the fact stored under STR_CATEGORY_ID. judgeFrequency checks the app, then either goes
 * straight to judgeFrequencyDirectly (car) or first checks the switch and user; judgeRecommend
 * then runs the interval, fullscreen and per-type checks in order and returns a result code. Skips
 * are reported, and only RESULT_OK updates the stored control time, dialog date or notify count.
 * Thresholds live in static fields that the setters change, so the setters must run before judging
 * if the defaults are not wanted.
 */
package com.huawei.decision.integration.operator.frequencycontrol;

import static com.huawei.decision.integration.operator.frequencycontrol.Constants.RESULT_OK;
import static com.huawei.decision.integration.operator.frequencycontrol.Constants.RESULT_SKIP_FREQ;
import static com.huawei.decision.integration.operator.frequencycontrol.Constants.RESULT_SKIP_FULLSCREEN;
import static com.huawei.decision.integration.operator.frequencycontrol.Constants.STR_CATEGORY_ID;
import static com.huawei.decision.integration.operator.frequencycontrol.Constants.STR_DLG;
import static com.huawei.decision.integration.operator.frequencycontrol.Constants.STR_NOTIFY;

import com.huawei.agent.SwitchAgent;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.decision.integration.operator.system.SystemService;
import com.huawei.decision.integration.operator.timer.DateService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * FrequencyControlUtil.
 */
@DecisionflowImportable
public class FrequencyControlUtil {
    private static final String TAG = "FrequencyControlUtil";
    private static final int CONTROL_DAY_COUNT = 3;
    private static final int OMT_INVALID_DATA = -1;

    private static final String DATE_OF_TODAY = "dateOfToday";
    private static final String DLG_NEXT_REC_DATE = "dlgNextRecDate";
    private static final String NOTIFY_CONTROL_COUNT = "notifyControlCount";
    private static final String REC_CONTROL_TIME = "recControlTime";

    private static int dlgControlDay = CONTROL_DAY_COUNT;
    private static int notifyControlCount = CONTROL_DAY_COUNT;
    private static int firstRecControlDay = 0;
    /**
     * Added to the current time when a recommendation passes; with the default 0, the
     * within-minutes window ends at the moment of the last recommendation.
     */
    private static long intercalTime = 0;
    /**
     * Passed as the date argument in dlgControlBackoff; nothing in this class changes it from -1.
     */
    private static int recDateBackDays = OMT_INVALID_DATA;
    /**
     * Maps a top-activity package to its skip type; a later put for the same package replaces the
     * earlier type.
     */
    private static HashMap<String, String> dlgSkipAppMap = new HashMap<>();

    private FrequencyControlUtil() {

    }

    /**
     * add apps for which a dialog is skipped while they are on top
     *
     * @param appList  the apps need skip
     * @param skipType skip type
     *                 STR_SKIP_FULLSCREEN means skip full screen,
     */
    public static void addDlgSkipAppList(List<String> appList, String skipType) {
        if (appList == null) {
            return;
        }

        // A null list or type adds nothing, so no entry ever maps to null.
        if (skipType == null) {
            return;
        }

        for (String app : appList) {
            dlgSkipAppMap.put(app, skipType);
        }
    }

    /**
     * reset notifyControlCount
     *
     * @param controlCntFact control cnt fact
     */
    @DecisionflowImportable
    public static void dayChangeUpdateCount(Fact controlCntFact) {
        if (controlCntFact == null) {
            return;
        }

        // Overwrites any decremented count with the configured per-day value, restoring the notify
        // quota.
        controlCntFact.set(NOTIFY_CONTROL_COUNT, notifyControlCount);
    }

    /**
     * set next dialog rec date back by recDateBackDays
     */
    public static void dlgControlBackoff() {
        // Writes the back-off date into the shared category fact and persists it, so
        // judgeDlgRecommend reads it on the next check.
        BaseFact facts = DataStore.queryOrCreate(STR_CATEGORY_ID, null);
        facts.set(DLG_NEXT_REC_DATE, DateService.getDateString(recDateBackDays, "yyyy-MM-dd"));
        DataStore.store(facts);
    }

    private static String getInfo(String featureId, String featureType, String result) {
        return String.format(Locale.ENGLISH, "[reporter] feature_id: %s feature_type: %s result: %s",
                featureId, featureType, result);
    }

    /**
     * initFrequencyControl
     *
     * @param controlCntFact controlCntFact
     */
    @DecisionflowImportable
    public static void initFrequencyControl(Fact controlCntFact) {
        if (controlCntFact == null) {
            return;
        }

        // Any later "yyyy-MM-dd" string compares greater than this seed, so the first dialog check
        // passes.
        if (controlCntFact.get(DLG_NEXT_REC_DATE) == null) {
            controlCntFact.set(DLG_NEXT_REC_DATE, "2000-01-01");
        }

        // Seeding matters because judgeNotifyRecommend reads a missing count as 0, which skips.
        if (controlCntFact.get(NOTIFY_CONTROL_COUNT) == null) {
            controlCntFact.set(NOTIFY_CONTROL_COUNT, notifyControlCount);
        }
    }

    private static int judgeDlgForAppSikp() {
        if (!dlgSkipAppMap.isEmpty()) {
            String topActivityPkg = SystemService.getTopActivity();
            String reason = dlgSkipAppMap.get(topActivityPkg);
            // Only the fullscreen type blocks here; entries with any other skip type are stored
            // but ignored.
            if (reason != null && reason.equals(Constants.STR_SKIP_FULLSCREEN)) {
                Logger.debug(TAG, "skip for app %s.", topActivityPkg);
                return RESULT_SKIP_FULLSCREEN;
            }
        }
        return RESULT_OK;
    }

    private static int judgeDlgRecommend(boolean isFreqCtrl) {
        BaseFact facts = DataStore.queryOrCreate(STR_CATEGORY_ID, null);

        String nowStr = facts.getString(DATE_OF_TODAY);
        String nextRecStr = facts.getString(DLG_NEXT_REC_DATE);
        if (isFreqCtrl) {
            // Plain string comparison works because both values are in "yyyy-MM-dd" form; it is
            // strict, so when today equals the next date the dialog is still skipped.
            if (nowStr.compareTo(nextRecStr) > 0) {
                return RESULT_OK;
            } else {
                return RESULT_SKIP_FREQ;
            }
        }

        return RESULT_OK;
    }

    /**
     * judgeFrequency, directly on car devices, otherwise with user conditions
     *
     * @param businessCategory businessCategory
     * @param featureID        featureID
     * @param featureType      featureType
     * @return boolean
     */
    public static boolean judgeFrequency(String businessCategory, String featureID, String featureType) {
        // Without the tips app the answer is always false; the skip is reported only when report
        // logging is on.
        if (!SwitchAgent.isTipsApkExist()) {
            if (SwitchAgent.isReportLog()) {
                report(businessCategory, featureID, featureType, Constants.STR_SKIP_APPUNINSTALLED);
            }
            return false;
        }

        // Car devices bypass the smart-suggestion switch and the user check.
        if (SystemUtil.isCurrentDeviceCar()) {
            return judgeFrequencyDirectly(businessCategory, featureID, featureType);
        }

        return judgeFrequencyWithConditions(businessCategory, featureID, featureType);
    }

    /**
     * judge frequency without user switch
     *
     * @param businessCategory businessCategory
     * @param featureID        featureID
     * @param featureType      featureType
     * @return result
     */
    private static boolean judgeFrequencyDirectly(String businessCategory, String featureID, String featureType) {
        // Each skip code is reported under its matching label and returns false.
        switch (judgeRecommend(businessCategory, featureType)) {
            case Constants.RESULT_SKIP_FREQ:
                report(businessCategory, featureID, featureType, Constants.STR_SKIP_FREQ);
                return false;
            case Constants.RESULT_SKIP_2DAYS:
                report(businessCategory, featureID, featureType, Constants.STR_SKIP_2DAYS);
                return false;
            case Constants.RESULT_SKIP_30MINS:
                report(businessCategory, featureID, featureType, Constants.STR_SKIP_30MINS);
                return false;
            case Constants.RESULT_SKIP_FULLSCREEN:
                report(businessCategory, featureID, featureType, Constants.STR_SKIP_FULLSCREEN);
                return false;
            case Constants.RESULT_OK:
                Logger.info(businessCategory, getInfo(featureID, featureType, Constants.STR_OK));
                // Quota is consumed only on this path, so a skipped recommendation leaves the
                // stored state unchanged.
                updateFrequencyControl(featureType);
                return true;
            default:
                break;
        }

        // An unknown code returns true without updating any stored state.
        return true;
    }

    /**
     * judge frequency with user switch
     *
     * @param businessCategory businessCategory
     * @param featureID        featureID
     * @param featureType      featureType
     * @return result
     */
    private static boolean judgeFrequencyWithConditions(String businessCategory, String featureID, String featureType) {
        if (!SwitchAgent.isSmartSuggestionEnable()) {
            if (SwitchAgent.isReportLog()) {
                report(businessCategory, featureID, featureType, Constants.STR_SKIP_SWITCHOFF);
            }
            return false;
        }

        // Only user id 0 goes on to the checks; every other user is logged and refused.
        if (SystemUtil.getCurrentUser() == 0) {
            return judgeFrequencyDirectly(businessCategory, featureID, featureType);
        }

        Logger.info(TAG, "not rec for sub user!");
        Logger.info(businessCategory, getInfo(featureID, featureType, Constants.STR_SKIP_SUBUSER));
        return false;
    }

    private static int judgeFullScreenSikp() {
        // The system fullscreen state is checked before the per-app map, so both report the same
        // fullscreen code.
        if (WindowManagerEx.isTopFullscreen()) {
            return RESULT_SKIP_FULLSCREEN;
        }
        return judgeDlgForAppSikp();
    }

    private static int judgeIntercalRecommend(boolean isWithInDays, boolean isWithInMins, String firstLoadStr) {
        BaseFact facts = DataStore.queryOrCreate(STR_CATEGORY_ID, null);
        long recCtrlTimeLong = facts.getLong(REC_CONTROL_TIME, 0L);
        long currentTime = System.currentTimeMillis();

        // The first-days rule needs both a first-load date and the flag; for example, with
        // firstRecControlDay 2 and daysBetween giving 1, the result is RESULT_SKIP_2DAYS, while
        // with the default 0 it never skips unless days is negative.
        if (firstLoadStr != null && isWithInDays) {
            int days = TimeUtil.daysBetween(firstLoadStr, TimeUtil.getCurrentDate());
            if (days < firstRecControlDay) {
                return Constants.RESULT_SKIP_2DAYS;
            }
        }

        if (isWithInMins) {
            // REC_CONTROL_TIME defaults to 0, so before any recommendation has passed this check
            // never skips.
            if (currentTime <= recCtrlTimeLong) {
                return Constants.RESULT_SKIP_30MINS;
            }
        }

        return Constants.RESULT_OK;
    }

    private static int judgeNotifyRecommend(boolean isFreqCtrl) {
        if (isFreqCtrl) {
            BaseFact facts = DataStore.queryOrCreate(STR_CATEGORY_ID, null);
            // A missing count reads as 0, and a count used up by updateNotify is 0 or less, so
            // both skip until dayChangeUpdateCount refills it.
            int controlCount = facts.getInt(NOTIFY_CONTROL_COUNT, 0);
            if (controlCount > 0) {
                return RESULT_OK;
            } else {
                return RESULT_SKIP_FREQ;
            }
        }
        return RESULT_OK;
    }

    private static int judgeRecommend(String businessCategory, String featureType) {
        // The flags come from the caller's businessCategory fact and default to true when absent,
        // while the dialog and notify state is read from the STR_CATEGORY_ID fact.
        BaseFact facts = DataStore.queryOrCreate(businessCategory, null);
        boolean curFreqCtrl = facts.getBoolean("isFreqCtrl", true);
        boolean isWithInDays = facts.getBoolean("isWithInDays", true);
        boolean isWithInMins = facts.getBoolean("isWithInMins", true);
        boolean isWithFullScreenCtrl = facts.getBoolean("isWithFullScreenCtrl", true);
        String firstLoadStr = facts.getString("dateOfFirstLoad");

        Logger.debug(TAG, "businessCategory: " + businessCategory + "isFreqCtrl : " + curFreqCtrl +
                " isWithInDays : " + isWithInDays + " isWithInMins : " + isWithInMins);

        // Interval checks run before the fullscreen checks, so a case that matches both reports
        // the interval reason.
        if (STR_DLG.equals(featureType) || STR_NOTIFY.equals(featureType)) {
            int result = judgeIntercalRecommend(isWithInDays, isWithInMins, firstLoadStr);
            if (result != RESULT_OK) {
                return result;
            }

            if (isWithFullScreenCtrl) {
                result = judgeFullScreenSikp();
                if (result != RESULT_OK) {
                    return result;
                }
            }

        }

        if (STR_DLG.equals(featureType)) {
            return judgeDlgRecommend(curFreqCtrl);
        } else if (STR_NOTIFY.equals(featureType)) {
            return judgeNotifyRecommend(curFreqCtrl);
        }

        // Feature types other than dlg and notify always pass; judgeFrequencyDirectly then only
        // logs a warning when it tries to update them.
        return RESULT_OK;
    }

    /**
     * Sends the outcome to the reporter and also logs it under the business category.
     */
    private static void report(String businessCategory, String featureID, String featureType, String result) {
        ReportManager.getInstance().ruleReporter(featureID, featureType, result);
        Logger.info(businessCategory, getInfo(featureID, featureType, result));
    }

    /**
     * setFirstRecDayAndIntercalTime
     *
     * @param days days
     * @param time time
     */
    @DecisionflowImportable
    public static void setFirstRecDayAndIntercalTime(int days, long time) {
        // Changes the first-days threshold and the gap added to REC_CONTROL_TIME for all later
        // checks.
        firstRecControlDay = days;
        intercalTime = time;
    }

    /**
     * setFrequencyDayAndCount
     *
     * @param interDay   dlg day interval
     * @param dayController notify count per day
     */
    @DecisionflowImportable
    public static void setFrequencyDayAndCount(int interDay, int dayController) {
        dlgControlDay = interDay;
        // Takes effect in the store only when dayChangeUpdateCount or initFrequencyControl next
        // writes the count.
        notifyControlCount = dayController;
    }

    /**
     * set next dialog rec date from dlgControlDay
     */
    @DecisionflowImportable
    public static void updateDlg() {
        BaseFact facts = DataStore.queryOrCreate(STR_CATEGORY_ID, null);
        // Passes dlgControlDay minus one as the date argument; with the default 3, that argument
        // is 2.
        facts.set(DLG_NEXT_REC_DATE, DateService.getDateString(dlgControlDay - 1, "yyyy-MM-dd"));
        DataStore.store(facts);
    }

    private static void updateFrequencyControl(String featureType) {
        if (STR_DLG.equals(featureType)) {
            // Both types refresh the shared interval time first, then update their own quota.
            updateRecCtrlTime();
            updateDlg();
        } else if (STR_NOTIFY.equals(featureType)) {
            updateRecCtrlTime();
            updateNotify();
        } else {
            Logger.warn(TAG, "error feature type");
        }
    }

    private static void updateNotify() {
        BaseFact facts = DataStore.queryOrCreate(STR_CATEGORY_ID, null);
        int cntPerDay = facts.getInt(NOTIFY_CONTROL_COUNT, 0);
        // A missing count is read as 0 and stored as -1, which keeps judgeNotifyRecommend
        // skipping.
        facts.set(NOTIFY_CONTROL_COUNT, cntPerDay - 1);
        DataStore.store(facts);
    }

    private static void updateRecCtrlTime() {
        BaseFact facts = DataStore.queryOrCreate(STR_CATEGORY_ID, null);
        // Stores the end of the interval window, which judgeIntercalRecommend compares against the
        // current time.
        facts.set(REC_CONTROL_TIME, System.currentTimeMillis() + intercalTime);
        DataStore.store(facts);
    }
}
