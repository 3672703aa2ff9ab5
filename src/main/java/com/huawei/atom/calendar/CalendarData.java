/*
 * Decides whether a date is a working day, using per-year holiday and make-up workday lists from
 * the system calendar's recess provider and falling back to Monday through Friday. The eagerly
 * built singleton loads the lists cached in shared preferences when it is constructed. init then
 * refetches them from the provider when the cache is empty or was last synced on another day, and
 * persists the fresh lists together with the sync time. isWorkingDay reads only the in-memory
 * lists. Lists are keyed by year and hold zero-based day offsets from the first day of that year.
 */
package com.huawei.atom.calendar;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.huawei.common.data.sharedprefs.SharedPrefsHelper;
import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历数据类
 */
@DecisionflowImportable
public class CalendarData {
    /**
     * Subtracted from a leap year's day-of-year to express the date as an offset before the first
     * day of the next year. The last day, 366, becomes -1.
     */
    private static final int LEAP_YEAR = 367;

    /**
     * Non-leap counterpart: the last day is day 365, and 365 - 366 = -1.
     */
    private static final int NOT_LEAP_YEAR = 366;

    private static final int NEXT_YEAR = 1;

    private static final String TAG = "CalendarData";

    private static final String CALENDAR_RECESS_INFO_URI = "content://com.android.calendar.Recess";

    private static final String RECESS_INFO = "recessInfo";

    private static final String KEY_RECESS_INFO = "recessinfokey";

    /**
     * Built eagerly at class load, so the constructor's preference read happens then, before any
     * init call.
     */
    private static CalendarData sInstance = new CalendarData();

    private YearWorkingInfo mYearWorkingInfo;

    private CalendarData() {
        mYearWorkingInfo = getYearWorkingInfo();
    }

    /**
     * 获取单例
     * @return 单例
     */
    @DecisionflowImportable
    public static CalendarData getInstance() {
        return sInstance;
    }

    /**
     * Returns an empty container when nothing is cached. Otherwise it parses the cached JSON,
     * which also falls back to empty on a parse error.
     */
    private YearWorkingInfo getYearWorkingInfo() {
        String yearWorkingConfigs = SharedPrefsHelper.getCalendarRecessInfo();
        if (TextUtils.isEmpty(yearWorkingConfigs)) {
            return new YearWorkingInfo();
        } else {
            return YearWorkingInfo.parseYearWorkingInfo(yearWorkingConfigs);
        }
    }

    /**
     * A refresh is needed when no year is loaded, when no sync time is stored (0 or less), or when
     * the last sync fell on a day other than today. A non-empty cache synced today is reused.
     */
    private boolean shouldRefreshWorkingInfo() {
        if (mYearWorkingInfo.getConfigCount() <= 0) {
            Logger.debug(TAG, "mYearWorkingInfo is empty!");
            return true;
        } else {
            long lastTime = SharedPrefsHelper.getLastSyncCalendarTime();
            if (lastTime <= 0 || !CalendarUtil.isToday(lastTime)) {
                Logger.debug(TAG, "recess info last refresh time: %d", lastTime);
                return true;
            } else {
                return false;
            }
        }
    }

    private void syncCalendar() {
        Logger.debug(TAG, "syncCalendar begin!");
        // Configs are cleared before fetching. If the provider check fails, the call returns null
        // or it throws, the in-memory lists stay empty. The zero count makes the next init try
        // again, and meanwhile isWorkingDay uses the weekday rule.
        mYearWorkingInfo.clearConfigs();
        Uri uri = Uri.parse(CALENDAR_RECESS_INFO_URI);

        // The call is made only if ContentProviderUtil accepts the provider behind the URI;
        // otherwise the sync stops here.
        if (!ContentProviderUtil.isFromLegalProvider(HwRecSysApp.getInstance(), uri)) {
            return;
        }
        Object object = null;
        try {
            ContentResolver resolver = HwRecSysApp.getInstance().getContentResolver();
            // Provider method call with no argument and no extras; the answer is read from the
            // returned Bundle under KEY_RECESS_INFO.
            Bundle bundle = resolver.call(uri, RECESS_INFO, null, null);

            if (bundle == null) {
                return;
            }
            object = bundle.get(KEY_RECESS_INFO);
        } catch (IllegalArgumentException exception) {
            Logger.error(TAG, "IllegalArgumentException in syncCalendar");
        } catch (SecurityException exception) {
            Logger.error(TAG, "SecurityException in syncCalendar");
        }
        // Only a List payload is loaded and persisted. The sync time is written only here, so a
        // sync that fails or returns something other than a list leaves the old time and the old
        // cached JSON in preferences.
        if (object != null && object instanceof List) {
            // Elements are treated as JSON strings, one per year, in the form YearWorkingConfig
            // parses.
            List<String> list = (List<String>) object;
            Logger.debug(TAG, "configList size : %d", list.size());
            mYearWorkingInfo.loadConfigs(list);

            String yearWorkingConfigs = mYearWorkingInfo.toJson2();
            SharedPrefsHelper.setCalendarRecessInfo(yearWorkingConfigs);
            SharedPrefsHelper.setLastSyncCalendarTime(System.currentTimeMillis());
        }
        Logger.debug(TAG, "syncCalendar end!");
    }

    /**
     * 初始化日历信息
     */
    @DecisionflowImportable
    public synchronized void init() {
        Logger.info(TAG, "init");
        if (shouldRefreshWorkingInfo()) {
            syncCalendar();
        }
    }

    /**
     * 是否是工作日
     * @param calendar 当前日期
     * @return 工作日返回true，反之false
     */
    public boolean isWorkingDay(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        YearWorkingConfig config = mYearWorkingInfo.getConfig(year);
        // With no entry for this year, next year's entry is consulted. Its lists can hold negative
        // offsets that reach back into this year's last days.
        if (config == null) {
            YearWorkingConfig nextYearConfig = mYearWorkingInfo.getConfig(year + NEXT_YEAR);
            if (nextYearConfig != null && CalendarUtil.isLeapYear(year)) {
                // For example, day 365 of a leap year gives 365 - 367 = -2, which is then looked
                // up in next year's lists.
                int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR) - LEAP_YEAR;
                if (nextYearConfig.getWorkdays().contains(nowDayOfYear)) {
                    Logger.debug(TAG, "leap year:" + year + " workday:" + nowDayOfYear);
                    return true;
                }

                if (nextYearConfig.getFreedays().contains(nowDayOfYear)) {
                    Logger.debug(TAG, "leap year:" + year + " freeday:" + nowDayOfYear);
                    return false;
                }
            } else if (nextYearConfig != null && !CalendarUtil.isLeapYear(year)) {
                // Day 364 of a non-leap year likewise gives -2. A day found in neither list falls
                // through to the weekday rule below.
                int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR) - NOT_LEAP_YEAR;
                if (nextYearConfig.getWorkdays().contains(nowDayOfYear)) {
                    Logger.debug(TAG, "not leap year:" + year + ",workday:" + nowDayOfYear);
                    return true;
                }
                if (nextYearConfig.getFreedays().contains(nowDayOfYear)) {
                    Logger.debug(TAG, "not leap year:" + year + ",freeday:" + nowDayOfYear);
                    return false;
                }
            } else {
                Logger.warn(TAG, "config is null");
            }
        } else {
            // Current-year offsets are zero-based, so the first day of the year, day-of-year 1,
            // becomes offset 0, and day 32 becomes 31.
            int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR) - 1;
            // Workdays are checked before freedays, so an offset present in both lists counts as a
            // working day.
            if (config.getWorkdays().contains(nowDayOfYear)) {
                Logger.debug(TAG, "year:" + year + ",workday:" + nowDayOfYear);
                return true;
            }
            if (config.getFreedays().contains(nowDayOfYear)) {
                Logger.debug(TAG, "year:" + year + ",freeday:" + nowDayOfYear);
                return false;
            }
        }

        // Reached when no year config applies or the offset is in neither list. Calendar.MONDAY
        // through Calendar.FRIDAY count as working days.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Logger.debug(TAG, "weekday:" + dayOfWeek);
        return dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.FRIDAY;
    }

    /**
     * 年放假信息
     */
    private static class YearWorkingInfo {
        /**
         * Year-to-config map. Gson writes and reads this field, so the persisted JSON holds each
         * config's year and both day lists.
         */
        private Map<Integer, YearWorkingConfig> configs = new HashMap<>();

        /**
         * Gson fills the map by reflection. Malformed JSON yields an empty container instead of
         * failing.
         */
        static YearWorkingInfo parseYearWorkingInfo(final String content) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(content, YearWorkingInfo.class);
            } catch (JsonParseException exception) {
                Logger.error(TAG, "parse YearWorkingInfo failed");
                return new YearWorkingInfo();
            }
        }

        void clearConfigs() {
            configs.clear();
        }

        YearWorkingConfig getConfig(final int year) {
            return configs.get(year);
        }

        /**
         * A later entry for the same year replaces an earlier one. An entry that fails to parse is
         * still stored, under whatever year was read, or 0 if none was.
         */
        void loadConfigs(final List<String> configList) {
            for (String item : configList) {
                YearWorkingConfig config = new YearWorkingConfig(item);
                configs.put(config.getYear(), config);
            }
        }

        int getConfigCount() {
            return configs.size();
        }

        /**
         * serializeNulls keeps null fields in the output, so the stored JSON mirrors the object's
         * fields.
         */
        String toJson2() {
            Gson gson = new GsonBuilder().serializeNulls().create();
            return gson.toJson(this);
        }
    }

    /**
     * 年放假配置类
     */
    private static class YearWorkingConfig {
        private final static String KEY_YEAR = "year";

        private final static String KEY_WORKDAY = "workday";

        private final static String KEY_FREEDAY = "freeday";

        private int year;

        private final List<Integer> workdays = new ArrayList<>();

        private final List<Integer> freedays = new ArrayList<>();

        /**
         * Expects an object with an integer "year" and integer arrays "workday" and "freeday".
         * Parsing stops at the first JSON error and keeps whatever was read before it.
         */
        YearWorkingConfig(final String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                year = jsonObject.getInt(KEY_YEAR);

                JSONArray workdayArray = jsonObject.getJSONArray(KEY_WORKDAY);
                int workDayLength = workdayArray.length();
                for (int i = 0; i < workDayLength; i++) {
                    workdays.add(workdayArray.getInt(i));
                }

                JSONArray freedayArray = jsonObject.getJSONArray(KEY_FREEDAY);
                int freeDayLength = freedayArray.length();
                for (int i = 0; i < freeDayLength; i++) {
                    freedays.add(freedayArray.getInt(i));
                }
            } catch (JSONException exception) {
                Logger.error(TAG, "JSONException in YearWorkingConfig");
            }
        }

        List<Integer> getFreedays() {
            return freedays;
        }

        List<Integer> getWorkdays() {
            return workdays;
        }

        int getYear() {
            return year;
        }
    }
}
