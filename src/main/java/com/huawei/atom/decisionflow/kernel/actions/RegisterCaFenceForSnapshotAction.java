/*
 * Registers a batch of context-awareness fences described by a list that the decision-flow context
 * holds under the key named by argsList. Each list entry is a map with identifier, eventName,
 * fenceType, taskId and a nested args map. doExecute reads each entry, createFactory checks the
 * strings and builds an AwarenessFenceFactory from them, and registerFence attaches a
 * RegisterListener and registers the fence with persistence fixed on. An optional
 * FutureSuccessStateHolder taken from the context collects each listener's future result, keyed by
 * the entry's taskId.
 */
package com.huawei.atom.decisionflow.kernel.actions;

import android.text.TextUtils;

import com.huawei.atom.awareness.ca.AwarenessFenceFactory;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.ca.RegisterListener;
import com.huawei.atom.decisionflow.kernel.future.FutureSuccessStateHolder;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.Setter;

/**
 * Take a key as the name of a list of fence's arguments
 */
public class RegisterCaFenceForSnapshotAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    @Setter
    private String futureHolderKey;

    @Setter
    private String argsList;

    private AwarenessFenceFactory createFactory(
        String fenceType, String eventName, String identifier, Map<String, Object> args) {
        expectNonEmptyOf("fenceType", fenceType);
        expectNonEmptyOf("eventName", eventName);
        expectNonEmptyOf("identifier", identifier);

        AwarenessFenceFactory fenceFactory = new AwarenessFenceFactory(fenceType);
        fenceFactory.setEventCategory(eventName);
        fenceFactory.setIdentifier(identifier);

        // Copies every key and value of the entry's args map into the factory unchanged.
        for (Map.Entry<String, Object> arg : args.entrySet()) {
            fenceFactory.putArg(arg.getKey(), arg.getValue());
        }
        return fenceFactory;
    }

    /**
     * The entry's taskId arrives here as fenceRecordIdKey: it keys the listener and the
     * registration, and is the key under which the future is stored.
     */
    private void registerFence(
        AwarenessFenceFactory fenceFactory, String fenceRecordIdKey, FutureSuccessStateHolder futureHolder) {
        RegisterListener listener = new RegisterListener();
        listener.set(fenceFactory.getFenceKey(), fenceRecordIdKey);

        // With no holder or an empty taskId the fence is still registered, only without a stored
        // future.
        if (!TextUtils.isEmpty(fenceRecordIdKey) && futureHolder != null) {
            futureHolder.put(fenceRecordIdKey, listener.getFutureResult());
        }

        // Persistence is always true here, unlike the single-fence register action, which reads it
        // from its isToPersist setting.
        ContextAwareness.getInstance().registerFence(fenceFactory, fenceRecordIdKey, listener, true);
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("argsList", argsList);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doExecute(@NonNull Context context) {
        Object argsListVP = context.get(argsList);
        expectInstanceOf(argsListVP, List.class);
        // This local shadows the field of the same name: the field holds the context key, the
        // local holds the list read under it.
        List<Map<String, ?>> argsList = (List<Map<String, ?>>)argsListVP;

        FutureSuccessStateHolder futureHolder = null;
        // An empty holder key skips the lookup, leaving futureHolder null so no futures are stored
        // for any entry.
        if (!TextUtils.isEmpty(futureHolderKey)) {
            futureHolder = cast(
                context.get(futureHolderKey),
                FutureSuccessStateHolder.class);
        }

        String eventName, identifier, fenceType, taskId;
        Object argsObj;
        Map<String, Object> args;
        // Entries are handled one at a time in list order; an empty list registers nothing.
        for (Map<String, ?> fenceArgs : argsList) {
            identifier = cast(fenceArgs.get("identifier"), String.class);
            eventName = cast(fenceArgs.get("eventName"), String.class);
            fenceType = cast(fenceArgs.get("fenceType"), String.class);
            // taskId is not checked in createFactory; when it is empty, registerFence only skips
            // storing that entry's future.
            taskId = cast(fenceArgs.get("taskId"), String.class);
            argsObj = fenceArgs.get("args");
            expectInstanceOf(argsObj, Map.class);
            args = (Map<String, Object>)argsObj;
            AwarenessFenceFactory factory = createFactory(fenceType, eventName, identifier, args);
            registerFence(factory, taskId, futureHolder);
        }
    }
}
