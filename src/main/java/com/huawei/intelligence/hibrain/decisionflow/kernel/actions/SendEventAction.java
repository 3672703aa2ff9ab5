/*
 * Builds a DecisionflowEvent from values looked up in the Context and hands it to the
 * DecisionflowActivator component. The *Key fields hold Context keys, not values, and each one is
 * resolved when the action executes. When isAsyn is set, doExecute returns right after activation.
 * Otherwise it blocks until every dispatch result future completes or timeoutInMillis elapses. The
 * two boolean options are set from strings, and only an exact "true" turns them on.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowActivator;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;

public class SendEventAction extends AbstractAsynAction {

    private static final long serialVersionUID = 1L;

    private static final String CLASS_NAME = "SendEventAction";

    private static final String TRUE_VALUE2 = "true";

    private String businessIdKey = "";

    private String templateIdKey = "";

    private String instanceIdKey = "";

    private String abTestGroupNameKey = "";

    private String eventNameKey = "";

    private String queueNameKey = "";

    private boolean isActivatingInstanceWithSpecifiedId;

    /**
     * Defaults to true, but calling the setter with any value other than "true" turns it off.
     */
    private boolean shouldBeDispatchedToActiveInstances = true;

    /**
     * Waits in two stages. First it waits with no time limit on the outer future to get the
     * per-dispatch futures, then it gives all of those together timeoutInMillis. A null or empty
     * list means there is nothing to wait for, so it returns at once. Interruption, a failed
     * dispatch and the timeout all become a DecisionflowException.
     */
    private void awaitDispatchResults(CompletableFuture<List<CompletableFuture<DecisionflowResult>>> futures) {
        try {
            List<CompletableFuture<DecisionflowResult>> list = futures.get();
            if (list == null || list.isEmpty()) {
                return;
            }

            CompletableFuture.allOf(list.toArray(new CompletableFuture[0])).get(timeoutInMillis,
                    TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            throw new DecisionflowException(e);
        }
    }

    @Override
    public void checkSanity() {
        // Only the event name key is required; checkSanity leaves the other keys unchecked.
        expectNonEmptyOf("eventNameKey", eventNameKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // Each field is read with getString and an empty-string fallback, so the builder is given
        // "" rather than null.
        DecisionflowEvent event = DecisionflowEvent.builder().businessId(context.getString(businessIdKey, ""))
                .templateId(context.getString(templateIdKey, "")).instanceId(context.getString(instanceIdKey, ""))
                .abTestGroupName(context.getString(abTestGroupNameKey, "")).name(context.getString(eventNameKey, ""))
                .queueName(context.getString(queueNameKey, ""))
                .activatingInstanceWithSpecifiedId(isActivatingInstanceWithSpecifiedId)
                .shouldBeDispatchedToActiveInstances(shouldBeDispatchedToActiveInstances).build();
        getDecisionflowActivator().activate(event);

        if (isAsyn) {
            return;
        }

        // The wait runs only after activate, on the result future of the event that was just
        // dispatched.
        awaitDispatchResults(event.getResultFuture());
    }

    public String getAbTestGroupNameKey() {
        return abTestGroupNameKey;
    }

    public String getBusinessIdKey() {
        return businessIdKey;
    }

    /**
     * Looked up from the Container singleton on each call rather than kept in a field; it is
     * package-private, so code in the same package can override it.
     */
    DecisionflowActivator getDecisionflowActivator() {
        return Container.getInstance().getComponentByClass(DecisionflowActivator.class);
    }

    public String getEventNameKey() {
        return eventNameKey;
    }

    public String getInstanceIdKey() {
        return instanceIdKey;
    }

    public String getQueueNameKey() {
        return queueNameKey;
    }

    public String getTemplateIdKey() {
        return templateIdKey;
    }

    public boolean isActivatingInstanceWithSpecifiedId() {
        return isActivatingInstanceWithSpecifiedId;
    }

    public boolean isShouldBeDispatchedToActiveInstances() {
        return shouldBeDispatchedToActiveInstances;
    }

    public void setAbTestGroupNameKey(final String abTestGroupNameKey) {
        this.abTestGroupNameKey = abTestGroupNameKey;
    }

    public void setBusinessIdKey(final String businessIdKey) {
        this.businessIdKey = businessIdKey;
    }

    public void setEventNameKey(final String eventNameKey) {
        this.eventNameKey = eventNameKey;
    }

    public void setInstanceIdKey(final String instanceIdKey) {
        this.instanceIdKey = instanceIdKey;
    }

    /**
     * Example: "true" sets the flag, while "TRUE", "yes" or null leave it false.
     */
    public void setIsActivatingInstanceWithSpecifiedId(String isActivatingInstanceWithSpecifiedId) {
        this.isActivatingInstanceWithSpecifiedId = TRUE_VALUE2.equals(isActivatingInstanceWithSpecifiedId);
    }

    public void setQueueNameKey(final String queueNameKey) {
        this.queueNameKey = queueNameKey;
    }

    public void setShouldBeDispatchedToActiveInstances(String shouldBeDispatchedToActiveInstances) {
        this.shouldBeDispatchedToActiveInstances = TRUE_VALUE2.equals(shouldBeDispatchedToActiveInstances);
    }

    public void setTemplateIdKey(final String templateIdKey) {
        this.templateIdKey = templateIdKey;
    }
}
