package com.huawei.decision.integration.operator.timer;

import com.huawei.decision.util.DateTool;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * Date Service Util class, to calculate the date time in different format.
 */
@DecisionflowImportable
public class DateService {
    /**
     * Static wrapper only; the date calculation is done in DateTool.
     */
    private DateService() {
    }

    /**
     * To calculate date time string in particular format.
     *
     * @param daysToNow days number from now
     * @param outputFormat Date String output format
     * @return Date String
     */
    @DecisionflowImportable
    public static String getDateString(int daysToNow, String outputFormat) {
        // daysToNow is an offset in days from now, and the output follows the given format
        // pattern.
        return DateTool.getDateString(daysToNow, outputFormat);
    }
}
