/*
 * Registers one context-awareness fence, built from settings configured on the action plus values
 * read from the decision-flow context at run time. checkSanity requires the fence type, event name
 * and the context keys for the identifier, args and record id. doExecute reads the identifier and
 * an args map from the context, fills an AwarenessFenceFactory, and registers the fence through
 * ContextAwareness with a RegisterListener. When both a future id and a holder key are set, the
 * listener's future result is first stored in a FutureSuccessStateHolder found in the context
 * under that future id.
 */
package com.huawei.atom.decisionflow.kernel.actions;

import android.text.TextUtils;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.atom.decisionflow.kernel.future.FutureSuccessStateHolder;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Map;

import lombok.NonNull;
import lombok.Setter;

public class RegisterCaFenceAction extends AbstractAction {
    private static final String TAG = "RegisterCaFenceAction";
    private static final long serialVersionUID = 1L;

    @Setter
    private String fenceType;
    @Setter
    private String futureId;
    @Setter
    private String futureHolderKey;
    @Setter
    private String identifierKey;
    @Setter
    private String eventName;
    @Setter
    private String argsKey;
    @Setter
    private String fenceRecordIdKey;
    /**
     * Any value except the exact string "false" makes registration persistent, so null or "False"
     * also persists.
     */
    @Setter
    private String isToPersist = "true";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("fenceType", fenceType);
        expectNonEmptyOf("eventName", eventName);
        expectNonEmptyOf("identifierKey", identifierKey);
        expectNonEmptyOf("argsKey", argsKey);
        expectNonEmptyOf("fenceDsRecordIdKey", fenceRecordIdKey);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doExecute(@NonNull Context context) {
        // A missing identifier key yields the empty-string default, which fails the check below
        // just like an explicitly empty value.
        String identifier = context.getString(identifierKey, "");
        if (TextUtils.isEmpty(identifier)) {
            throw new DecisionflowException("Identifier should not be empty;");
        }
        Object argsObj = context.get(argsKey);
        Map<String, Object> args = null;
        // A value that is not a Map leaves args null, so a wrong type and an absent key both end
        // in the same exception.
        if (argsObj instanceof Map) {
            args = (Map<String, Object>)argsObj;
        }

        if (null == args) {
            throw new DecisionflowException("Args should not be null");
        }

        AwarenessFenceFactory fenceFactory = new AwarenessFenceFactory(fenceType);
        fenceFactory.setEventCategory(eventName);
        fenceFactory.setIdentifier(context.getString(identifierKey, ""));

        for (Map.Entry<String, Object> arg : args.entrySet()) {
            fenceFactory.putArg(arg.getKey(), arg.getValue());
        }

        RegisterListener listener = new RegisterListener();
        // The listener is tied to the fence key and to the record-id key string configured on the
        // action, not to a value looked up in the context.
        listener.set(fenceFactory.getFenceKey(), this.fenceRecordIdKey);

        // The future is stored only when both futureId and futureHolderKey are non-empty; if
        // either is empty, no holder is looked up and registration still goes ahead.
        if (!TextUtils.isEmpty(futureId) && !TextUtils.isEmpty(futureHolderKey)) {
            Object holder = context.get(futureHolderKey);
            if (holder instanceof FutureSuccessStateHolder) {
                FutureSuccessStateHolder futureHolder = (FutureSuccessStateHolder)holder;
                futureHolder.put(futureId, listener.getFutureResult());
            } else {
                // A configured holder key whose value is missing or of another type aborts the
                // action before any fence is registered; the message reports the value's class, or
                // null.
                throw new DecisionflowException("Error FutureHolder: %s",
                        holder == null ? null : holder.getClass());
            }
        }

        Logger.info(TAG,
            "doExecute identifier is %s,  fenceType is %s, eventName is %s",
            identifier, fenceType, eventName);

        // Runs last, so a failure in any step above leaves no fence registered by this call.
        ContextAwareness.getInstance().registerFence(
            fenceFactory, this.fenceRecordIdKey, listener, !"false".equals(isToPersist));
    }
}
