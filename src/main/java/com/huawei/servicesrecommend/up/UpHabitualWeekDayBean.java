/*
 * Holds one package's habitual-weekday lists for five look-back windows, filled by Gson from
 * snake_case JSON keys, and returns the list that a level key selects. getHabitualAttribute
 * answers only for the bean's own packageName. HABITUAL_DAY_MAP turns the JSON key into a field
 * name, and reflection then reads that field. An unknown key falls back to the 30-day list. A
 * blank argument, a package mismatch, an unset field or a reflection failure gives a new empty
 * list.
 */
package com.huawei.servicesrecommend.up;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;

import lombok.Data;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class UpHabitualWeekDayBean implements HabitualAttributeExtractor {
    private static final Map<String, String> HABITUAL_DAY_MAP = new HashMap<>();
    private static final String TAG = "UpHabitualTimeBean";

    static {
        HABITUAL_DAY_MAP.put("habitual_day_30days", "thirtyHabitDay");
        HABITUAL_DAY_MAP.put("habitual_day_14days", "fourteenHabitDay");
        HABITUAL_DAY_MAP.put("habitual_day_60days", "sixtyHabitDay");
        HABITUAL_DAY_MAP.put("habitual_day_90days", "ninetyHabitDay");
        HABITUAL_DAY_MAP.put("habitual_day_180days", "oneHundredAndEightyHabitDay");
    }

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("habitual_day_30days")
    private List<String> thirtyHabitDay;

    @SerializedName("habitual_day_14days")
    private List<String> fourteenHabitDay;

    @SerializedName("habitual_day_60days")
    private List<String> sixtyHabitDay;

    @SerializedName("habitual_day_90days")
    private List<String> ninetyHabitDay;

    @SerializedName("habitual_day_180days")
    private List<String> oneHundredAndEightyHabitDay;

    @Override
    public List<String> getHabitualAttribute(String packageName, String levelKey) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(levelKey)) {
            return new ArrayList<>(0);
        }

        // A bean describes a single package, so a query for any other package gets an empty list.
        if (packageName.equals(this.packageName)) {
            try {
                // read the list field named for the level key, falling back to the 30-day list
                Field field = this.getClass()
                    .getDeclaredField(HABITUAL_DAY_MAP.getOrDefault(levelKey, "thirtyHabitDay"));
                Object value = field.get(this);
                // A field absent from the JSON stays null, fails this check and falls through to
                // the empty list. Otherwise the bean's own list is returned, not a copy.
                if (value instanceof List) {
                    return (List<String>) value;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.error(TAG, "No such field or illegal access");
            }
        }
        return new ArrayList<>(0);
    }
}
