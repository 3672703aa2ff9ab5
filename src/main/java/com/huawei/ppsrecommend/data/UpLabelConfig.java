/*
 * A Gson-mapped record of three strings under the JSON keys learningKey, schema and value, used as
 * the list element inside PpsTagsSimilarityConfig maps. It relies on the implicit no-argument
 * constructor.
 */
package com.huawei.ppsrecommend.data;

import com.google.gson.annotations.SerializedName;

public class UpLabelConfig {
    @SerializedName("learningKey")
    private String learningKey;

    @SerializedName("schema")
    private String schema;

    @SerializedName("value")
    private String value;

    public String getLearningKey() {
        return learningKey;
    }

    public String getSchema() {
        return schema;
    }

    public String getValue() {
        return value;
    }

    public void setLearningKey(String learningKey) {
        this.learningKey = learningKey;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
