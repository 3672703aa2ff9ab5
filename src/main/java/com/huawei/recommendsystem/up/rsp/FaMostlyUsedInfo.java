/*
 * One most-used entry identified by bundle, module and main ability names, with an integer
 * frequency. Gson binds it from keys of the same names, and Lombok builds it through the
 * package-private constructor.
 */
package com.huawei.recommendsystem.up.rsp;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
public class FaMostlyUsedInfo {
    @SerializedName("bundleName")
    private String bundleName;
    @SerializedName("moduleName")
    private String moduleName;
    @SerializedName("mainAbility")
    private String mainAbility;
    @SerializedName("frequency")
    private int frequency;

    FaMostlyUsedInfo(String bundleName, String moduleName, String mainAbility, int frequency) {
        this.bundleName = bundleName;
        this.moduleName = moduleName;
        this.mainAbility = mainAbility;
        this.frequency = frequency;
    }
}
