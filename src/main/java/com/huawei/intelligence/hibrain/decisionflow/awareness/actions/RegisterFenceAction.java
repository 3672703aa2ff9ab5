/*
 * Registers one awareness fence. The id expression is evaluated against the Context and the args
 * are parsed from the Context. A Fence is then built from those results together with the
 * configured business, fenceType and triggeringEvent. This Fence is handed to FenceActionService
 * with timeoutInMills. There is no candidate loop and no condition; an id that cannot be resolved
 * ends the action quietly.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.actions;

import com.huawei.intelligence.hibrain.decisionflow.awareness.Fence;
import com.huawei.intelligence.hibrain.decisionflow.awareness.FenceActionService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.NumberUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * 注册Awareness栅栏的Action。
 */
public class RegisterFenceAction extends AbstractAction {
    private static final String LOG_TAG = "RegisterFenceAction";

    /**
     * 序列化版本UID
     */
    private static final long serialVersionUID = 1L;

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
     * 注册的最大等待时间
     */
    private long timeoutInMills = 1000l;

    /**
     * args is optional; the other four values must be non-empty.
     */
    @Override
    public void checkSanity() {
        expectNonEmptyOf("business", business);
        expectNonEmptyOf("fenceType", fenceType);
        expectNonEmptyOf("triggeringEvent", triggeringEvent);
        expectNonEmptyOf("id", id);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // 解析栅栏的id
        Optional<String> optionalId = EvaluatorUtils.evaluateToString(id, context);
        // An id that does not resolve ends the action with only a debug log, with no exception and
        // no registration.
        if(!optionalId.isPresent()){
            Logger.debug(LOG_TAG, "id parse error");
            return;
        }
        // 解析栅栏的附加参数
        Map<String, Object> eventArgs = FenceActionService.parseArgs(args, context);

        String fenceId = optionalId.get();
        Logger.info(LOG_TAG, "RegisterFenceAction business = %s, fenceType = %s, triggeringEvent = %s,"
                        +"id = %s",
                business,
                fenceType,
                triggeringEvent,
                fenceId);

        // Passes the evaluated id exactly as it was resolved to the builder, with no prefix added
        // here.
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

    /**
     * 注册接口的args参数
     */
    public void setArgs(final String args) {
        this.args = args;
    }

    public String getArgs() {
        return args;
    }

    public String getBusiness() {
        return business;
    }

    /**
     * 注册接口的business参数，注册栅栏业务大类
     */
    public void setBusiness(final String business) {
        this.business = business;
    }

    public String getId() {
        return id;
    }

    /**
     * 注册接口的fenceType参数
     */
    public void setFenceType(final String fenceType) {
        this.fenceType = fenceType;
    }

    public String getFenceType() {
        return fenceType;
    }

    /**
     * 注册接口的Id参数，为表达式
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * 注册接口的TriggeringEvent的参数
     */
    public void setTriggeringEvent(final String triggeringEvent) {
        this.triggeringEvent = triggeringEvent;
    }

    public String getTriggeringEvent() {
        return triggeringEvent;
    }

    /**
     * 设置最大的等待时间，解析失败时保持原值
     */
    public void setTimeoutInMills(String timeoutInMillsStr) {
        // For example, "2000" sets 2000 ms, while text that cannot be parsed leaves the current
        // value, 1000 ms unless set before.
        this.timeoutInMills = NumberUtil.parseLongOrDefault(timeoutInMillsStr, this.timeoutInMills);
    }

    public long getTimeoutInMills() {
        return timeoutInMills;
    }
}
