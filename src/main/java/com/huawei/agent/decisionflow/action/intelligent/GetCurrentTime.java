/*
 * Writes the current time into the context under outputKey, in the form chosen by type. With
 * "hourMinute" the value comes from TimeUtil.getCurrentHourMinute, and with "milliSecond" it is
 * epoch milliseconds. A missing context or key, or any other type, only logs a warning and leaves
 * the context unchanged, whereas most sibling actions throw instead.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

/**
 *
 * current time Action
 */

public class GetCurrentTime implements Action {
    private static final long serialVersionUID = 1L;

    private static final String milliSecondType = "milliSecond";

    private static final String hourMinuteType = "hourMinute";

    private static final String getCurrentTimeTag = "GetCurrentTime";
    private String type = "";

    private String outputKey = "";

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void execute(Context context) {
        if (context == null || TextUtils.isEmpty(type) || TextUtils.isEmpty(outputKey)) {
            Logger.warn(getCurrentTimeTag, "context or name or outputKey should not be null");
            return;
        }
        // String matching here is case-sensitive, so "millisecond" falls through to the default
        // branch.
        switch (type) {
            case hourMinuteType:
                context.put(outputKey, TimeUtil.getCurrentHourMinute());
                break;
            case milliSecondType:
                // The value is stored as a boxed Long.
                context.put(outputKey, System.currentTimeMillis());
                break;
            default:
                Logger.warn(getCurrentTimeTag, "getCurrentTime cannot support %s format", type);
                break;
        }
    }
}
