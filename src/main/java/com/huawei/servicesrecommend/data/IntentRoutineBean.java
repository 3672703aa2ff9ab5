/*
 * Routine record that extends RoutineBean with a weekday and one-day and seven-day frequencies.
 * toContentValues writes the same six inherited columns as ContentRoutineBean, then this class's
 * own fields, under keys that match the @SerializedName names.
 */
package com.huawei.servicesrecommend.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * IntentRoutineBean
 */
@SuperBuilder
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class IntentRoutineBean extends RoutineBean {

    @SerializedName("weekday")
    private String weekday;

    @SerializedName("one_day_frequency")
    private int oneDayFreq;

    @SerializedName("seven_day_frequency")
    private int sevenDayFreq;

    /**
     * to contentValues
     *
     * @return routine contentValues
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("time_start", getTimeStart());
        contentValues.put("time_end", getTimeEnd());
        contentValues.put("app_intent", getAppIntent());
        contentValues.put("package_name", getPackageName());
        contentValues.put("domain_id", getDomainId());
        contentValues.put("label_name", getLabelName());

        // The weekday is stored as the string it was given, with no conversion or check.
        contentValues.put("weekday", weekday);
        contentValues.put("one_day_frequency", oneDayFreq);
        contentValues.put("seven_day_frequency", sevenDayFreq);
        return contentValues;
    }
}
