/*
 * Sends a named event to a decision-flow template chosen at run time and turns the result of the
 * one activated instance into a context value. checkSanity requires templateIdKey and eventName to
 * be set. doExecute reads the template id and an optional instance id from the context, collects
 * the listed inputs into the event, and hands it to the activator from the component container. It
 * then accepts exactly one result future and waits on it, either here with the inherited timeout
 * or inside a supplier given to the context when isAsyn is set, and stores the result under a
 * non-empty outputKey.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowActivator;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowResult;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Activate decision-flow.
 *
 */
public class ActivateDecisionflowAction extends AbstractAsynAction {
    private static final String CLASS_NAME = "ActivateDecisionflowAction";
    private static final String INPUT_KEY_SEPARATOR = ";";
    private static final long serialVersionUID = 1L;
    /**
     * decision-flow event name
     */
    private String eventName;

    /**
     * separated inputKeys, use ';' as separator.
     */
    @Getter
    private String inputKeys;

    /**
     * decision-flow queue name.
     */
    private String queueName;

    /**
     * specified instance Id key in context.
     */
    @Getter
    private String specifiedInstanceIdKey;

    /**
     * templateIdKey in context.
     */
    @Getter
    private String templateIdKey;

    /**
     * Result future waiting for result.
     *
     * @param decisionflowResultFuture decisionflow future
     * @return results
     */
    private Object awaitResult(final CompletableFuture<DecisionflowResult> decisionflowResultFuture) {
        // Waits on the single instance future with the inherited timeoutInMillis. A value of 0
        // makes isTimeoutable false, so the wait has no bound. Interruption, exceptional
        // completion and timeout each surface as DecisionflowException, and a null result fails
        // the assertion.
        try {
            final DecisionflowResult result;
            if (isTimeoutable()) {
                result = decisionflowResultFuture.get(timeoutInMillis, TimeUnit.MILLISECONDS);
            } else {
                result = decisionflowResultFuture.get();
            }
            Assert.assertNotNull(result, "DecisionflowResult should not be null");
            return result.getResult();
        } catch (InterruptedException | ExecutionException ex) {
            throw new DecisionflowException(ex);
        } catch (TimeoutException ex) {
            throw new DecisionflowException("Timeout in activate %s", templateIdKey);
        }
    }

    /**
     * Used by the asynchronous path, where the lambda captures the list. It takes the raw List and
     * casts its first element back to a result future; doExecute has already asserted that the
     * list holds exactly one element.
     */
    private Object awaitFirstResult(final List decisionflowFutures) {
        return awaitResult((CompletableFuture<DecisionflowResult>) decisionflowFutures.get(0));
    }

    /**
     * Collect input key/value pairs.
     *
     * @param context action context
     * @return keys and object
     */
    private Map<String, Object> collectInputs(final Context context) {
        // An empty inputKeys gives an empty map, so the event carries no data. Otherwise every key
        // must be present in the context. For inputKeys "a;b" with only a defined, a is copied and
        // then the call throws "data key is not defined: b". String.split drops trailing empty
        // pieces, so "a;b;" behaves like "a;b".
        final Map<String, Object> inputs = new HashMap<>();
        if (TextUtils.isEmpty(inputKeys)) {
            return inputs;
        }
        // separate keys by ';'
        final String[] inputKeyList = inputKeys.split(INPUT_KEY_SEPARATOR);
        for (final String key : inputKeyList) {
            if (context.containsKey(key)) {
                inputs.put(key, context.get(key));
            } else {
                throw new DecisionflowException("data key is not defined: %s", key);
            }
        }
        return inputs;
    }

    /**
     * Get DecisionflowActivator.
     *
     * @return DecisionflowActivator
     */
    private DecisionflowActivator getDecisionflowActivator() {
        // The activator is looked up from the shared component container on each execution rather
        // than kept in a field.
        return Container.getInstance().getComponentByClass(DecisionflowActivator.class);
    }

    /**
     * Only the context key names are checked here; the template id itself is read and checked at
     * execution time.
     */
    @Override
    public void checkSanity() {
        super.checkSanity();
        expectNonEmptyOf("templateIdKey", templateIdKey);
        expectNonEmptyOf("eventName", eventName);
    }

    @Override
    protected void doExecute(@NonNull final Context context) {
        // A missing template id defaults to the empty string, so the non-empty check below reports
        // it by name.
        final String templateId = context.getString(templateIdKey, "");
        expectNonEmptyOf("templateId", templateId);

        // The instance id is optional. When it is non-empty, both dispatch flags on the event are
        // set; otherwise both are false.
        final String specificInstanceId = context.getString(specifiedInstanceIdKey, "");
        final DecisionflowEvent event = DecisionflowEvent.builder()
            .templateId(templateId)
            .instanceId(specificInstanceId)
            .name(eventName)
            .queueName(queueName)
            .shouldBeDispatchedToActiveInstances(!TextUtils.isEmpty(specificInstanceId))
            .data(collectInputs(context))
            .activatingInstanceWithSpecifiedId(!TextUtils.isEmpty(specificInstanceId))
            .build();

        // Activation must come before reading the event's result future. That get() blocks,
        // without the action's timeout, until the future yields the list of per-instance futures.
        getDecisionflowActivator().activate(event);
        final List<CompletableFuture<DecisionflowResult>> decisionflowFutures;
        try {
            decisionflowFutures = event.getResultFuture().get();
            Assert.assertNotNull(decisionflowFutures, "Event Result future should not be null.");
        } catch (InterruptedException | ExecutionException e) {
            throw new DecisionflowException(e);
        }
        // Zero or several activated instances are rejected, because only one result can be written
        // to outputKey.
        Assert.assertTrueFormatted(decisionflowFutures.size() == 1,
            "Should only activate 1 instance from %s but %d instances activated", templateId,
            decisionflowFutures.size());

        // With isAsyn, the wait runs inside the supplier given to context.asFutureValueOf, and
        // whatever that call returns is what gets stored. Otherwise this thread blocks here
        // through awaitResult.
        Object results = isAsyn ?
                context.asFutureValueOf(() -> awaitFirstResult(decisionflowFutures)) :
                awaitResult(decisionflowFutures.get(0));
        // With no outputKey the result is not stored. In synchronous mode it has still been
        // awaited, so timeouts and failures still throw.
        if (!TextUtils.isEmpty(outputKey)) {
            context.put(outputKey, results);
        }
    }

    /**
     * Set eventName properties.
     *
     * @param eventName eventName
     */
    public void setEventName(final String eventName) {
        this.eventName = eventName;
    }

    /**
     * Set inputKeys properties.
     *
     * @param inputKeys inputKeys
     */
    public void setInputKeys(final String inputKeys) {
        this.inputKeys = inputKeys;
    }

    /**
     * Set queueName properties.
     *
     * @param queueName queueName
     */
    public void setQueueName(final String queueName) {
        this.queueName = queueName;
    }

    /**
     * Set specifiedInstanceIdKey properties.
     *
     * @param specifiedInstanceIdKey specifiedInstanceIdKey
     */
    public void setSpecifiedInstanceIdKey(final String specifiedInstanceIdKey) {
        this.specifiedInstanceIdKey = specifiedInstanceIdKey;
    }

    /**
     * Set templateIdKey properties.
     *
     * @param templateIdKey templateIdKey
     */
    public void setTemplateIdKey(final String templateIdKey) {
        this.templateIdKey = templateIdKey;
    }
}
