/*
 * Decision-flow action that registers an awareness fence built from values in the flow context.
 * doExecute reads an identifier and an argument map through configured keys and loads them into an
 * AwarenessFenceFactory. It then creates a RegisterListener tied to the fence key and to a
 * pending-intent name derived from fenceRecordIdKey. When a future id and a holder key are both
 * set, the listener's result future goes into the context's holder, with trace info added if that
 * holder also collects fence data. The fence is then handed to ContextAwareness with an explicit
 * intent.
 */
package com.huawei.atom.decisionflow.kernel.actions;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.atom.awareness.ca.trace.RegisterTraceInfo;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.decisionflow.kernel.future.FutureFenceDataHolder;
import com.huawei.atom.decisionflow.kernel.future.FutureSuccessStateHolder;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstance;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

/**
 * 注册事件围栏的 action
 *
 */
public class RegisterCaFenceByIntentAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private String argsKey;

    private String eventName;

    private String fenceRecordIdKey;

    private String fenceType;

    private String futureHolderKey;

    private String futureId;

    private String identifierKey;

    /**
     * Anything but the exact string "false", null included, asks for the registration to be
     * persisted.
     */
    private String isToPersist = "true";

    /**
     * Only the exact string "true" turns forced registration on.
     */
    private String isForceRegister = "false";

    /**
     * Adds trace info only when the holder is also a FutureFenceDataHolder, and does nothing
     * otherwise. The recorded future maps the listener's boolean result to SCENE_REGISTER_SUCCESS
     * or FENCE_REGISTER_FAIL. The version comes from the template of
     * DecisionflowInstance.getCurrent().
     */
    private void recordFenceInfo(String identifier, RegisterListener registerListener, Object futureFenceDataHolder) {
        if (!(futureFenceDataHolder instanceof FutureFenceDataHolder)) {
            return;
        }
        RegisterTraceInfo.FenceInfo fenceInfo = RegisterTraceInfo.FenceInfo.builder()
                .fenceType(fenceType)
                .fenceIdentifier(identifier)
                .subType(new ArrayList<>(0))
                .version(String.valueOf(DecisionflowInstance.getCurrent().getTemplate().getVersion()))
                .futureResult(registerListener.getFutureResult().thenApply(isSuccess -> isSuccess
                        ? TraceReportCode.SCENE_REGISTER_SUCCESS.getCode()
                        : TraceReportCode.FENCE_REGISTER_FAIL.getCode()))
                .build();
        ((FutureFenceDataHolder) futureFenceDataHolder).addFenceInfo(fenceInfo);
    }

    /**
     * Names its package and action explicitly and carries PendingIntentType 0.
     */
    private Intent createRegisterIntent() {
        Intent intent = new Intent();
        intent.setPackage("com.huawei.recsys");
        intent.setAction("com.huawei.recsys.awareness.listening");
        intent.putExtra("PendingIntentType", 0);
        return intent;
    }

    /**
     * futureId, futureHolderKey and the two flag strings are optional and not checked; the error
     * for a missing fenceRecordIdKey names it fenceDsRecordIdKey.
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
        // A value that is not a Map is treated like a missing one and rejected below.
        Map args = context.get(argsKey) instanceof Map ? (Map) context.get(argsKey) : null;
        if (args == null) {
            throw new DecisionflowException("Args should not be null");
        }
        AwarenessFenceFactory fenceFactory = new AwarenessFenceFactory(fenceType);
        fenceFactory.setEventCategory(eventName);
        fenceFactory.setIdentifier(context.getString(identifierKey, ""));
        // Keys are cast to String, so any other key type throws ClassCastException; values pass
        // through unchanged.
        for (Map.Entry entry : (Set<Map.Entry>) args.entrySet()) {
            fenceFactory.putArg((String) entry.getKey(), entry.getValue());
        }
        RegisterListener registerListener = new RegisterListener();
        // This pending-intent name must equal the one passed to registerFence below, which builds
        // it with the same expression.
        registerListener.set(fenceFactory.getFenceKey(), fenceRecordIdKey + "_register_pendingIntent");
        // If only one of the two keys is set, this step is skipped silently. Once both are set, a
        // missing holder or one of the wrong type aborts the action.
        if (!TextUtils.isEmpty(futureId) && !TextUtils.isEmpty(futureHolderKey)) {
            Object futureSuccessHolderObj = context.get(futureHolderKey);
            if (!(futureSuccessHolderObj instanceof FutureSuccessStateHolder)) {
                throw new DecisionflowException("Error FutureHolder: %s",
                        futureSuccessHolderObj != null ? futureSuccessHolderObj.getClass() : null);
            }
            ((FutureSuccessStateHolder) futureSuccessHolderObj).put(futureId, registerListener.getFutureResult());
            // The future is stored before registerFence runs, so it is already in the holder when
            // registration starts.
            recordFenceInfo(identifier, registerListener, futureSuccessHolderObj);
        }
        fenceFactory.setForceRegister("true".equals(isForceRegister));
        ContextAwareness.getInstance()
                .registerFence(fenceFactory, fenceRecordIdKey + "_register_pendingIntent", registerListener,
                        createRegisterIntent(), !"false".equals(isToPersist));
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

    public void setIsForceRegister(String isForceRegister) {
        this.isForceRegister = isForceRegister;
    }

    public void setIsToPersist(String isToPersist) {
        this.isToPersist = isToPersist;
    }
}
