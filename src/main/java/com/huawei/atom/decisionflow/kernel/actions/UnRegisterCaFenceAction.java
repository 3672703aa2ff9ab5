/*
 * Unregisters one context-awareness fence, rebuilding its factory with the same fields and the
 * same steps the register action uses. doExecute reads the identifier and an args map from the
 * context, fills an AwarenessFenceFactory, and passes it with an UnRegisterListener to
 * ContextAwareness.unRegisterFence. When futureId and futureHolderKey are both set, the listener's
 * future result is stored in the context's FutureSuccessStateHolder before that call.
 */
package com.huawei.atom.decisionflow.kernel.actions;

import android.text.TextUtils;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.UnRegisterListener;
import com.huawei.atom.decisionflow.kernel.future.FutureSuccessStateHolder;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Map;

import lombok.NonNull;
import lombok.Setter;

public class UnRegisterCaFenceAction extends AbstractAction {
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
     * Only the exact string "true" turns persistence on here, so null or any other value turns it
     * off; the register action works the other way round, persisting unless the value is "false".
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
        String identifier = context.getString(identifierKey, "");
        if (TextUtils.isEmpty(identifier)) {
            throw new DecisionflowException("Identifier should not be empty;");
        }
        // Unlike the register action, the value is cast without an instanceof check; a missing key
        // gives null and the exception below.
        Map<String, Object> args = (Map<String, Object>)context.get(argsKey);
        if (null == args) {
            throw new DecisionflowException("Args should not be null");
        }

        AwarenessFenceFactory fenceFactory = new AwarenessFenceFactory(this.fenceType);
        fenceFactory.setEventCategory(this.eventName);
        fenceFactory.setIdentifier(identifier);

        for (Map.Entry<String, Object> arg : args.entrySet()) {
            fenceFactory.putArg(arg.getKey(), arg.getValue());
        }

        UnRegisterListener listener = new UnRegisterListener();
        // Keyed by the fence key and the configured record-id key string itself, the same pair the
        // register action gives its listener.
        listener.set(fenceFactory.getFenceKey(), this.fenceRecordIdKey);

        // The future is stored only when both settings are non-empty; otherwise unregistration
        // proceeds with no holder lookup.
        if (!TextUtils.isEmpty(futureId) && !TextUtils.isEmpty(futureHolderKey)) {
            final Object holder = context.get(futureHolderKey);
            if (holder instanceof FutureSuccessStateHolder) {
                FutureSuccessStateHolder futureHolder = (FutureSuccessStateHolder)holder;
                futureHolder.put(futureId, listener.getFutureResult());
            } else {
                // A holder value that is missing or not a FutureSuccessStateHolder stops the
                // action before unRegisterFence is called; the message shows its class, or null.
                throw new DecisionflowException("Error FutureHolder: %s",
                    holder == null ? null : holder.getClass());
            }
        }
        // Reached only after the identifier, args and optional future checks have all passed.
        ContextAwareness.getInstance().unRegisterFence(
                fenceFactory,
                this.fenceRecordIdKey,
                listener, "true".equals(isToPersist));
    }
}
