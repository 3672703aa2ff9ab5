/*
 * Evaluates each semicolon-separated MVEL expression in variables against the context and logs
 * every result at debug level, tagged with the context's instanceId. Expressions are evaluated in
 * the order they are written. An expression that throws stops the ones after it from being logged.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.Arrays;

import lombok.NonNull;

import org.mvel2.MVEL;

/**
 * 写logger.
 */
public class LoggerAction implements Action {
    private static final long serialVersionUID = 1L;
    private static final String loggerTag = "LoggerAction";

    private String variables = "";

    /**
     * The value is anonymized before logging; a variable that evaluates to null is logged as
     * "null".
     */
    private static void logVariable(Context context, String var) {
        Logger.debug(loggerTag, "Instance id = %s, %s = %s", context.get("instanceId"),
                var, CommonUtil.anonymous(String.valueOf(MVEL.eval(var, context))));
    }

    @Override
    public void execute(@NonNull Context context) {
        // An unset expression list is treated as a configuration error, not as nothing to log.
        if (TextUtils.isEmpty(variables)) {
            throw new DecisionflowException("LoggerAction: variables should not be null");
        }

        // String.split drops trailing empty pieces, so "a;b;" logs only a and b. An inner empty
        // piece such as the one in "a;;b" is still passed to MVEL.
        Arrays.stream(variables.split(";")).forEach(var -> logVariable(context, var));
    }

    public void setVariables(String variables) {
        this.variables = variables;
    }
}
