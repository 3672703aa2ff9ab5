package com.huawei.common.data.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.common.data.constant.Constant;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared preference helper.
 */
@DecisionflowImportable
public class SharedPrefsHelper {
    private static final int LIMIT_TWO = 2;
    private static final String TAG = "SharedPrefsHelper";

    private static final String SP_VIEW_DA = "sp_view_da";
    private static final String SP_RULE_LIFE_CYCLE = "sp_rule_life_cycle";
    private static final String SP_COUNTRY_CODE_FROM_HIBOARD = "country_code_from_hiboard";

    private static final String SP_CALENDAR_INFO = "sp_calendar_info";
    private static final String SP_APP_VERSION = "sp_app_version";
    private static final String SP_IS_REGISTER = "sp_is_register";
    private static final String SP_CA_IS_REGISTERED = "sp_ca_is_registered";
    private static final String SP_FIRST_STARTUPTIME = "sp_first_startuptime";
    private static final String SP_DET_RECENT_USED_TIME = "sp_det_recent_used_time";
    private static final String SP_IS_LOCATE_DIRECT_SERVICE = "sp_is_locate_direct_service";
    private static final String SP_LAST_SYNC_CALENDAR_TIME = "sp_last_sync_calendar_time";

    private static final String SP_MODEL_STATE_MAP = "sp_model_state_map";
    private static final String SP_RULE_MATCHED_ACTION_MAP = "sp_rule_matched_action_map";

    private static final String SP_RULE_FILE_NUMBER = "sp_rule_file_number";
    private static final String SP_RULES_NUMBER = "sp_rules_number";
    private static final String SP_RULES_QUIT = "sp_rules_quit";

    private static final String ASR_SP_NAME = "asr_sp";
    private static final String SP_HI_VOICE_LOG_ID = "hivoice_log_id";
    private static final String SP_HI_VOICE_LOG_TIME_STAMP = "hivoice_log_time_stamp";
    private static final String SP_HI_VOICE_LOG_INTENT = "hivoice_log_intent";
    private static final String SP_STATISTICS_TIME_STAMP = "statistics_time_stamp";

    /**
     * Clear suggestionList
     *
     * @param key recommend key
     */
    public static void clearSpRecommendMap(String key) {
        SharedPreferences sp = HwRecSysApp.getInstance().getSharedPreferences(SP_VIEW_DA, Context.MODE_PRIVATE);
        // The second check tests the constant file name, not the key, so it never fails; a null sp
        // is the only early exit.
        if (sp == null || TextUtils.isEmpty(SP_VIEW_DA)) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit() writes synchronously and blocks the calling thread until the disk write ends.
        editor.commit();
    }

    public static String getAppVersion() {
        return SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_APP_VERSION, "");
    }

    /**
     * Get asr log trace id
     *
     * @return 音响闭环细分类型
     */
    public static long getAsrHiVoiceLogId() {
        return SharedPrefsUtils.getLongPreference(HwRecSysApp.getInstance(), ASR_SP_NAME, SP_HI_VOICE_LOG_ID, 0L);
    }

    public static String getAsrHiVoiceLogIntent() {
        return SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), ASR_SP_NAME, SP_HI_VOICE_LOG_INTENT, "");
    }

    /**
     * Get asr log time stamp.
     *
     * @return asr log time stamp
     */
    public static long getAsrHiVoiceLogTm() {
        return SharedPrefsUtils.getLongPreference(HwRecSysApp.getInstance(), ASR_SP_NAME, SP_HI_VOICE_LOG_TIME_STAMP, 0L);
    }

    /**
     * Get asr statistics time stamp
     *
     * @return 音响闭环统计结束时间标识
     */
    @DecisionflowImportable
    public static long getAsrStatisticsTimeStamp() {
        return SharedPrefsUtils.getLongPreference(HwRecSysApp.getInstance(), ASR_SP_NAME, SP_STATISTICS_TIME_STAMP, 0L);
    }

    /**
     * Get ca register flag.
     *
     * @return ca register flag
     */
    public static boolean getCaRegisteredFlag() {
        return SharedPrefsUtils.getBooleanPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_CA_IS_REGISTERED,
                false);
    }

    /**
     * Get calendar recess info.
     *
     * @return calendar recess info
     */
    public static String getCalendarRecessInfo() {
        return SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_CALENDAR_INFO, "");
    }

    /**
     * Get country code from hi board.
     *
     * @return the country code.
     */
    public static String getCountryCodeFromHiBoard() {
        return SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_COUNTRY_CODE_FROM_HIBOARD, "");
    }

    /**
     * Get first start up time.
     *
     * @return first start up time.
     */
    @DecisionflowImportable
    public static String getFirstStartUpTime() {
        return SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_FIRST_STARTUPTIME, "");
    }

    /**
     * Get hw rule matched action map
     *
     * @return rule matched action map
     */
    public static String getHwRuleMatchedActionMap() {
        return SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_RULE_MATCHED_ACTION_MAP,
                "");
    }

    /**
     * Get is locate direct service.
     *
     * @return is direct service.
     */
    public static boolean getIsLocateDirectService() {
        return SharedPrefsUtils.getBooleanPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_IS_LOCATE_DIRECT_SERVICE,
                false);
    }

    public static long getLastSyncCalendarTime() {
        return SharedPrefsUtils.getLongPreference(HwRecSysApp.getInstance(),
                SP_VIEW_DA,
                SP_LAST_SYNC_CALENDAR_TIME,
                0L);
    }

    /**
     * Get 是否注册前置对话
     *
     * @return true/false
     */
    public static boolean getRegister() {
        return SharedPrefsUtils.getBooleanPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_IS_REGISTER, false);
    }

    /**
     * 获取所有preference中quit rules
     *
     * @return quit Set
     */
    public static Set<String> getRulesQuit() {
        return new HashSet<>(SharedPrefsUtils.getStringSetPreference(HwRecSysApp.getInstance(), SP_RULE_LIFE_CYCLE,
                SP_RULES_QUIT, new HashSet<String>()));
    }

    /**
     * The rec time that call detc last time at one rec
     *
     * @return The timeStamp
     */
    public static long getSpDetTime() {
        return SharedPrefsUtils.getLongPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_DET_RECENT_USED_TIME, 0L);
    }

    /**
     * Get model state map.
     *
     * @return model state map
     */
    public static String getSpModelStateMap() {
        return SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_MODEL_STATE_MAP, "");
    }

    /**
     * Get suggestionList
     *
     * @param key recommend key
     * @return RecommendsMap
     */
    public static String getSpRecommendMap(String key) {
        return SharedPrefsUtils.getStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, key, "");
    }

    /**
     * The number of all rule file.
     *
     * @return number of rule file.
     */
    public static int getSpRuleFileNumber() {
        return SharedPrefsUtils.getIntegerPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_RULE_FILE_NUMBER, 0);
    }

    /**
     * The number of all rules.
     *
     * @return number of rules.
     */
    public static int getSpRulesNumber() {
        return SharedPrefsUtils.getIntegerPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_RULES_NUMBER, 0);
    }

    /**
     * Set app version.
     *
     * @param appVersion app version
     */
    public static void setAppVersion(String appVersion) {
        SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_APP_VERSION, appVersion);
    }

    /**
     * Set asr log trace id
     *
     * @param id 音响闭环细分类型
     */
    public static void setAsrHiVoiceLogId(long id) {
        SharedPrefsUtils.setLongPreference(HwRecSysApp.getInstance(), ASR_SP_NAME, SP_HI_VOICE_LOG_ID, id);
    }

    /**
     * Set asr log trace intent name
     *
     * @param intent 闭环意图名
     */
    public static void setAsrHiVoiceLogIntent(String intent) {
        SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), ASR_SP_NAME, SP_HI_VOICE_LOG_INTENT, intent);
    }

    /**
     * Set asr log time stamp
     *
     * @param timeStamp asr log time stamp
     */
    public static void setAsrHiVoiceLogTm(long timeStamp) {
        SharedPrefsUtils.setLongPreference(HwRecSysApp.getInstance(), ASR_SP_NAME, SP_HI_VOICE_LOG_TIME_STAMP, timeStamp);
    }

    /**
     * Set asr statistics time stamp
     *
     * @param timeStamp 音响闭环统计结束时间标识
     */
    public static void setAsrStatisticsTimeStamp(long timeStamp) {
        SharedPrefsUtils.setLongPreference(HwRecSysApp.getInstance(), ASR_SP_NAME, SP_STATISTICS_TIME_STAMP, timeStamp);
    }

    /**
     * Set ca register flag.
     *
     * @param isRegistered ca register flag.
     * @return whether the flag was saved
     */
    public static boolean setCaRegisteredFlag(boolean isRegistered) {
        return SharedPrefsUtils.setBooleanPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_CA_IS_REGISTERED,
                isRegistered);
    }

    /**
     * Set calendar recess info.
     *
     * @param calendarInfoJson calendarInfo.
     */
    public static void setCalendarRecessInfo(String calendarInfoJson) {
        SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_CALENDAR_INFO,
                calendarInfoJson);
    }

    /**
     * Set country code of hiboard into sp.
     *
     * @param input format like 'CN#timestamp'
     */
    public static void setCountryCodeFromHiBoard(String input) {
        if (TextUtils.isEmpty(input)) {
            return;
        }

        // Only the first field is kept; "CN#123" gives code "CN", while "CN" alone has fewer than
        // two fields and is dropped.
        String[] inputArr = input.split("#");
        if (inputArr.length < LIMIT_TWO) {
            return;
        }

        String code = inputArr[0];
        Logger.debug(TAG, "Saved country code of hiboard: %s", inputArr[0]);
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Accepts exactly two letters of one case: "CN" and "cn" pass, "Cn", "CHN" and "C1" do
        // not, so nothing is stored.
        Pattern pattern = Pattern.compile("[A-Z]{2}|[a-z]{2}");
        Matcher matcher = pattern.matcher(code);
        if (matcher.matches()) {
            SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_COUNTRY_CODE_FROM_HIBOARD,
                    code);
        }
    }

    /**
     * Set first start up time.
     *
     * @param startUpTime start up time.
     */
    @DecisionflowImportable
    public static void setFirstStartUpTime(String startUpTime) {
        SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_FIRST_STARTUPTIME, startUpTime);
    }

    /**
     * Set hw rule matched action map
     *
     * @param actionMap rule matched action map
     */
    public static void setHwRuleMatchedActionMap(String actionMap) {
        SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_RULE_MATCHED_ACTION_MAP,
                actionMap);
    }

    /**
     * Set is locate direct service.
     *
     * @param isDirectService is direct service.
     */
    public static void setIsLocateDirectService(boolean isDirectService) {
        SharedPrefsUtils.setBooleanPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_IS_LOCATE_DIRECT_SERVICE,
                isDirectService);
    }

    /**
     * 设置前置对话已注册
     *
     * @param hasReg Register success
     */
    public static void setIsRegister(boolean hasReg) {
        SharedPrefsUtils.setBooleanPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_IS_REGISTER, hasReg);
    }

    public static void setLastSyncCalendarTime(long syncTime) {
        SharedPrefsUtils.setLongPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_LAST_SYNC_CALENDAR_TIME, syncTime);
    }

    /**
     * Save id to rule quit list
     *
     * @param id rule id
     */
    public static void setRulesQuit(String id) {
        if (id == null || id.length() == 0) {
            return;
        }
        // With limit 2 only the first "_" splits: "12_3_4" gives head "12"; an id without "_" is
        // its own head.
        String headId = id.split(Constant.RULE_FILENAME_SEP, LIMIT_TWO)[0];
        // getRulesQuit returns a copy, not the set held by SharedPreferences; it is changed here and
        // written back whole.
        Set<String> quitIds = getRulesQuit();
        // Only an id with exactly the same head matches; only the first match is removed before
        // the loop ends.
        for (String quitId : quitIds) {
            if (quitId.split(Constant.RULE_FILENAME_SEP, LIMIT_TWO)[0].equals(headId)) {
                // Breaking right after remove() avoids the ConcurrentModificationException a
                // further iteration step would throw.
                quitIds.remove(quitId);
                break;
            }
        }
        // Adding after the removal keeps at most one entry per matched head, replacing the older
        // one.
        quitIds.add(id);
        SharedPrefsUtils.setStringSetPreference(HwRecSysApp.getInstance(), SP_RULE_LIFE_CYCLE, SP_RULES_QUIT, quitIds);
    }

    /**
     * Restore rules quit state.
     *
     * @param ids rule ids to remove from the quit list
     */
    public static void setRulesRestore(List<String> ids) {
        if (ids == null || ids.size() == 0) {
            return;
        }
        Set<String> quitIds = getRulesQuit();
        for (String id : ids) {
           // Only exact ids are removed; unlike setRulesQuit there is no head-id matching here.
           quitIds.remove(id);
        }
        SharedPrefsUtils.setStringSetPreference(HwRecSysApp.getInstance(), SP_RULE_LIFE_CYCLE, SP_RULES_QUIT, quitIds);
    }

    /**
     * The rec time that call detc last time at one rec
     *
     * @param timeStamp rec time
     */
    public static void setSpDetTime(long timeStamp) {
        SharedPrefsUtils.setLongPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_DET_RECENT_USED_TIME, timeStamp);
    }

    /**
     * Set model state map.
     *
     * @param modelStateMap model state map
     */
    public static void setSpModelStateMap(String modelStateMap) {
        SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_MODEL_STATE_MAP, modelStateMap);
    }

    /**
     * Save suggestionList
     *
     * @param key              recommend key
     * @param RecommendsString Recommends List to String
     */
    public static void setSpRecommendMap(String key, String RecommendsString) {
        // The caller's key is used directly in SP_VIEW_DA, so it must not collide with the fixed
        // SP_ keys of that file.
        SharedPrefsUtils.setStringPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, key, RecommendsString);
    }

    /**
     * The number of all rule file.
     *
     * @param number number of rule file.
     */
    public static void setSpRuleFileNumber(int number) {
        SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_RULE_FILE_NUMBER, number);
    }

    /**
     * The number of all rules.
     *
     * @param number number of rules.
     */
    public static void setSpRulesNumber(int number) {
        SharedPrefsUtils.setIntegerPreference(HwRecSysApp.getInstance(), SP_VIEW_DA, SP_RULES_NUMBER, number);
    }
}
