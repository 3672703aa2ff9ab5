/*
 * Gson-mapped profile frequency entry for one package and learning key, with usage levels over 1,
 * 3, 7 and 30 days kept as strings; Lombok generates its accessors.
 */
package com.huawei.servicesrecommend.up;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * UpFrequencyBean
 *
 */
@Data
public class UpFrequencyBean {
    @SerializedName("package_name")
    private String packageName;

    @SerializedName("learning_key")
    private String learningKey;

    @SerializedName("level_1days")
    private String oneDayFreq;

    @SerializedName("level_3days")
    private String threeDayFreq;

    @SerializedName("level_7days")
    private String sevenDayFreq;

    @SerializedName("level_30days")
    private String thirtyDayFreq;
}
