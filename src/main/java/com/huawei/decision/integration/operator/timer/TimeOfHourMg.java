/*
 * Holds named times of day as "HH:mm:ss" strings and finds the key whose time comes next after the
 * current time. The map is filled through setTimeOfHourMap on the singleton. findNextRegisTime
 * turns each stored time into a millisecond offset from now, all parsed on the same base day. It
 * keeps the smallest positive offset. When every time has already passed, it falls back to the
 * earliest time of day, which is the next one to occur tomorrow.
 */
package com.huawei.decision.integration.operator.timer;

import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 判断下一个注册的时间点的管理类
 */
@DecisionflowImportable
public class TimeOfHourMg {
    /**
     * Insertion-ordered, so when two keys have equal offsets the stable sort keeps the one
     * inserted first at the front.
     */
    private Map<String, String> timeOfHourMap = new LinkedHashMap<>();

    private static final String TAG = "TimeOfHourMg";

    private static final String FORMAT_WITHOUT_DATE = "HH:mm:ss";

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static TimeOfHourMg getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TimeOfHourMg INSTANCE = new TimeOfHourMg();
    }

    /**
     * Returns "" for an empty map, which is what findNextRegisTime yields when nothing is
     * registered.
     */
    private String getKeyOfMinValue(LinkedHashMap<String, Long> map) {
        if (map == null || map.size() == 0) {
            return "";
        }
        Map<String, Long> sortMap = sortedMap(map);
        String firstKey = sortMap.keySet().iterator().next();
        Logger.debug(TAG, "sortMap firstKey = " + firstKey);
        return firstKey;
    }

    private LinkedHashMap<String, Long> sortedMap(LinkedHashMap<String, Long> map) {
        LinkedHashMap<String, Long> result = new LinkedHashMap<>();
        if (map == null || map.size() == 0) {
            return result;
        }

        List<Map.Entry<String, Long>> entries = new LinkedList<>(map.entrySet());

        // Sorts ascending by offset, so the first key of the rebuilt map holds the smallest value,
        // including the most negative one.
        entries.sort(Comparator.comparing(Map.Entry::getValue));

        for (Map.Entry<String, Long> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        if (Logger.isDebugOn()) {
            Logger.debug(TAG, "resultMap = " + result);
        }
        return result;
    }

    /**
     * 获取最近的一个注册的先决条件
     *
     * @return 最近的一个注册的先决条件
     */
    public String findNextRegisTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_WITHOUT_DATE, Locale.US);
        LinkedHashMap<String, Long> stampMap = new LinkedHashMap<>();
        LinkedHashMap<String, Long> filterMap = new LinkedHashMap<>();

        try {
            // The current time is parsed with the same time-only pattern, so both sides sit on the
            // same base day and subtract cleanly.
            long nowTime = formatter.parse(TimeUtil.getCurrentTimeWithoutDate()).getTime();
            Logger.debug(TAG, "nowTime = " + nowTime);
            for (Map.Entry<String, String> entry : timeOfHourMap.entrySet()) {
                // For example, at 12:00:00 an entry "08:00:00" gives -4h and "20:00:00" gives +8h.
                long registTime = formatter.parse(entry.getValue()).getTime() - nowTime;
                // A zero offset, meaning exactly now, counts as already passed and is stored only
                // in stampMap.
                if (registTime > 0) {
                    filterMap.put(entry.getKey(), registTime);
                }
                stampMap.put(entry.getKey(), registTime);
            }
        } catch (ParseException e) {
            // If any value fails to parse, the maps keep only the entries handled before it, and
            // the choice below is made from those.
            Logger.error(TAG, "time format is not correct.");
        }
        if (Logger.isDebugOn()) {
            Logger.debug(TAG, "stampMap = " + stampMap);
            Logger.debug(TAG, "filterMap.size = " + filterMap.size());
        }

        String key;
        // At 12:00 the example picks the +8h key. At 21:00 both offsets are negative (-13h and
        // -1h), so the fallback picks the smallest, "08:00:00", as the next time tomorrow.
        if (filterMap.size() != 0) {
            key = getKeyOfMinValue(filterMap);
        } else {
            key = getKeyOfMinValue(stampMap);
        }
        return key;
    }

    public String getTimeOfHourMap(String key) {
        return timeOfHourMap.get(key);
    }

    public void setTimeOfHourMap(String key, String value) {
        // Re-putting an existing key replaces its time but keeps its original insertion position.
        timeOfHourMap.put(key, value);
    }
}
