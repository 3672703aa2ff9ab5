/*
 * String constants shared by device-status code: keys for feature-data columns, "$or"/"$and"
 * filter operators, and the separator between package and activity names.
 */
package com.huawei.decision.integration.operator.devicestatus;

public interface CommonConstants {
    String FEATURE_DATA_ACTIVITY = "column2";
    String FEATURE_DATA_PACKAGE = "column0";
    String FEATURE_DATA_LAST_PACKAGE = "lastPackageName";
    String FILTER_OR = "$or";
    String FILTER_ADD = "$and";
    String PKG_ACTIVITY_SEP = "/";
}
