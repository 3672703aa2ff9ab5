/*
 * Reads an intent's label-name list and extracts label names, level keys and frequency-level
 * priorities. It picks entries by label type ("Intent" or "Content") and category. Most getters
 * stream getLabelNames and take the first label matching one type/category pair. They return its
 * name, or the level key of its first tag, with fixed defaults when nothing matches.
 * getIntentLabelNames and getEntityLabelNames instead visit every label, so a later match
 * overwrites an earlier one. The frequency-filter getters pass tags to buildLevelFilter, which
 * turns level strings into priorities through LEVEL_PRIORITY_MAP, filled once from UpFreqLevel P1
 * to P5.
 */
package com.huawei.servicesrecommend.up;

import com.huawei.servicesrecommend.config.IntentRecallParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpLabelNameUtils {
    /**
     * Positions of the only two tags buildLevelFilter reads; tags past index 1 are ignored.
     */
    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    /**
     * Only static helpers live here, so the private constructor blocks instantiation.
     */
    private UpLabelNameUtils() {}

    private static final String LABEL_TYPE_INTENT = "Intent";

    private static final String LABEL_TYPE_CONTENT = "Content";

    private static final String CATEGORY_WEEK_DAY = "WeekDay";

    private static final String CATEGORY_TIME = "Time";

    private static final String CATEGORY_FREQUENCY = "Frequency";

    private static final String CATEGORY_ENTITY_TIME = "EntityTime";

    private static final String CATEGORY_ENTITY_FREQUENCY = "EntityFrequency";

    public static final Map<String, String> LEVEL_FREQUENCY_KEYS = new HashMap<>();

    /**
     * Maps each UpFreqLevel level string to its priority. buildLevelFilter looks tag filters up
     * here, and a string that is not one of P1..P5's levels falls back to the default for that
     * slot.
     */
    public static final Map<String, Integer> LEVEL_PRIORITY_MAP = new HashMap<>();

    static {
        LEVEL_FREQUENCY_KEYS.put("level_1days", "one_day_frequency");
        LEVEL_FREQUENCY_KEYS.put("level_7days", "seven_day_frequency");
        LEVEL_PRIORITY_MAP.put(UpFreqLevel.P1.getLevel(), UpFreqLevel.P1.getPriority());
        LEVEL_PRIORITY_MAP.put(UpFreqLevel.P2.getLevel(), UpFreqLevel.P2.getPriority());
        LEVEL_PRIORITY_MAP.put(UpFreqLevel.P3.getLevel(), UpFreqLevel.P3.getPriority());
        LEVEL_PRIORITY_MAP.put(UpFreqLevel.P4.getLevel(), UpFreqLevel.P4.getPriority());
        LEVEL_PRIORITY_MAP.put(UpFreqLevel.P5.getLevel(), UpFreqLevel.P5.getPriority());
    }

    /**
     * Selects Intent/Time labels, the source of getIntentTimeLevelKey's tags.
     */
    private static boolean isIntentTimeLabel(IntentRecallParam.LabelName labelName) {
        return LABEL_TYPE_INTENT.equals(labelName.getLabelType()) && CATEGORY_TIME
            .equals(labelName.getLabelCategory());
    }

    private static boolean isIntentWeekDayLabel(IntentRecallParam.LabelName labelName) {
        return LABEL_TYPE_INTENT.equals(labelName.getLabelType()) && CATEGORY_WEEK_DAY
            .equals(labelName.getLabelCategory());
    }

    /**
     * Returns the name of the first Content/EntityFrequency label, or "" when none exists.
     * getLabelNames must not be null, since .stream() is called on it directly.
     */
    static String getEntityFrequencyLabel(IntentRecallParam.Intent intent) {
        return intent.getLabelNames()
            .stream()
            .filter(UpLabelNameUtils::isContentEntityFrequency)
            .findFirst()
            .map(IntentRecallParam.LabelName::getLabelName)
            .orElse("");
    }

    /**
     * get level filter through intent on entity frequency
     *
     * @param intent to extract label names
     * @return LevelFilter
     */
    public static UpLabelName.LevelFilter getEntityFrequencyLevelFilter(IntentRecallParam.Intent intent) {
        // Only the first Content/EntityFrequency label is used. If there is no such label, or its
        // tags are null, map yields an empty Optional, and the empty list produces the default
        // P1/P3 filter.
        List<IntentRecallParam.IntentTag> frequencyTags = intent.getLabelNames()
                .stream()
                .filter(UpLabelNameUtils::isEntityFrequencyFilter)
                .findFirst()
                .map(IntentRecallParam.LabelName::getIntentTags)
                .orElse(Collections.emptyList());
        return buildLevelFilter(frequencyTags);
    }

    /**
     * Every label is visited, so with several Content/EntityFrequency labels the last one wins,
     * unlike getEntityFrequencyLabel, which takes the first. The result is [frequency, time]. A
     * slot with no matching label stays null.
     */
    static String[] getEntityLabelNames(IntentRecallParam.Intent intent) {
        UpLabelName upLabelName = new UpLabelName();
        intent.getLabelNames().forEach(labelName -> fillEntityLabel(upLabelName, labelName));

        return new String[] {upLabelName.getFreqLabelName(), upLabelName.getTimeLabelName()};
    }

    static String getEntityTimeLevelKey(IntentRecallParam.Intent intent) {
        List<IntentRecallParam.IntentTag> timeLabels = intent.getLabelNames()
                .stream()
                .filter(UpLabelNameUtils::isContentEntityTime)
                .findFirst()
                .map(IntentRecallParam.LabelName::getIntentTags)
                .orElse(Collections.emptyList());
        // With no Content/EntityTime label, or one whose tags are null or empty, the default
        // "habitual_time_30days" is returned. Otherwise the first tag's level key is used, even if
        // later tags exist.
        return timeLabels.isEmpty() ? "habitual_time_30days" : timeLabels.get(0).getLevelKey();
    }

    /**
     * Defaults are P1 priority for the first filter and P3 for the second, used when there are fewer
     * than two tags. With two or more tags, the first two are read. Whichever of them has the "level_1days" key feeds
     * the first filter, and the other feeds the second. For example, tags [level_7days,
     * level_1days] put the second tag's filter first. A filter value missing from
     * LEVEL_PRIORITY_MAP falls back to that slot's default.
     */
    private static UpLabelName.LevelFilter buildLevelFilter(List<IntentRecallParam.IntentTag> frequencyTags) {
        int firstLevelFilter = UpFreqLevel.P1.getPriority();
        int secondLevelFilter = UpFreqLevel.P3.getPriority();
        // Needs at least two tags. A single tag is ignored entirely, not used for the first slot.
        if (frequencyTags.size() > INDEX_SECOND) {
            IntentRecallParam.IntentTag intentTagFirst = frequencyTags.get(INDEX_FIRST);
            IntentRecallParam.IntentTag intentTagSecond = frequencyTags.get(INDEX_SECOND);
            // the tag keyed "level_1days" supplies the first level filter, the other tag the second
            if ("level_1days".equals(intentTagFirst.getLevelKey())) {
                firstLevelFilter = LEVEL_PRIORITY_MAP
                    .getOrDefault(intentTagFirst.getLevelFilter(), UpFreqLevel.P1.getPriority());
                secondLevelFilter = LEVEL_PRIORITY_MAP
                    .getOrDefault(intentTagSecond.getLevelFilter(), UpFreqLevel.P3.getPriority());
            } else {
                // Only the first tag's key is tested. Tags [level_7days, level_7days] also land
                // here, so the second tag still fills the first filter.
                firstLevelFilter = LEVEL_PRIORITY_MAP
                    .getOrDefault(intentTagSecond.getLevelFilter(), UpFreqLevel.P1.getPriority());
                secondLevelFilter = LEVEL_PRIORITY_MAP
                    .getOrDefault(intentTagFirst.getLevelFilter(), UpFreqLevel.P3.getPriority());
            }
        }
        return UpLabelName.LevelFilter.builder().firstLevelFilter(firstLevelFilter)
                .secondLevelFilter(secondLevelFilter)
                .build();
    }

    /**
     * Returns the name of the first Intent/Frequency label, or "".
     */
    static String getIntentFrequencyLabel(IntentRecallParam.Intent intent) {
        return intent.getLabelNames()
            .stream()
            .filter(UpLabelNameUtils::isIntentFrequency)
            .findFirst()
            .map(IntentRecallParam.LabelName::getLabelName)
            .orElse("");
    }

    /**
     * get level filter through intent on intent frequency
     *
     * @param intent to extract label names
     * @return LevelFilter
     */
    public static UpLabelName.LevelFilter getIntentFrequencyLevelFilter(IntentRecallParam.Intent intent) {
        // Same flow as getEntityFrequencyLevelFilter, but reads the tags of the first
        // Intent/Frequency label.
        List<IntentRecallParam.IntentTag> frequencyTags = intent.getLabelNames()
                .stream()
                .filter(UpLabelNameUtils::isIntentFrequencyFilter)
                .findFirst()
                .map(IntentRecallParam.LabelName::getIntentTags)
                .orElse(Collections.emptyList());
        return buildLevelFilter(frequencyTags);
    }

    /**
     * Returns [frequency, time, weekday]. For each slot the last matching label wins, and
     * unmatched slots stay null.
     */
    static String[] getIntentLabelNames(IntentRecallParam.Intent intent) {
        UpLabelName upLabelName = new UpLabelName();
        intent.getLabelNames().forEach(labelName -> fillIntentLabel(upLabelName, labelName));

        return new String[] {upLabelName.getFreqLabelName(), upLabelName.getTimeLabelName(),
            upLabelName.getWeekDayLabelName()};
    }

    static String getIntentTimeLevelKey(IntentRecallParam.Intent intent) {
        List<IntentRecallParam.IntentTag> timeLabels = intent.getLabelNames()
                .stream()
                .filter(UpLabelNameUtils::isIntentTimeLabel)
                .findFirst()
                .map(IntentRecallParam.LabelName::getIntentTags)
                .orElse(Collections.emptyList());
        // Defaults to "habitual_time_30days" when there is no Intent/Time label or it has no tags.
        return timeLabels.isEmpty() ? "habitual_time_30days"
            : timeLabels.get(0).getLevelKey();
    }

    static String getIntentWeekDayLevelKey(IntentRecallParam.Intent intent) {
        List<IntentRecallParam.IntentTag> timeLabels = intent.getLabelNames()
                .stream()
                .filter(UpLabelNameUtils::isIntentWeekDayLabel)
                .findFirst()
                .map(IntentRecallParam.LabelName::getIntentTags)
                .orElse(Collections.emptyList());
        // The default "habitual_day_30days" is a key of UpHabitualWeekDayBean's HABITUAL_DAY_MAP,
        // so a missing Intent/WeekDay label still selects the 30-day weekday list there.
        return timeLabels.isEmpty() ? "habitual_day_30days"
            : timeLabels.get(0).getLevelKey();
    }

    private static boolean isContentEntityFrequency(IntentRecallParam.LabelName labelName) {
        return LABEL_TYPE_CONTENT.equals(labelName.getLabelType()) && CATEGORY_ENTITY_FREQUENCY
            .equals(labelName.getLabelCategory());
    }

    /**
     * Matches exactly the same labels as isContentEntityFrequency, so the name and the filter come
     * from the same first label.
     */
    private static boolean isEntityFrequencyFilter(IntentRecallParam.LabelName labelName) {
        return LABEL_TYPE_CONTENT.equals(labelName.getLabelType()) && CATEGORY_ENTITY_FREQUENCY
            .equals(labelName.getLabelCategory());
    }

    /**
     * The two category checks cannot both hold for one label, so each label sets at most one slot.
     */
    private static void fillEntityLabel(UpLabelName upLabelName, IntentRecallParam.LabelName labelName) {
        if (LABEL_TYPE_CONTENT.equals(labelName.getLabelType()) && CATEGORY_ENTITY_FREQUENCY
            .equals(labelName.getLabelCategory())) {
            upLabelName.setFreqLabelName(labelName.getLabelName());
        }
        if (LABEL_TYPE_CONTENT.equals(labelName.getLabelType()) && CATEGORY_ENTITY_TIME
            .equals(labelName.getLabelCategory())) {
            upLabelName.setTimeLabelName(labelName.getLabelName());
        }
    }

    private static boolean isContentEntityTime(IntentRecallParam.LabelName labelName) {
        return LABEL_TYPE_CONTENT.equals(labelName.getLabelType()) && CATEGORY_ENTITY_TIME
            .equals(labelName.getLabelCategory());
    }

    private static boolean isIntentFrequency(IntentRecallParam.LabelName labelName) {
        return LABEL_TYPE_INTENT.equals(labelName.getLabelType()) && CATEGORY_FREQUENCY
            .equals(labelName.getLabelCategory());
    }

    /**
     * Matches exactly the same labels as isIntentFrequency, so the frequency name and its filter
     * come from one label.
     */
    private static boolean isIntentFrequencyFilter(IntentRecallParam.LabelName labelName) {
        return LABEL_TYPE_INTENT.equals(labelName.getLabelType()) && CATEGORY_FREQUENCY
            .equals(labelName.getLabelCategory());
    }

    /**
     * Each label sets at most one of the three slots, because its category can equal only one of
     * Frequency, Time and WeekDay.
     */
    private static void fillIntentLabel(UpLabelName upLabelName, IntentRecallParam.LabelName labelName) {
        if (LABEL_TYPE_INTENT.equals(labelName.getLabelType()) && CATEGORY_FREQUENCY
            .equals(labelName.getLabelCategory())) {
            upLabelName.setFreqLabelName(labelName.getLabelName());
        }
        if (LABEL_TYPE_INTENT.equals(labelName.getLabelType()) && CATEGORY_TIME
            .equals(labelName.getLabelCategory())) {
            upLabelName.setTimeLabelName(labelName.getLabelName());
        }
        if (LABEL_TYPE_INTENT.equals(labelName.getLabelType()) && CATEGORY_WEEK_DAY
            .equals(labelName.getLabelCategory())) {
            upLabelName.setWeekDayLabelName(labelName.getLabelName());
        }
    }
}
