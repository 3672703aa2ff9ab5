/*
 * Schedules a decision-flow activation to run after a delay rather than at once. doExecute reads
 * the template id, the specified instance id and the listed input values from the context when it
 * is called. It then posts a task to the Scheduler under the Decisionflow id. When that task runs,
 * activateDecisionflow writes those captured values back into the same context and hands over to
 * the parent's doExecute. The delay comes from the context key delayedTimeKey when that is set,
 * otherwise from the configured delayedTime.
 */
package com.huawei.atom.actions;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActivateDecisionflowAction;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.exception.AssertException;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.schedule.Scheduler;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.Setter;

/**
 * 延迟激活一个DecisionFlow,该DecisionFlow激活时使用其他变量
 */

@Setter
public class DelayedActivateDecisionflowAction extends ActivateDecisionflowAction {
    private static final long serialVersionUID = 1L;
    private static final String logTag = "DelayedActivateDecision";

    private static final String keySeparator = ";";

    private String delayedTimeKey;

    private long delayedTime = 0;

    /**
     * Splits inputKeys on ";" and maps each key to its context value as it is at call time; for
     * example "a;b" yields entries for a and b. A key whose lookup returns null gets no entry,
     * because HashMap.compute drops null results. Empty inputKeys yields an empty map.
     */
    private Map<String, Object> collectInputs(Context context, String inputKeys) {
        Map<String, Object> inputs = new HashMap<>();
        if (TextUtils.isEmpty(inputKeys)) {
            return inputs;
        }
        for (String key : inputKeys.split(keySeparator)) {
            inputs.compute(
                key,
                (k, obj) -> lookupContextValue(context, key, k, obj));
        }
        return inputs;
    }

    /**
     * Runs later on the scheduler. The ids and inputs are re-put into the context right before the
     * parent activation, so they override anything written to those keys in the meantime.
     * DecisionflowException and AssertException are logged, not thrown.
     */
    private void activateDecisionflow(Context context, String templateId,
        String templateInstanceId, Map inputs) {
        try {
            context.put(getTemplateIdKey(), templateId);
            context.put(getSpecifiedInstanceIdKey(), templateInstanceId);
            putAllToContext(context, inputs);
            super.doExecute(context);
        } catch (DecisionflowException | AssertException exception) {
            Logger.error(logTag, "failed to active decisionflow for %s",
                SensitiveUtil.getMessage(exception));
        }
    }

    /**
     * Ignores the map's current key and value and returns the context value for lookupKey, or null
     * when it is absent.
     */
    private static Object lookupContextValue(Context context, String lookupKey, String k, Object obj) {
        return context.getOrDefault(lookupKey, null);
    }

    private void putAllToContext(Context context, Map<String, Object> inputs) {
        for (String key : inputs.keySet()) {
            context.put(key, inputs.get(key));
        }
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // Read now rather than inside the task, so the activation uses the values present when
        // this action executed.
        String templateId = context.getString(getTemplateIdKey(), "");
        String specifiedInstanceId = context.getString(getSpecifiedInstanceIdKey(), "");
        Map inputs = collectInputs(context, getInputKeys());
        Scheduler.getInstance().postHandlerTaskDelayed(Decisionflow.getInstance().getId(),
            () -> activateDecisionflow(context, templateId, specifiedInstanceId, inputs),
            delayedTimeKey != null ? context.getLong(delayedTimeKey, 0L) : delayedTime);
    }

    /**
     * Accepts the delay as text. For example "5000" sets 5000, while "5s" fails parsing and is
     * rethrown as IntelligenceRuntimeException.
     */
    public void setDelayedTime(String delayedTimeStr) {
        try {
            this.delayedTime = Long.parseLong(delayedTimeStr);
        } catch (NumberFormatException exception) {
            throw new IntelligenceRuntimeException("failed to parse delayed time to long");
        }
    }
}
