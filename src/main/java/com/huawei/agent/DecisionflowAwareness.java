/*
 * Singleton component that acts as the awareness hub for the decision flow. It checks arguments
 * and passes snapshot queries and fence registration to DecisionflowAwarenessUtils. It is
 * registered as a permanent business component, but execute is empty and shouldHandle returns
 * false, so it takes no request events. setDependencies ties its boot to the context awareness and
 * decision flow components. A fence listener can be stored and read back, and FenceListenerImpl
 * turns each non-null fence event into an activation of the decision flow engine.
 */
package com.huawei.agent;

import android.text.TextUtils;

import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngine;
import com.huawei.intelligence.hibrain.decisionflow.awareness.AwarenessHub;
import com.huawei.intelligence.hibrain.decisionflow.awareness.Fence;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Decisionflow awareness component
 */
public class DecisionflowAwareness extends Component implements AwarenessHub, Execute {
    private static final String TAG = "DecisionflowAwareness";

    /**
     * Holds the last non-null listener passed to setFenceListener; it stays null until one is set.
     */
    private FenceListener fenceListener;

    /**
     * Private so that the only instance is the one created in SingletonHolder.
     */
    private DecisionflowAwareness() {
        super(ComponentName.DECISIONFLOW_AWARENESS, ComponentType.BUSINESS_CPT, ComponentPriority.PERMANENT);
    }

    @Override
    public void execute(RequestEvent requestEvent) {
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        return false;
    }

    /**
     * The holder idiom makes the JVM create the instance lazily, once, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        private static final DecisionflowAwareness INSTANCE = new DecisionflowAwareness();
    }

    public static DecisionflowAwareness getInstance() {
        return DecisionflowAwareness.SingletonHolder.INSTANCE;
    }

    /**
     * Get snapshot info
     *
     * @param snapshotType snapshot type
     * @return snapshot map
     */
    @Override
    public Map<String, Serializable> querySnapshot(String snapshotType) {
        // A null or empty type returns an immutable empty map without querying.
        if (TextUtils.isEmpty(snapshotType)) {
            Logger.warn(TAG, "input of snapshotType: %s is invalid", snapshotType);
            return Collections.emptyMap();
        }

        return DecisionflowAwarenessUtils.querySnapshotAsMap(snapshotType);
    }

    /**
     * Register awareness fence
     *
     * @param fence fence object
     * @return register result
     */
    @Override
    public CompletableFuture<Boolean> registerFence(Fence fence) {
        // A null fence yields an already-completed future holding false instead of throwing, so
        // callers always get a future back.
        if (fence == null) {
            Logger.warn(TAG, "fence should not be null.");
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            future.complete(false);
            return future;
        }

        return DecisionflowAwarenessUtils.registerFence(fence);
    }

    /**
     * Set boot dependencies on context awareness and decisionflow
     */
    @Override
    public void setDependencies() {
        // Registers these two components, taken from their singletons, as dependencies of this
        // component's id.
        int[] depIds =
                new int[]{ContextAwareness.getInstance().getId(), Decisionflow.getInstance().getId()};
        Scheduler.getInstance().addDependencies(getId(), depIds);
    }


    /**
     * Register awareness fence listener
     *
     * @param listener fence listener
     */
    @Override
    public void setFenceListener(FenceListener listener) {
        // A null listener is ignored, so any earlier listener stays in place.
        if (listener == null) {
            Logger.warn(TAG, "listener should not be null.");
            return;
        }
        fenceListener = listener;
    }

    public FenceListener getFenceListener() {
        return fenceListener;
    }

    /**
     * Unregister awareness fence
     *
     * @param fence fence object
     * @return unregister result
     */
    @Override
    public CompletableFuture<Boolean> unregisterFence(Fence fence) {
        // Same null handling as registerFence.
        if (fence == null) {
            Logger.warn(TAG, "fence should not be null.");
            CompletableFuture<Boolean> future = new CompletableFuture<>();
            future.complete(false);
            return future;
        }
        return DecisionflowAwarenessUtils.unregisterFence(fence);
    }

    /**
     * Unregister a fence by its type and identifier.
     *
     * @param business task id of the fence
     * @param fenceType fence type
     * @param identifier fence identifier
     * @return a future holding the unregister result
     */
    @Override
    public CompletableFuture<Boolean> unregisterFence(String business, String fenceType, String identifier) {
        // There is no check here; unregisterFenceById returns false itself for an empty type or
        // identifier.
        return DecisionflowAwarenessUtils.unregisterFenceById(business, fenceType, identifier);
    }

    public static class FenceListenerImpl implements AwarenessHub.FenceListener {
        @Override
        public void onFenceEvent(Fence fence) {
            if (fence == null) {
                Logger.warn(TAG, "fence should not be null.");
                return;
            }

            // The event is built with no data from the fence, so the fence serves only as a
            // non-null trigger.
            DecisionflowEvent event = DecisionflowEvent.builder().build();
            // The engine component is looked up in the container on every event.
            Container.getInstance().getComponentByClass(DecisionflowEngine.class).activate(event);
        }
    }
}
