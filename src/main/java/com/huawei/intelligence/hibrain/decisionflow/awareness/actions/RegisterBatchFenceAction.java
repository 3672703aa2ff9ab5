/*
 * Registers one awareness fence per candidate from a list in the Context. Each candidate is put
 * into the Context under "item", so the cond, id and args expressions can refer to it. A candidate
 * is skipped when cond is false or id does not resolve. Otherwise a Fence is built from the fixed
 * business, fenceType and triggeringEvent values and registered with timeoutInMills. The "item"
 * entry is removed at the end, even after an exception.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.Fence;
import com.huawei.intelligence.hibrain.decisionflow.awareness.FenceActionService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.ContextUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 批量注册Awareness栅栏的Action，遍历候选列表，为满足条件的候选注册相应的栅栏。
 */
public class RegisterBatchFenceAction extends AbstractAction {
    private static final String LOG_TAG = "RegisterBatchFenceAction";

    /**
     * Shared Context key: any earlier value under "item" is overwritten by the loop and removed
     * afterwards.
     */
    private static final String ITEM_KEY = "item";

    /**
     * 序列化版本UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 输入candidate列表的Key
     */
    private String inputKey = "";

    /**
     * 注册接口的args参数
     */
    private String args = "";

    /**
     * 注册接口的business参数，注册栅栏业务大类
     */
    private String business = "";

    /**
     * 注册接口的fenceType参数
     */
    private String fenceType = "";

    /**
     * 注册接口的triggeringEvent参数
     */
    private String triggeringEvent = "";

    /**
     * 注册接口的ID参数
     */
    private String id = "";

    /**
     * Condition expression evaluated once per candidate, while that candidate is stored under
     * item.
     */
    private String cond = "";

    /**
     * Default 1000 ms, passed to each registerFence call separately.
     */
    private long timeoutInMills = 1000l;

    @Override
    public void checkSanity() {
        // args and cond are not required; the five values checked here must all be non-empty.
        expectNonEmptyOf("business", business);
        expectNonEmptyOf("fenceType", fenceType);
        expectNonEmptyOf("triggeringEvent", triggeringEvent);
        expectNonEmptyOf("inputKey", inputKey);
        expectNonEmptyOf("id", id);
    }

    /**
     * 遍历context中的Candidate列表，根据候选者的Id注册相应的栅栏
     */
    @Override
    protected void doExecute(@NonNull Context context) {
        // 从Context中的Candidate列表，生成注册列表
        List<?> fenceObjs = ContextUtils.getCandidateList(context, inputKey);
        // An empty list returns before anything is logged at info level or written under item.
        if (fenceObjs.size() == 0) {
            Logger.debug(LOG_TAG, "current candidates do not have candidate");
            return;
        }

        Logger.info(LOG_TAG,
                "RegisterBatchFenceAction inputKey = %s, business = %s, fenceType = %s,"
                        + "triggeringEvent = %s, id = %s",
                inputKey,
                business,
                fenceType,
                triggeringEvent,
                id);

        Iterator<?> iterator = fenceObjs.iterator();

        Logger.info(LOG_TAG, "current candidate num = %d",
                fenceObjs.size());
        // 循环依次注册栅栏
        try {
            while (iterator.hasNext()) {
                // 将栅栏对象准备好
                context.put(ITEM_KEY, iterator.next());
                // 条件满足，才注册
                if (!EvaluatorUtils.evaluateCondition(cond, context)) {
                    continue;
                }

                // 解析栅栏的id
                Optional<String> optionalId = EvaluatorUtils.evaluateToString(id, context);
                if(!optionalId.isPresent()){
                    Logger.debug(LOG_TAG, "id parse error");
                    continue;
                }
                // 解析栅栏的附加参数
                Map<String, Object> eventArgs = FenceActionService.parseArgs(args, context);

                String fenceId = optionalId.get();
                // An exception here ends the loop, leaving the remaining candidates unregistered;
                // the finally block still clears item.
                FenceActionService.registerFence(context,
                        Fence.builder()
                                .business(business)
                                .fenceType(fenceType)
                                .triggeringEvent(triggeringEvent)
                                .id(fenceId)
                                .args(eventArgs)
                                .build(),
                        timeoutInMills);
            }
        } finally {
            // Runs on both normal and exceptional exit, so item never outlives this action.
            context.remove(ITEM_KEY);
        }
    }

    public String getArgs() {
        return args;
    }

    public String getBusiness() {
        return business;
    }

    public String getCond() {
        return cond;
    }

    public String getFenceType() {
        return fenceType;
    }

    public String getId() {
        return id;
    }

    public String getInputKey() {
        return inputKey;
    }

    public long getTimeoutInMills() {
        return timeoutInMills;
    }

    public String getTriggeringEvent() {
        return triggeringEvent;
    }

    /**
     * 注册接口的args参数
     */
    public void setArgs(final String args) {
        this.args = args;
    }

    /**
     * 注册接口的business参数，注册栅栏业务大类
     */
    public void setBusiness(final String business) {
        this.business = business;
    }

    public void setCond(final String cond) {
        this.cond = cond;
    }

    /**
     * 注册接口的fenceType参数
     */
    public void setFenceType(final String fenceType) {
        this.fenceType = fenceType;
    }

    /**
     * 注册接口的Id参数，为表达式
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * 输入候选列表的Key
     */
    public void setInputKey(final String inputKey) {
        this.inputKey = inputKey;
    }

    /**
     * 设置最大的等待时间，解析失败时保持原值
     */
    public void setTimeoutInMills(String timeoutInMillsStr) {
        // For example, "500" sets 500 ms, while a value that cannot be parsed keeps the current
        // one, 1000 ms by default.
        this.timeoutInMills = NumberUtil.parseLongOrDefault(timeoutInMillsStr, this.timeoutInMills);
    }

    /**
     * 注册接口的TriggeringEvent的参数
     */
    public void setTriggeringEvent(final String triggeringEvent) {
        this.triggeringEvent = triggeringEvent;
    }
}
