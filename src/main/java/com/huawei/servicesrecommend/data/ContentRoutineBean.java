/*
 * Routine record that extends RoutineBean with a learning key and usage counts over one, three,
 * seven and thirty days. Gson maps its fields through the @SerializedName keys, and
 * toContentValues flattens the inherited and own fields into a ContentValues row whose column
 * names match those keys.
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
 * ContentRoutineBean
 */
@SuperBuilder
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class ContentRoutineBean extends RoutineBean {
    @SerializedName("learning_key")
    private String learningKey;

    @SerializedName("one_day_frequency")
    private int oneDayFreq;

    @SerializedName("three_day_frequency")
    private int threeDayFreq;

    @SerializedName("seven_day_frequency")
    private int sevenDayFreq;

    @SerializedName("thirty_day_frequency")
    private int thirtyDayFreq;

    /**
     * to contentValues
     *
     * @return routine contentValues
     */
    public ContentValues toContentValues() {
        // The six inherited fields go first and use the same column names as IntentRoutineBean, so
        // both kinds of routine share those columns.
        ContentValues contentValues = new ContentValues();
        contentValues.put("time_start", getTimeStart());
        contentValues.put("time_end", getTimeEnd());
        contentValues.put("app_intent", getAppIntent());
        contentValues.put("package_name", getPackageName());
        contentValues.put("domain_id", getDomainId());
        contentValues.put("label_name", getLabelName());

        // ContentValues is keyed by name, so the order of the put calls does not affect the row;
        // each count is stored as an integer value.
        contentValues.put("learning_key", learningKey);
        contentValues.put("one_day_frequency", oneDayFreq);
        contentValues.put("seven_day_frequency", sevenDayFreq);
        contentValues.put("three_day_frequency", threeDayFreq);
        contentValues.put("thirty_day_frequency", thirtyDayFreq);
        return contentValues;
    }
}
