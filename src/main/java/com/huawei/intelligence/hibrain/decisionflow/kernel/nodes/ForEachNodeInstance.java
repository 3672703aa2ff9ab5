/*
 * Walks a list of input elements across repeated transfer calls. It binds one element at a time
 * into the Context under inputKeyVariable and moves to the target of a satisfied
 * ForEachTransition. Input comes either from an MVEL expression that yields a List or from a fixed
 * list of Context keys. Output goes either to one list key that is appended to, or to a separate
 * output key for each element. The index, the element count and the first input size seen persist
 * between calls, so one instance serves one pass over the list.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.List;
import java.util.Optional;

import org.mvel2.MVEL;

public class ForEachNodeInstance extends NodeInstance {

    private static final long serialVersionUID = 1L;

    private static final int UNSET_SIZE = -1;

    private int currentElementIndex = 0;
    private int elementListSize = 0;
    /**
     * Recorded on the first count and compared on every later one, so an input list that changes
     * size during the iteration raises an exception.
     */
    private int initialInputListSize = UNSET_SIZE;

    public ForEachNodeInstance(ForEachNodeTemplate template) {
        super(template);
    }

    private int countInputElements(Context context) {
        return getTemplate().isInputListFromKey() ? Optional
                .ofNullable(MVEL.eval(getTemplate().getInputListFromKey(), context)).filter(obj -> obj instanceof List)
                .map(obj -> ((List<?>) obj).size())
                .orElseThrow(() -> new DecisionflowException("input list from key is not List"))
                : getTemplate().getInputKeyList().size();
    }

    /**
     * An output list key allows any number of elements; otherwise there is one element per output
     * key.
     */
    private int getOutputElementLimit() {
        return getTemplate().isOutputListToKey() ? Integer.MAX_VALUE : getTemplate().getOutputKeyList().size();
    }

    private void verifyInputListSize(int currentInputListSize) {
        if (initialInputListSize == UNSET_SIZE) {
            initialInputListSize = currentInputListSize;
        } else if (currentInputListSize != initialInputListSize) {
            throw new DecisionflowException("Input list change inside foreach node");
        }
    }

    private boolean isFinished() {
        return currentElementIndex == elementListSize;
    }

    /**
     * Copies the element from inputKeyVariable into the input key named by the chosen transition.
     */
    private void bindElementToInput(ForEachTransition trans, Context context) {
        String inputKeyVariable = getTemplate().getInputKeyVariable();
        context.put(trans.getInputKey(), context.get(inputKeyVariable));
    }

    private void bindCurrentElement(Context context) {
        verifyInputListSize(countInputElements(context));

        if (getTemplate().isInputListFromKey()) {
            Optional.ofNullable(MVEL.eval(getTemplate().getInputListFromKey(), context))
            .filter(obj -> obj instanceof List)
            .ifPresentOrElse(
                    inputList -> context.put(getTemplate().getInputKeyVariable(), ((List<?>) inputList).get(currentElementIndex)),
                    () -> { throw new DecisionflowException("input list from key is not List"); }
            );
        } else {
            String inputKey = getTemplate().getInputKeyList().get(currentElementIndex);
            context.put(getTemplate().getInputKeyVariable(), context.get(inputKey));
        }
    }

    private void bindOutput(ForEachTransition trans, Context context) {
        if (trans.getOutputKey() == null) {
            return;
        }

        // With no per-element output keys, the output is scheduled for appending to the list named
        // by outputListToKey when that is set. Otherwise it is scheduled for the output key that
        // matches this element.
        if (getTemplate().getOutputKeyList().isEmpty()) {
            if (getTemplate().getOutputListToKey() != null) {
                final String outputList = getTemplate().getOutputListToKey();
                context.setPendingOneOffAppending(trans.getOutputKey(), outputList);
            }

            return;
        }

        // This runs before currentElementIndex is incremented, so the index still selects the
        // current element's output key.
        final String output = getTemplate().getOutputKeyList().get(currentElementIndex);
        context.setPendingOneOffDuplicate(trans.getOutputKey(), output);
    }

    private void prepareElementList(Context context) {
        int inputSize = countInputElements(context);
        verifyInputListSize(inputSize);

        int outputLimit = getOutputElementLimit();
        // Example: 5 inputs and 3 output keys give 3 elements. With 5 inputs and no output keys
        // the limit is 0, which this check treats as no limit, so all 5 are used.
        elementListSize = outputLimit > 0 ? Math.min(inputSize, outputLimit) : inputSize;
    }

    @Override
    public TransferResult transfer(Context context, Optional<DecisionflowEvent> drivingEvent) {
        prepareElementList(context);

        // A finished node cannot be transferred again, except when the list is empty: then index 0
        // equals size 0 and the result is final at once, with no target.
        Assert.assertTrueFormatted(!isFinished() || currentElementIndex == 0,
                "Should not call a finished for each node %s again", this);

        Optional<String> target = Optional.empty();
        // Iterate over the list to set current element and find the next target
        while (currentElementIndex < elementListSize) {
            bindCurrentElement(context);
            Optional<Transition> trans = template.findSatisfiedTransition(context, drivingEvent);
            // A call that finds a transition consumes one element: the index moves past it and the
            // loop stops.
            if (trans.isPresent()) {
                Assert.assertTrueFormatted(trans.get() instanceof ForEachTransition,
                        "The transition must be for each transition in for each node %s", this);

                bindElementToInput((ForEachTransition) trans.get(), context);
                bindOutput((ForEachTransition) trans.get(), context);
                target = trans.map(Transition::getTarget);
                currentElementIndex++;
                break;
            } else {
                // An event driven node stays on the current element until a further event arrives;
                // otherwise move on to the next element
                if (getTemplate().isEventDriven()) {
                    // The index is left unchanged, so the next transfer retries the same element.
                    break;
                }

                // Elements with no satisfied transition are skipped, so a node that is not event
                // driven can reach the end and return finished with no target.
                currentElementIndex++;
            }
        }

        Assert.assertTrueFormatted(currentElementIndex <= elementListSize,
                "Current element index %d in for each node %s is out of bound (<%d)", currentElementIndex, this,
                elementListSize);
        return new TransferResult(target, isFinished());
    }

    @Override
    public ForEachNodeTemplate getTemplate() {
        return Optional.ofNullable(super.getTemplate()).filter(node -> node instanceof ForEachNodeTemplate)
        .map(node -> (ForEachNodeTemplate) node)
        .orElseThrow(() -> new DecisionflowException("Failed to cast node to foreach node."));
    }
}
