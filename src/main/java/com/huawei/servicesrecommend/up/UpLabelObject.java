/*
 * Turns merged profile statistics for one intent into intent routine beans and content routine
 * beans. The constructor decodes a frequency table, a habitual-time table and, when a third table
 * name is given, a weekday table from a JSON array. buildRoutines takes each package that has a
 * name and a one-day or seven-day frequency, and emits one intent routine per time range that
 * parses, or a single untimed routine when no time list is found. collectContentRoutines does the
 * same for each frequency bean with a package name and learning key, using entity-level time keys.
 * Time ranges of the form "HHmm-HHmm" become minutes of the day, and "2400" maps to 1440.
 */
package com.huawei.servicesrecommend.up;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.servicesrecommend.config.IntentRecallParam;
import com.huawei.servicesrecommend.data.ContentRoutineBean;
import com.huawei.servicesrecommend.data.IntentRoutineBean;
import com.huawei.servicesrecommend.data.RoutineBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public class UpLabelObject {
    /**
     * 1440 minutes, returned for the "2400" end-of-day time so that a range can reach the end of
     * the day.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final String TAG = "UpLabelObject";

    private static final String VIEW_STORE_COUPON_INTENT = "ViewStoreCoupon";

    private static final String END_OF_DAY_TIME = "2400";

    private static final String EMPTY_STRING = "";

    private String domainId;
    private IntentRecallParam.Intent intent;
    private List<UpFrequencyBean> frequencyBeans;
    private List<UpHabitualTimeBean> habitualTimeBeans;
    private String intentId;
    /**
     * Assigned only when the constructor receives three table names; otherwise it keeps its
     * default value of null.
     */
    private List<UpHabitualWeekDayBean> habitualWeekDayBeans;

    /**
     * mergeStat must hold at least two elements. Element i is paired with tableNames[i], and the
     * name is used only in the log line when that element is null.
     */
    public UpLabelObject(JsonArray mergeStat, String[] tableNames, String domainId,
            IntentRecallParam.Intent intent) {
        frequencyBeans = parseJsonList(mergeStat.get(0), UpFrequencyBean.class,
                tableNames[0]);

        habitualTimeBeans = parseJsonList(mergeStat.get(1), UpHabitualTimeBean.class,
                tableNames[1]);

        // The weekday table is read only when exactly three table names are passed.
        if (tableNames.length == 3) {
            habitualWeekDayBeans = parseJsonList(mergeStat.get(2), UpHabitualWeekDayBean.class,
                    tableNames[2]);
        }

        this.domainId = domainId;
        this.intentId = intent.getIntentId();
        this.intent = intent;
    }

    /**
     * Keeps frequencyBeans order, so two beans with the same package produce that package twice.
     */
    private List<String> collectValidPackages() {
        return frequencyBeans.stream()
                .filter(UpLabelObject::hasValidFrequency)
                .map(UpFrequencyBean::getPackageName)
                .collect(Collectors.toList());
    }

    private boolean isEmptyList(List<String> list) {
        return list == null || list.size() == 0;
    }

    private void addTimedContentRoutine(UpFrequencyBean frequencyBean, String packageName,
            String learningKey, List contentRoutineBeans, String habitualTime) {
        // A range that fails to parse adds nothing here; parseTimeRange has already logged the
        // warning.
        int[] startAndStopTime = parseTimeRange(habitualTime).orElse(null);

        if (startAndStopTime != null) {
            RoutineBean contentRoutineBean = buildContentRoutine(frequencyBean, packageName,
                    learningKey);
            contentRoutineBean.setTimeStart(startAndStopTime[0]);
            contentRoutineBean.setTimeEnd(startAndStopTime[1]);
            contentRoutineBeans.add(contentRoutineBean);
        }
    }

    /**
     * Beans missing either a package name or a learning key produce no content routine.
     */
    private void buildContentBeans(List contentRoutineBeans, UpFrequencyBean bean) {
        if (TextUtils.isEmpty(bean.getPackageName()) || TextUtils.isEmpty(bean.getLearningKey())) {
            return;
        }

        final String packageName = bean.getPackageName();
        final String learningKey = bean.getLearningKey();

        Logger.info(TAG, "buildContentBeans intent: %s, packages: %s, learningKey: %s",
                intentId, packageName, learningKey);

        // The list comes from the first habitual-time bean that yields a non-empty attribute list
        // for this package, learning key and entity time level.
        List<String> habitualTimeList = findContentHabitualTimes(packageName, learningKey);

        habitualTimeList.forEach(habitualTime -> addTimedContentRoutine(bean, packageName,
                learningKey, contentRoutineBeans, habitualTime));

        // The untimed fallback is added only when no list was found. A non-empty list whose ranges
        // all fail to parse adds no routine at all.
        if (habitualTimeList.isEmpty()) {
            contentRoutineBeans.add(buildContentRoutine(bean, packageName, learningKey));
        }
    }

    private void addTimedIntentRoutine(UpFrequencyBean frequencyBean, List weekDayList,
            List intentRoutineBeans, String habitualTime) {
        int[] startAndStopTime = parseTimeRange(habitualTime).orElse(null);

        if (startAndStopTime != null) {
            RoutineBean contentRoutineBean = buildIntentRoutine(frequencyBean, weekDayList);
            contentRoutineBean.setTimeStart(startAndStopTime[0]);
            contentRoutineBean.setTimeEnd(startAndStopTime[1]);
            intentRoutineBeans.add(contentRoutineBean);
        }
    }

    /**
     * Every timed routine for the package shares the same frequency bean and weekday list, so the
     * routines differ only in their start and end minutes.
     */
    private void addIntentRoutines(List intentRoutineBeans, String packageName) {
        List<String> habitualTimeList = findHabitualTimes(packageName);
        // Returns an arbitrary match when several beans share the package; a package taken from
        // collectValidPackages always has at least one match.
        UpFrequencyBean frequencyBean = findFrequencyBean(packageName);
        List weekDayList = findWeekDays(packageName);

        habitualTimeList.forEach(habitualTime -> addTimedIntentRoutine(frequencyBean, weekDayList,
                intentRoutineBeans, habitualTime));

        if (habitualTimeList.isEmpty()) {
            intentRoutineBeans.add(buildIntentRoutine(frequencyBean, weekDayList));
        }
    }

    /**
     * Appends to the caller's lists rather than replacing them. contentRoutineBeans is written
     * only for the ViewStoreCoupon intent.
     */
    void buildRoutines(List<IntentRoutineBean> intentRoutineBeans,
            List<ContentRoutineBean> contentRoutineBeans) {

        List<String> validPackageList = collectValidPackages();
        Logger.info(TAG, "buildIntentBeans intent: %s, packages: %s", intentId, validPackageList);

        validPackageList.forEach(validPackage -> addIntentRoutines(intentRoutineBeans,
                validPackage));

        if (VIEW_STORE_COUPON_INTENT.equals(this.intentId)) {
            addDefaultContentRoutines(contentRoutineBeans, validPackageList);
        }
    }

    private static boolean isNonEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * A default content routine has an empty learning key, the intent frequency label and no
     * frequency fields set.
     */
    private void addDefaultContentRoutine(List contentRoutineBeans, String packageName) {
        ContentRoutineBean contentRoutineBean = newContentRoutineBean(packageName, EMPTY_STRING,
                UpLabelNameUtils.getIntentFrequencyLabel(intent));
        contentRoutineBeans.add(contentRoutineBean);
    }

    private void addDefaultContentRoutines(List<ContentRoutineBean> contentRoutineBeans,
            List<String> validPackageList) {
        validPackageList.forEach(validPackage -> addDefaultContentRoutine(contentRoutineBeans,
                validPackage));
    }

    private static List findContentHabitualAttribute(String packageName, String learningKey,
            String intentLevelKey, UpHabitualTimeBean habitualTimeBean) {
        return habitualTimeBean.getContentHabitualAttribute(packageName, learningKey,
                intentLevelKey);
    }

    private boolean hasContentAttributes(List list) {
        return !isEmptyList(list);
    }

    /**
     * The first habitual-time bean with a non-empty result wins and later beans are not consulted.
     * If none has a result, an immutable empty list is returned.
     */
    private List<String> findContentHabitualTimes(String packageName, String learningKey) {
        String intentLevelKey = UpLabelNameUtils.getEntityTimeLevelKey(intent);

        return habitualTimeBeans.stream()
                .map(habitualTimeBean ->
                        findContentHabitualAttribute(packageName, learningKey, intentLevelKey,
                                habitualTimeBean))
                .filter(this::hasContentAttributes)
                .findFirst()
                .orElse(Collections.emptyList());
    }

    private static boolean matchesPackage(String packageName, UpFrequencyBean bean) {
        return packageName.equals(bean.getPackageName());
    }

    /**
     * Uses findAny, so with duplicate package entries any one of them may be returned; returns
     * null when nothing matches.
     */
    private UpFrequencyBean findFrequencyBean(String packageName) {
        return frequencyBeans.stream()
                .filter(bean -> matchesPackage(packageName, bean))
                .findAny()
                .orElse(null);
    }

    private static List getWeekDayAttribute(String packageName, String weekDayLevelKey,
            UpHabitualWeekDayBean habitualWeekDayBean) {
        return habitualWeekDayBean.getHabitualAttribute(packageName, weekDayLevelKey);
    }

    private boolean hasWeekDayAttributes(List list) {
        return !isEmptyList(list);
    }

    /**
     * Picks the weekday list from the first weekday bean that returns a non-empty list for the
     * intent's weekday level key, or an empty list.
     */
    private List<String> findWeekDays(String packageName) {
        String weekDayLevelKey = UpLabelNameUtils.getIntentWeekDayLevelKey(intent);

        return habitualWeekDayBeans.stream()
                .map(habitualBean -> getWeekDayAttribute(packageName, weekDayLevelKey,
                        habitualBean))
                .filter(this::hasWeekDayAttributes)
                .findFirst()
                .orElse(Collections.emptyList());
    }

    private static List getTimeAttribute(String packageName, String intentTimeLevelKey,
            UpHabitualTimeBean habitualTimeBean) {
        return habitualTimeBean.getHabitualAttribute(packageName, intentTimeLevelKey);
    }

    private boolean hasTimeAttributes(List list) {
        return !isEmptyList(list);
    }

    /**
     * Same first-non-empty search as for content times, but keyed only by package and the intent's
     * time level key.
     */
    private List<String> findHabitualTimes(String packageName) {
        String intentTimeLevelKey = UpLabelNameUtils.getIntentTimeLevelKey(intent);

        return habitualTimeBeans.stream()
                .map(habitualBean -> getTimeAttribute(packageName, intentTimeLevelKey,
                            habitualBean))
                .filter(this::hasTimeAttributes)
                .findFirst()
                .orElse(Collections.emptyList());
    }

    /**
     * The element is expected to be a JSON primitive whose string value is itself a JSON array. A
     * missing or JSON-null element yields an empty, mutable list.
     */
    private static <T> List<T> parseJsonList(JsonElement element, Class<T> clazz, String dataTypeName) {
        List<T> beanList;
        if (element == null || element.isJsonNull()) {
            Logger.info(TAG, "%s data is null", dataTypeName);
            beanList = new ArrayList<>(0);
        } else {
            // getAsString reads the element's string value; that string is then decoded as an
            // array of clazz.
            beanList = JsonUtils.fromJsonArray(element.getAsString(), clazz);
        }
        return beanList;
    }

    private ContentRoutineBean newContentRoutineBean(String packageName, String learningKey, String labelName) {
        return ContentRoutineBean.builder().domainId(domainId)
        .appIntent(intentId)
        .labelName(labelName)
        .packageName(packageName)
        .learningKey(learningKey)
        .build();
    }

    /**
     * Both beans with only a one-day frequency and beans with only a seven-day frequency qualify;
     * the three-day and thirty-day fields play no part.
     */
    private static boolean hasValidFrequency(UpFrequencyBean frequencyBean) {
        return !TextUtils.isEmpty(frequencyBean.getPackageName()) &&
                (!TextUtils.isEmpty(frequencyBean.getOneDayFreq()) || !TextUtils.isEmpty(
                frequencyBean.getSevenDayFreq()));
    }

    /**
     * Example: "0930" parses to hour 9 and minute 30, giving 9 * 60 + 30 = 570. A null parse
     * result is turned into IllegalArgumentException so that the caller handles it in one place.
     */
    private static int parseTimeToMinutes(String time)
            throws ParseException, IllegalArgumentException {
        // "2400" marks the end of the day and cannot be parsed as HHmm
        if (END_OF_DAY_TIME.equals(time)) {
            return MINUTES_PER_DAY;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.US);
        Calendar cal = Calendar.getInstance();
        Date date = sdf.parse(time);

        if (date != null) {
            cal.setTime(date);
        } else {
            throw new IllegalArgumentException("getTimeValue can not parse " + time);
        }

        // The date part of the parsed value is ignored; only hour of day and minute contribute.
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /**
     * Example: "0800-2400" splits into "0800" and "2400", giving [480, 1440]. A parse failure in
     * either half returns an empty Optional instead of throwing.
     */
    private static Optional<int[]> parseTimeRange(String timeRange) {
        String[] splitTimeRange;
        int[] startAndStopTime = new int[2];

        splitTimeRange = timeRange.split("-");
        try {
            startAndStopTime[0] = parseTimeToMinutes(splitTimeRange[0]);
            startAndStopTime[1] = parseTimeToMinutes(splitTimeRange[1]);
        } catch (ParseException | IllegalArgumentException e) {
            Logger.warn(TAG, "process habitual time error: %s", timeRange);
            return Optional.empty();
        }
        return Optional.of(startAndStopTime);
    }

    /**
     * Each frequency level string is mapped through LEVEL_PRIORITY_MAP. Unknown levels become 0,
     * and empty strings leave the field unset. Unlike intent routines, content routines also carry
     * three-day and thirty-day values.
     */
    private ContentRoutineBean buildContentRoutine(
            UpFrequencyBean upFrequencyBean, String packageName,
            String learningKey) {

        ContentRoutineBean contentRoutineBean = newContentRoutineBean(packageName, learningKey,
                UpLabelNameUtils.getEntityFrequencyLabel(intent));

        // Each of the four blocks below follows the same rule, so a missing level is told apart
        // from a level that maps to 0.
        String oneDayFreq = upFrequencyBean.getOneDayFreq();
        if (!TextUtils.isEmpty(oneDayFreq)) {
            contentRoutineBean.setOneDayFreq(UpLabelNameUtils.LEVEL_PRIORITY_MAP.getOrDefault(
                    oneDayFreq, 0));
        }

        String threeDayFreq = upFrequencyBean.getThreeDayFreq();
        if (!TextUtils.isEmpty(threeDayFreq)) {
            contentRoutineBean.setThreeDayFreq(UpLabelNameUtils.LEVEL_PRIORITY_MAP.getOrDefault(
                    threeDayFreq, 0));
        }

        String sevenDayFreq = upFrequencyBean.getSevenDayFreq();
        if (!TextUtils.isEmpty(sevenDayFreq)) {
            contentRoutineBean.setSevenDayFreq(UpLabelNameUtils.LEVEL_PRIORITY_MAP.getOrDefault(
                    sevenDayFreq, 0));
        }

        String thirtyDayFreq = upFrequencyBean.getThirtyDayFreq();
        if (!TextUtils.isEmpty(thirtyDayFreq)) {
            contentRoutineBean.setThirtyDayFreq(UpLabelNameUtils.LEVEL_PRIORITY_MAP.getOrDefault(
                    thirtyDayFreq, 0));
        }
        return contentRoutineBean;
    }

    /**
     * Takes the package name from the frequency bean and sets only the one-day and seven-day
     * levels, plus the weekdays.
     */
    private IntentRoutineBean buildIntentRoutine(UpFrequencyBean upFrequencyBean,
            List<String> upHabitualWeekDayBean) {
        IntentRoutineBean intentRoutineBean =
                IntentRoutineBean.builder()
                        .domainId(domainId)
                        .appIntent(intentId)
                        .labelName(UpLabelNameUtils.getIntentFrequencyLabel(intent))
                        .packageName(upFrequencyBean.getPackageName())
                        .build();

        String oneDayFreq = upFrequencyBean.getOneDayFreq();
        if (!TextUtils.isEmpty(oneDayFreq)) {
            intentRoutineBean.setOneDayFreq(UpLabelNameUtils.LEVEL_PRIORITY_MAP.getOrDefault(
                    oneDayFreq, 0));
        }

        String sevenDayFreq = upFrequencyBean.getSevenDayFreq();
        if (!TextUtils.isEmpty(sevenDayFreq)) {
            intentRoutineBean.setSevenDayFreq(UpLabelNameUtils.LEVEL_PRIORITY_MAP.getOrDefault(
                    sevenDayFreq, 0));
        }

        // Empty weekday entries are dropped before joining. For example, ["1", "", "3"] becomes
        // "1,3", and an empty list gives an empty string.
        if (upHabitualWeekDayBean != null) {
            intentRoutineBean.setWeekday(upHabitualWeekDayBean.stream()
                    .filter(UpLabelObject::isNonEmpty)
                    .collect(Collectors.joining(",")));
        }

        return intentRoutineBean;
    }

    /**
     * True when the frequency table was null or decoded to no beans.
     */
    public boolean isFrequencyEmpty() {
        return frequencyBeans.isEmpty();
    }

    /**
     * Walks every frequency bean, including ones without valid frequencies; buildContentBeans
     * filters them by package name and learning key instead.
     */
    void collectContentRoutines(List<ContentRoutineBean> contentRoutineBeanList) {
        frequencyBeans.forEach(bean -> buildContentBeans(contentRoutineBeanList, bean));
    }
}
