/*
 * Integer codes that operators compare against: day-of-week numbers and kinds of location.
 */
package com.huawei.decision.integration.operator;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 常量类
 *
 */
@DecisionflowImportable
public interface Constants {
    /**
     * 周一.
     */
    @DecisionflowImportable
    int TIME_MONDAY = 2;

    /**
     * 周五.
     */
    @DecisionflowImportable
    int TIME_FRIDAY = 6;

    /**
     * 周六.
     */
    @DecisionflowImportable
    int TIME_SATURDAY = 7;

    /**
     * Location codes run from -1 for unknown up to 4 for overseas. Only the three day constants
     * above carry the annotation.
     */
    int LOCATION_UNKNOWN = -1;

    int LOCATION_HOME = 0;

    int LOCATION_COMPANY = 1;

    int LOCATION_OUTSIDE_HOMECITY = 2;

    int LOCATION_HOMECITY = 3;

    /**
     * Sunday is 1 and Saturday is 7, the same numbering as java.util.Calendar, so Monday to Friday
     * are 2 to 6.
     */
    int TIME_SUNDAY = 1;

    int LOCATION_OVERSEA = 4;
}
