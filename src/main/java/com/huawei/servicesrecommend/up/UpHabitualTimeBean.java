/*
 * Gson-mapped profile entry holding habitual time lists for one package and learning key over five
 * time windows. Both lookup methods first check that the arguments match this bean. They then
 * translate the JSON time key into a Java field name through HABITUAL_TIME_MAP and read that field
 * by reflection. Blank arguments, a mismatch, a null field or a reflection error all yield a new
 * empty list. A match returns the field's own list object.
 */
package com.huawei.servicesrecommend.up;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * UpHabitualTimeBean
 *
 */
@Data
public class UpHabitualTimeBean implements HabitualAttributeExtractor {
    private static final String TAG = "UpHabitualTimeBean";

    /**
     * Maps each list field's serialized name to its Java field name. The lookups use these names
     * as strings with getDeclaredField, so renaming a field without updating this map makes the
     * lookup fail and return an empty list.
     */
    private static final Map<String, String> HABITUAL_TIME_MAP = new HashMap<>();

    static {
        HABITUAL_TIME_MAP.put("habitual_time_30days", "thirtyHabitTime");
        HABITUAL_TIME_MAP.put("habitual_time_14days", "fourteenHabitTime");
        HABITUAL_TIME_MAP.put("habitual_time_60days", "sixtyHabitTime");
        HABITUAL_TIME_MAP.put("habitual_time_90days", "ninetyHabitTime");
        HABITUAL_TIME_MAP.put("habitual_time_180days", "oneHundredAndEightyHabitTime");
    }

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("learning_key")
    private String learningKey;

    @SerializedName("habitual_time_30days")
    private List<String> thirtyHabitTime;

    @SerializedName("habitual_time_14days")
    private List<String> fourteenHabitTime;

    @SerializedName("habitual_time_60days")
    private List<String> sixtyHabitTime;

    @SerializedName("habitual_time_90days")
    private List<String> ninetyHabitTime;

    @SerializedName("habitual_time_180days")
    private List<String> oneHundredAndEightyHabitTime;

    /**
     * 根据packageName和learningKey获取到对应的时间段
     *
     * @param packageName 包名
     * @param learningKey learningKey
     * @param timeKey key
     * @return 时间段集合
     */
    public List<String> getContentHabitualAttribute(String packageName, String learningKey, String timeKey) {
        // Any null or empty argument returns an empty list before any matching.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(learningKey) || TextUtils.isEmpty(timeKey)) {
            return new ArrayList<>(0);
        }
        // Both the package name and the learning key must equal this bean's values.
        if (packageName.equals(this.getPackageName()) && learningKey.equals(this.getLearningKey())) {
            try {
                // For example, "habitual_time_90days" selects ninetyHabitTime, while an unmapped
                // key such as "habitual_time_7days" falls back to thirtyHabitTime.
                Field field = this.getClass().getDeclaredField(HABITUAL_TIME_MAP.getOrDefault(timeKey,
                        "thirtyHabitTime"));
                Object result = field.get(this);
                // A null field fails the instanceof check and ends in an empty list.
                if (result instanceof List<?>) {
                    return (List<String>) result;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.error(TAG, "No such field or illegal access");
            }
        }
        return new ArrayList<>(0);
    }

    @Override
    public List<String> getHabitualAttribute(String packageName, String timeKey) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(timeKey)) {
            return new ArrayList<>(0);
        }
        // Unlike getContentHabitualAttribute, this lookup matches on the package name only and
        // ignores the learning key.
        if (packageName.equals(this.getPackageName())) {
            try {
                Field field = this.getClass().getDeclaredField(HABITUAL_TIME_MAP.getOrDefault(timeKey,
                        "thirtyHabitTime"));
                Object result = field.get(this);
                if (result instanceof List<?>) {
                    return (List<String>) result;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Logger.error(TAG, "No such field or illegal access");
            }
        }
        return new ArrayList<>(0);
    }
}
