/*
 * Leaf of the fence tree that registers, with the AwarenessHub component, one awareness fence per
 * distinct evaluated identifier. fire evaluates the definition's identifier and args in the owning
 * acf's context, registers the fence and hands the register future to the acf. destroy unregisters
 * every recorded key and hands those futures over too. The registeredFenceIds set is shared across
 * fire, destroy, re-registration and the rebind-failure check, and it holds keys, not full fence
 * ids.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.awareness.AwarenessHub;
import com.huawei.intelligence.hibrain.decisionflow.awareness.Fence;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.ValidationUtil;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import lombok.NonNull;

public class AtomicFenceNode extends AcfNode {
    private static final String TAG = "AtomicFenceNode";
    private static final String ACF_PREFIX = "acf";
    private static final String INTERNAL_EVENT_NAME = "acfInternalEvent";
    private static final String SEPARATOR = "_";
    private static final long serialVersionUID = 1L;
    private AcfDefinition.AtomicFenceDefinition definition;
    private String nodeId;
    /**
     * Keys of the form "acf" plus the evaluated identifier; they block a second registration of
     * the same key and tell destroy what to unregister.
     */
    private Set<String> registeredFenceIds;

    public AtomicFenceNode(@NonNull ArbitraryComposedFence acf, @NonNull AcfDefinition.AtomicFenceDefinition definition, @NonNull String nodeId) {
        super(acf);
        this.nodeId = nodeId;
        this.definition = definition;
        registeredFenceIds = new HashSet<>();
    }

    @Override
    public void accept(@NonNull Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void checkSanity() {
        ValidationUtil.checkNotNull("acf", acf);
        ValidationUtil.checkNotNull("definition", definition);
        ValidationUtil.checkNotNull("registeredFenceIds", registeredFenceIds);
        ValidationUtil.checkNotEmpty("nodeId", nodeId);
    }

    /**
     * Unregisters each key with its full fence id and the key as task id; a null future is not
     * passed on. Clearing the set lets a later fire register again.
     */
    @Override
    public void destroy() {
        Logger.trace(TAG, "Atomic fence node %s of acf %s destroyed.", nodeId, acf.getIdentifier());

        for (String key : registeredFenceIds) {
            CompletableFuture<Boolean> unregisterFuture = getAwarenessHub().unregisterFence(buildFenceId(key), definition.getFenceType(), key);

            if (unregisterFuture != null) {
                acf.onAtomicFenceUnregistered(unregisterFuture);
            }
        }
        registeredFenceIds.clear();
    }

    /**
     * Example: an identifier evaluating to "home", in acf "a1", on node "n2" gives the key
     * "acfhome" and the fence id "acfhome_a1_n2". A key already in the set returns early without a
     * new future.
     */
    @Override
    public void fire() {
        checkSanity();
        Logger.trace(TAG, "Atomic fence node %s of acf %s fired.", nodeId, acf.getIdentifier());

        String idCtrlKey = ACF_PREFIX + acf.evalAsString(definition.getIdentifier());

        if (registeredFenceIds.contains(idCtrlKey)) {
            return;
        }

        // Every atomic fence reports through the same internal event name; the fence id is what
        // tells them apart.
        Fence fence = Fence.builder().fenceType(definition.getFenceType())
                              .taskId(idCtrlKey)
                              .triggeringEvent(INTERNAL_EVENT_NAME)
                              .id(buildFenceId(idCtrlKey))
                              .args(evalArgs())
                              .build();

        CompletableFuture<Boolean> registerFuture = getAwarenessHub().registerFence(fence);
        acf.onAtomicFenceRegistered(registerFuture);

        // Recorded right after the request and before its future completes, so a repeated fire
        // does not register twice even if this registration later fails.
        registeredFenceIds.add(idCtrlKey);
    }

    public AcfDefinition.AtomicFenceDefinition getDefinition() {
        return definition;
    }

    public String getNodeId() {
        return nodeId;
    }

    public Set<String> getRegisteredFenceIds() {
        return registeredFenceIds;
    }

    /**
     * Matches keys such as "acfhome", not full fence ids; null or empty input gives false.
     */
    public boolean isInChargeOf(String fenceId) {
        return !TextUtils.isEmpty(fenceId)
                       && registeredFenceIds.contains(fenceId);
    }

    /**
     * A leaf has no children to combine, so any trigger report is passed upward at once.
     */
    @Override
    public void onChildTriggered(AcfNode fromChild) {
        Logger.trace(TAG, "Atomic fence node %s of acf %s triggered.", nodeId, acf.getIdentifier());
        onTriggered();
    }

    /**
     * No trigger state is kept here, so reset leaves registered fences in place.
     */
    @Override
    public void reset() {
    }

    /**
     * Only volatile nodes that currently hold a fence are redone; destroy then fire re-evaluates
     * the identifier, which may now yield a different key.
     */
    public void reRegisterVolatileFence() {
        if (definition.isVolatile() && !registeredFenceIds.isEmpty()) {
            Logger.trace(TAG, "Atomic fence node %s of acf %s re register volatile fence.", nodeId, acf.getIdentifier());
            destroy();
            fire();
        }
    }

    public void setDefinition(final AcfDefinition.AtomicFenceDefinition definition) {
        this.definition = definition;
    }

    public void setNodeId(final String nodeId) {
        this.nodeId = nodeId;
    }

    public void setRegisteredFenceIds(final Set<String> registeredFenceIds) {
        this.registeredFenceIds = registeredFenceIds;
    }

    /**
     * Each arg value is an expression evaluated in the acf context, and the keys are kept as
     * given.
     */
    private Map<String, Object> evalArgs() {
        Map<String, Object> evalMap = new HashMap<>(definition.getArgs().size());
        for (Map.Entry<String, String> entry : definition.getArgs().entrySet()) {
            Object valObj = acf.evalAsObject(entry.getValue());
            evalMap.put(entry.getKey(), valObj);
        }

        return evalMap;
    }

    private AwarenessHub getAwarenessHub() {
        return Container.getInstance().getComponentByClass(AwarenessHub.class);
    }

    /**
     * Joins the key, the acf identifier and the node id with underscores, so the same key gives
     * distinct ids across acfs and nodes.
     */
    private String buildFenceId(String idCtrlKey) {
        return idCtrlKey + SEPARATOR + acf.getIdentifier() + SEPARATOR + nodeId;
    }
}
