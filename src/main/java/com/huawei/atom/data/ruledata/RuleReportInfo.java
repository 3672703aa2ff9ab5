/*
 * Report record of a rule scene's state, serialized by Gson under the named JSON keys; every
 * value, timestamp included, is a string, and Lombok supplies only a builder.
 */
package com.huawei.atom.data.ruledata;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;

@Builder
public class RuleReportInfo {

    @SerializedName("sceneId")
    private String sceneId;

    // in / out
    @SerializedName("state")
    private String state;

    @SerializedName("eventCategory")
    private String eventCategory;

    @SerializedName("version")
    private String version;

    @SerializedName("businessId")
    private String businessId;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("businessVersion")
    private String businessVersion;

    @SerializedName("caVersion")
    private String caVersion;

}
