/*
 * Schema ids that choose how label keys are built and replies parsed.
 */
package com.huawei.ppsrecommend.up;

public enum UpLabelSchema {
    ONE("1"),
    SEVENTEEN("17"),
    TWENTY_FIVE("25");

    private final String schema;

    UpLabelSchema(String schema) {
        this.schema = schema;
    }
    public String getSchema() {
        return schema;
    }


}
