/*
 * Inserts or updates, or deletes, an event subscription record through EventRegisterDao, as chosen
 * by operationType. The numeric DAO result is written to the context under operateResult. The
 * extra field names a context key that must hold a JsonObject, which is serialized to text as the
 * event extras. The session and content-version keys are optional and fall back to empty strings.
 * businessId, event and notifyParams are resolved against the context by
 * GeneralCheckTypeUtils.instanceFromMvel.
 */
package com.huawei.atom.actions;

import com.google.gson.JsonObject;
import com.huawei.atom.data.EventRegister;
import com.huawei.atom.database.EventRegisterDao;
import com.huawei.atom.utils.GeneralCheckTypeUtils;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;
import lombok.Setter;

/**
 * 事件订阅记录的插入更新与删除
 */
@Setter
public class EventSubscribeDaoOperator extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "EventSubscribeDaoOperator";

    private String operationType = "";

    private String event = "";

    private String bussinessId = "";

    private String notifyParams = "";

    private String extra = "";

    private String sessionStringKey = "";

    private String contentVersionKey = "";

    private String operateResult = "";

    /**
     * sessionStringKey and contentVersionKey are not required, since missing or non-string values
     * become empty strings.
     */
    @Override
    public void checkSanity() {
        expectNonEmptyOf("operationType", operationType);
        expectNonEmptyOf("event", event);
        expectNonEmptyOf("bussinessId", bussinessId);
        expectNonEmptyOf("notifyParams", notifyParams);
        expectNonEmptyOf("extra", extra);
        expectNonEmptyOf("operateResult", operateResult);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // The JsonObject check runs before the switch, so a delete also fails when extra does not
        // point to a JsonObject.
        Object eventObj = context.get(extra);
        Object sessionString = context.get(sessionStringKey);

        if (!(eventObj instanceof JsonObject)) {
            Logger.warn(TAG, "eventObj is not JsonObject type");
            throw new DecisionflowException("EventSubscribeDaoOperator eventObj is not JsonObject type");
        }

        String extraString = JsonUtils.beanToJson((JsonObject) eventObj);
        Logger.debug(TAG, "extraString is %s", extraString);
        // An absent or non-string session value leaves the empty default.
        String session = "";
        if (sessionString instanceof String) {
            session = (String) sessionString;
        }
        Object contentVersionObj = context.get(contentVersionKey);
        String version = "";
        if (contentVersionObj instanceof String) {
            version = (String) contentVersionObj;
        }

        String businessId = GeneralCheckTypeUtils.instanceFromMvel(bussinessId, context, String.class);
        // This local shadows the field, so this.event is the unresolved expression and event is
        // its resolved string.
        String event = GeneralCheckTypeUtils.instanceFromMvel(this.event, context, String.class);
        String notifyParama = GeneralCheckTypeUtils.instanceFromMvel(notifyParams, context, String.class);
        // Only "insertOrUpdate" and "delete" are handled. Any other value logs a warning and
        // leaves operateResult unset.
        switch (operationType) {
            case "insertOrUpdate":
                EventRegister eventRegister = EventRegister.builder()
                    .eventName(event)
                    .businessId(businessId)
                    .notifyParams(notifyParama)
                    .eventExtras(extraString)
                    .build();
                eventRegister.setSession(session);
                eventRegister.setContentVersion(version);
                long result = EventRegisterDao.insertOrUpdate(eventRegister);
                context.put(operateResult, result);
                break;
            case "delete":
                // Delete matches on business id and event name only.
                long resultOfDelete = EventRegisterDao.delete(businessId, event);
                context.put(operateResult, resultOfDelete);
                break;
            default:
                Logger.warn(TAG, "operationType not match any!");
        }
    }
}
