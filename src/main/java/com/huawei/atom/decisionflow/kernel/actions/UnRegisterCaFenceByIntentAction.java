/*
 * Decision-flow action that builds a fence from context values the same way as
 * RegisterCaFenceByIntentAction and passes it to ContextAwareness.unRegisterFence. It reads the
 * identifier and argument map through configured keys, fills an AwarenessFenceFactory, and creates
 * an UnRegisterListener. The listener's result future can also be stored in a
 * FutureSuccessStateHolder under futureId. Unlike the register action, it records no trace info,
 * has no force flag and sends no intent.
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
import java.util.Set;

import lombok.NonNull;

/**
 * 注销事件围栏的 action
 *
 */
public class UnRegisterCaFenceByIntentAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private String argsKey;

    private String eventName;

    private String fenceRecordIdKey;

    private String fenceType;

    private String futureHolderKey;

    private String futureId;

    private String identifierKey;

    /**
     * Here only the exact string "true" persists the change, while the register action persists
     * for anything but "false".
     */
    private String isToPersist = "true";

    /**
     * futureId, futureHolderKey and isToPersist are optional and not checked.
     */
    @Override
    public void checkSanity() {
        expectNonEmptyOf("fenceType", fenceType);
        expectNonEmptyOf("eventName", eventName);
        expectNonEmptyOf("identifierKey", identifierKey);
        expectNonEmptyOf("argsKey", argsKey);
        expectNonEmptyOf("fenceDsRecordIdKey", fenceRecordIdKey);
    }

    @Override
    public void doExecute(@NonNull Context context) {
        String identifier = context.getString(identifierKey, "");
        if (TextUtils.isEmpty(identifier)) {
            throw new DecisionflowException("Identifier should not be empty;");
        }
        // Cast directly, so a non-Map value throws ClassCastException rather than the
        // DecisionflowException below.
        Map args = (Map) context.get(argsKey);
        if (args == null) {
            throw new DecisionflowException("Args should not be null");
        }
        AwarenessFenceFactory fenceFactory = new AwarenessFenceFactory(fenceType);
        fenceFactory.setEventCategory(eventName);
        fenceFactory.setIdentifier(identifier);
        // Keys must be Strings, or the cast throws ClassCastException.
        for (Map.Entry entry : (Set<Map.Entry>) args.entrySet()) {
            fenceFactory.putArg((String) entry.getKey(), entry.getValue());
        }
        UnRegisterListener unRegisterListener = new UnRegisterListener();
        // Uses the same _register_pendingIntent suffix as the register action, so both derive one
        // name from a given fenceRecordIdKey.
        unRegisterListener.set(fenceFactory.getFenceKey(), fenceRecordIdKey + "_register_pendingIntent");
        // Runs only when both keys are set; then a missing holder or one of the wrong type aborts
        // the action, with its class in the message.
        if (!TextUtils.isEmpty(futureId) && !TextUtils.isEmpty(futureHolderKey)) {
            Object futureSuccessHolderObj = context.get(futureHolderKey);
            if (!(futureSuccessHolderObj instanceof FutureSuccessStateHolder)) {
                throw new DecisionflowException("Error FutureHolder: %s",
                        futureSuccessHolderObj == null ? null : futureSuccessHolderObj.getClass());
            }
            ((FutureSuccessStateHolder) futureSuccessHolderObj).put(futureId, unRegisterListener.getFutureResult());
        }
        ContextAwareness.getInstance()
                .unRegisterFence(fenceFactory, fenceRecordIdKey + "_register_pendingIntent", unRegisterListener,
                        "true".equals(isToPersist));
    }

    public void setArgsKey(String argsKey) {
        this.argsKey = argsKey;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setFenceRecordIdKey(String fenceRecordIdKey) {
        this.fenceRecordIdKey = fenceRecordIdKey;
    }

    public void setFenceType(String fenceType) {
        this.fenceType = fenceType;
    }

    public void setFutureHolderKey(String futureHolderKey) {
        this.futureHolderKey = futureHolderKey;
    }

    public void setFutureId(String futureId) {
        this.futureId = futureId;
    }

    public void setIdentifierKey(String identifierKey) {
        this.identifierKey = identifierKey;
    }

    public void setIsToPersist(String isToPersist) {
        this.isToPersist = isToPersist;
    }
}
