/*
 * Builds an ExpressExtra record from values computed inside a decision flow and stores it in the
 * flow context. Each field holds an MVEL expression supplied through a setter. doExecute evaluates
 * the expressions one by one against the context through evaluate, which insists on the requested
 * result type, then puts the built record under outputKey. checkSanity demands only three
 * settings, yet all seven expressions are evaluated at run time.
 */
package com.huawei.agent.decisionflow.action.xiaoyisuggestionservicerecall;

import com.huawei.agent.data.ExpressExtra;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

import org.mvel2.MVEL;

/**
 * 智能提示后台召回服务，设置快递扩展信息动作
 *
 *
 */
public class ExpressExtraInfoAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /**
     * Prefix of the exception message raised when an expression yields the wrong type.
     */
    private static final String logTag = "ExpressExtraInfoAction";

    /**
     * Each *Variable field is MVEL expression text, not a value, and is evaluated again on every
     * execution.
     */
    private String trackingNoVariable = "";

    private String stateVariable = "";

    private String outputKey = "";

    private String updateTimeVariable = "";

    private String exposureDurationVariable = "";

    private String isRecallVariable = "";

    private String uniqueIdentifierVariable = "";

    private String clickCountVariable = "";


    // 计算表达式并校验结果类型
    private <T> T evaluate(String expression, Context context, Class<T> clazz) {
        // MVEL is asked for a result of clazz, but the isInstance check below still runs, and a
        // null result fails it, so a missing value throws instead of reaching the builder.
        Object obj = MVEL.eval(expression, context, clazz);
        if (!clazz.isInstance(obj)) {
            // For example, an isRecall expression whose result is null or not a Boolean ends
            // doExecute here, with a message naming the expression and java.lang.Boolean.
            throw new DecisionflowException("%s: item %s not %s", logTag, expression, clazz.getName());
        } else {
            return (T) clazz.cast(obj);
        }
    }

    /**
     * 检查属性合法性
     */
    @Override
    public void checkSanity() {
        // Only these three settings are checked; the other four expressions are not, though
        // doExecute evaluates every one of them.
        expectNonEmptyOf("trackingNo", trackingNoVariable);
        expectNonEmptyOf("state", stateVariable);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // Fields are evaluated in builder order and the first failure throws, so nothing is
        // written to the context unless all seven succeed; isTrigger is always set to true.
        ExpressExtra expressExtra = ExpressExtra.builder()
                .trackingNo(this.evaluate(trackingNoVariable, context, String.class))
                .state(this.evaluate(stateVariable, context, String.class))
                .updateTime(this.evaluate(updateTimeVariable, context, Long.class))
                .exposureDuration(this.evaluate(exposureDurationVariable, context, Long.class))
                .isRecall(this.evaluate(isRecallVariable, context, Boolean.class))
                .uniqueIdentifier(this.evaluate(uniqueIdentifierVariable, context, String.class))
                .clickCount(this.evaluate(clickCountVariable, context, Long.class))
                .isTrigger(true)
                .build();

        // The record's only output: it is stored under the configured key.
        context.put(outputKey, expressExtra);
    }

    /**
     * 设置点击总量变量
     * @param clickCountVariable
     */
    public void setClickCountVariable(String clickCountVariable) {
        // Setters only store the expression text; nothing is validated until checkSanity or
        // doExecute runs.
        this.clickCountVariable = clickCountVariable;
    }

    /**
     * 设置停留时长变量
     * @param exposureDurationVariable
     */
    public void setExposureDurationVariable(String exposureDurationVariable) {
        this.exposureDurationVariable = exposureDurationVariable;
    }

    /**
     * 设置是否召回变量
     * @param isRecallVariable
     */
    public void setIsRecallVariable(String isRecallVariable) {
        this.isRecallVariable = isRecallVariable;
    }

    /**
     * 设置输出变量
     * @param outputKey
     */
    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    /**
     * 设置当前状态变量
     * @param stateVariable
     */
    public void setStateVariable(String stateVariable) {
        this.stateVariable = stateVariable;
    }

    /**
     * 设置送货单号变量
     * @param trackingNoVariable
     */
    public void setTrackingNoVariable(String trackingNoVariable) {
        this.trackingNoVariable = trackingNoVariable;
    }

    /**
     * 设置唯一标识变量
     * @param uniqueIdentifierVariable
     */
    public void setUniqueIdentifierVariable(String uniqueIdentifierVariable) {
        this.uniqueIdentifierVariable = uniqueIdentifierVariable;
    }

    /**
     * 设置事件更新时间变量
     * @param updateTimeVariable
     */
    public void setUpdateTimeVariable(String updateTimeVariable) {
        this.updateTimeVariable = updateTimeVariable;
    }
}
