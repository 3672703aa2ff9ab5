/*
 * Refreshes ticket information for a travel scene from an SMS. The event type chooses a travel
 * model via TravelUtil.generateTravelModel. That model refreshes the ticket info from the SMS type
 * and content, and the result is stored under outputKey.
 */
package com.huawei.atom.actions;

import com.huawei.atom.utils.TravelUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.NonNull;

/**
 * 出行票务信息刷新节点
 * <p>
 * 描述 根据事件类型生成对应的出行模型，由其根据短信类型和短信内容刷新票务信息
 */
@DecisionflowImportable
public class TravelRefreshTicketInfoAction extends AbstractAction {
    private static final String TAG = "TravelRefreshTicketInfoAction";

    private static final long serialVersionUID = 1L;

    private String eventTypeKey = "";

    private String smsTypeKey = "";

    private String smsInfoKey = "";

    private String outputKey = "";

    /**
     * 对输入键进行检查
     */
    @Override
    public void checkSanity() {
        expectNonEmptyOf("eventTypeKey", eventTypeKey);
        expectNonEmptyOf("smsTypeKey", smsTypeKey);
        expectNonEmptyOf("smsInfoKey", smsInfoKey);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        Logger.debug(TAG, "travel refresh ticket info start");
        String eventType;
        String smsType;
        String smsInfo;
        // All three values must be strings. The first one that is not ends the node after logging,
        // so no partial input reaches the model.
        try {
            eventType = getStringValueSafely(context, eventTypeKey);
            smsType = getStringValueSafely(context, smsTypeKey);
            smsInfo = getStringValueSafely(context, smsInfoKey);
        } catch (DecisionflowException exception) {
            Logger.error(TAG, SensitiveUtil.getMessage(exception));
            return;
        }

        // An event type with no matching model yields an empty Optional, and outputKey stays
        // unset. Unlike the read step, exceptions from refreshTicketInfo are not caught here.
        TravelUtil.generateTravelModel(eventType)
                .ifPresent(travel -> context.put(outputKey, travel.refreshTicketInfo(smsType, smsInfo)));
    }

    /**
     * Null or non-String values throw a DecisionflowException naming the key, which doExecute
     * catches.
     */
    private String getStringValueSafely(Context context, String key) {
        Object value = context.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        throw new DecisionflowException(key + " value is not string");
    }

    public void setEventTypeKey(String eventTypeKey) {
        this.eventTypeKey = eventTypeKey;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    public void setSmsInfoKey(String smsInfoKey) {
        this.smsInfoKey = smsInfoKey;
    }

    public void setSmsTypeKey(String smsTypeKey) {
        this.smsTypeKey = smsTypeKey;
    }
}
