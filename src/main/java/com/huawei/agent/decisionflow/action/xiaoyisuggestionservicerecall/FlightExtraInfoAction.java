/*
 * Builds a FlightExtra record for a decision flow from ten MVEL expressions and stores it in the
 * flow context under a configured key. The setters fill in the expression text. doExecute passes
 * each expression to evaluate, which runs it against the context and rejects any result that is
 * not of the expected type, and then hands the assembled record to the context. checkSanity covers
 * just the flight number, state and output key; departure, arrival, card id and the other
 * expressions are still evaluated on every run.
 */
package com.huawei.agent.decisionflow.action.xiaoyisuggestionservicerecall;

import com.huawei.agent.data.FlightExtra;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

import org.mvel2.MVEL;

/**
 * 智能提示后台召回服务，设置航班扩展信息动作
 *
 *
 */
public class FlightExtraInfoAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /**
     * Used as the prefix of the type-mismatch exception message.
     */
    private static final String logTag = "FlightExtraInfoAction";

    /**
     * Every *Variable field is an expression string evaluated per execution, not a stored value;
     * the default is an empty string.
     */
    private String flightNoVariable = "";

    private String stateVariable = "";

    private String outputKey = "";

    private String departureTimeVariable = "";

    private String arrivalTimeVariable = "";

    private String updateTimeVariable = "";

    private String exposureDurationVariable = "";

    private String isRecallVariable = "";

    private String uniqueIdentifierVariable = "";

    private String cardIdVariable = "";

    private String clickCountVariable = "";

    // 计算表达式并校验结果类型
    private <T> T evaluate(String expression, Context context, Class<T> clazz) {
        // The result is requested as clazz; a null or differently typed result still fails the
        // isInstance test below.
        Object obj = MVEL.eval(expression, context, clazz);
        if (!clazz.isInstance(obj)) {
            // Stops the whole action: for a departureTime expression producing null, the message
            // names that expression and java.lang.Long, and no FlightExtra is built.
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
        // Only three settings are checked here; the remaining seven expressions, including the
        // departure and arrival times and cardId, are not checked before execution.
        expectNonEmptyOf("flightNo", flightNoVariable);
        expectNonEmptyOf("state", stateVariable);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // Evaluation follows builder order, from flightNo down to clickCount, and any failure
        // throws before build, so the context is changed only when all ten values have the right
        // types; isTrigger is fixed at true.
        FlightExtra flightExtra = FlightExtra.builder()
                .flightNo(this.evaluate(flightNoVariable, context, String.class))
                .state(this.evaluate(stateVariable, context, String.class))
                .departureTime(this.evaluate(departureTimeVariable, context, Long.class))
                .arrivalTime(this.evaluate(arrivalTimeVariable, context, Long.class))
                .updateTime(this.evaluate(updateTimeVariable, context, Long.class))
                .exposureDuration(this.evaluate(exposureDurationVariable, context, Long.class))
                .isRecall(this.evaluate(isRecallVariable, context, Boolean.class))
                .uniqueIdentifier(this.evaluate(uniqueIdentifierVariable, context, String.class))
                .cardId(this.evaluate(cardIdVariable, context, String.class))
                .clickCount(this.evaluate(clickCountVariable, context, Long.class))
                .isTrigger(true)
                .build();

        // The record is the action's only output and is stored under outputKey.
        context.put(outputKey, flightExtra);
    }

    /**
     * 设置到达时间
     * @param arrivalTimeVariable
     */
    public void setArrivalTimeVariable(String arrivalTimeVariable) {
        // Stores the expression text; its result must be a Long when doExecute runs.
        this.arrivalTimeVariable = arrivalTimeVariable;
    }

    /**
     * 设置卡片id
     * @param cardIdVariable
     */
    public void setCardIdVariable(String cardIdVariable) {
        // Its expression must produce a String at run time.
        this.cardIdVariable = cardIdVariable;
    }

    /**
     * 设置点击量
     * @param clickCountVariable
     */
    public void setClickCountVariable(String clickCountVariable) {
        this.clickCountVariable = clickCountVariable;
    }

    /**
     * 设置出发时间
     * @param departureTimeVariable
     */
    public void setDepartureTimeVariable(String departureTimeVariable) {
        this.departureTimeVariable = departureTimeVariable;
    }

    /**
     * 设置停留时长
     * @param exposureDurationVariable
     */
    public void setExposureDurationVariable(String exposureDurationVariable) {
        this.exposureDurationVariable = exposureDurationVariable;
    }

    /**
     * 设置航班号
     * @param flightNoVariable
     */
    public void setFlightNoVariable(String flightNoVariable) {
        this.flightNoVariable = flightNoVariable;
    }

    /**
     * 设置是否召回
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
     * 设置当前状态
     * @param stateVariable
     */
    public void setStateVariable(String stateVariable) {
        this.stateVariable = stateVariable;
    }

    /**
     * 设置唯一标识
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
