/*
 * Decision-flow action that looks up the events registered for a business and places them in the
 * context as Events objects. doExecute reads the business ID from the context key named by
 * businessId; if that ID is empty, it reports a failure through CallbackUtil and throws. Otherwise
 * it queries EventRegisterDao, converts the rows with toEvents, and stores the list under
 * outputKey.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.data.EventRegister;
import com.huawei.atom.data.jsondata.Events;
import com.huawei.atom.database.EventRegisterDao;
import com.huawei.common.util.JsonUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * QueryEventsAction Class
 *
 * @ClassName: QueryEventsAction
 */
public class QueryEventsAction extends AbstractAction {
    private static final String TAG = "QueryScenesAction";

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * context中业务ID的key
     */
    private String businessId = "";

    /**
     * Passed as the resultCode of the failure callback below; nothing in this class cuts a result
     * list to this size.
     */
    private static final int MAX_RESULT_COUNT = 200;

    private String outputKey = "";

    /**
     * A null query result becomes an empty list, so outputKey always receives a list.
     */
    private List<Events> toEvents(List<EventRegister> eventRegisters) {
        if (eventRegisters == null) {
            return Collections.emptyList();
        }
        return eventRegisters.stream().map(QueryEventsAction::toEvent).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Each registration becomes an Events holding its name and parsed extras; a row whose extras
     * parse to null is dropped by the filter in toEvents. Example: three rows, one of them with
     * extras that parse to null, yield two Events.
     */
    private static Events toEvent(EventRegister eventRegister) {
        JsonObject extra = JsonUtil.parseJson(eventRegister.getEventExtras());
        if (extra == null) {
            return null;
        }
        return Events.builder().event(eventRegister.getEventName()).extra(extra).build();
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("businessId", businessId);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        if (Objects.isNull(context)) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        // The businessId field holds the context key, not the ID itself; this line resolves the
        // actual ID.
        String queryBusinessId = context.getString(businessId, "");
        boolean isQueryBusinessIdInValid = TextUtils.isEmpty(queryBusinessId);
        if (isQueryBusinessIdInValid) {
            String msgArgs = "the businessId is invalid, no businessId found";
            CallbackUtil.postCallbackFailure(TAG, context, msgArgs, null, MAX_RESULT_COUNT);
            throw new DecisionflowException("the businessId is invalid, no businessId found");
        }

        List<EventRegister> eventRegisters = EventRegisterDao.queryRegisterEvent(queryBusinessId, null);

        context.put(outputKey, toEvents(eventRegisters));
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }
}
