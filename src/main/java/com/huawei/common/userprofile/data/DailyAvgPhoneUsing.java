/*
 * Gson-mapped holder for daily average phone use. The JSON key DailyAverageCellphoneUsingHour
 * holds a list of confidence/value pairs, and getAvgHour reads the single entry's single string
 * value as a double. If the list or the entry's value list does not hold exactly one item,
 * -2.147483648E09 is returned instead of a number.
 */
package com.huawei.common.userprofile.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.List;

/**
 * 日均手机使用时长
 *
 */
public class DailyAvgPhoneUsing {
    private static final String TAG = "DailyAvgPhoneUsing";
    @SerializedName("DailyAverageCellphoneUsingHour")
    private List<ConfidenceVal> dailyAverageCellphoneUsingHour;

    /**
     * 使用值
     *
     */
    public static class ConfidenceVal {
        @SerializedName("confidence")
        private double confidence;
        @SerializedName("value")
        private List<String> value;

        private double getUsingHour() {
            // Same rule as the outer list: the value must be a one-element list of text.
            if (value == null || value.size() != 1) {
                Logger.warn(TAG, "Invalid format, cannot get data!");
                return -2.147483648E09;
            }
            return CommonUtil.getDouble(value.get(0), -2.147483648E09);
        }
    }

    /**
     * 获取平均使用
     *
     * @return double
     */
    public double getAvgHour() {
        // Exactly one entry is required; a null list here also returns the sentinel.
        if (dailyAverageCellphoneUsingHour == null || dailyAverageCellphoneUsingHour.size() != 1) {
            Logger.warn(TAG, "Invalid format, cannot get data!");
            return -2.147483648E09;
        }
        // The entry's own check then applies, so both levels must hold exactly one item to get a
        // real number.
        return dailyAverageCellphoneUsingHour.get(0).getUsingHour();
    }

    /**
     * 重写tostring方法
     *
     * @return java.lang.String
     */
    @NonNull
    @Override
    public String toString() {
        return JsonUtils.beanToJson(this);
    }
}
