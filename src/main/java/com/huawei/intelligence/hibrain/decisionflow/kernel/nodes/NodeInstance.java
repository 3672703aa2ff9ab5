/*
 * Holds the runtime side of a node. Its only state is a transient link to its template.
 * Serialization writes the template's nodeId after the default fields, and deserialization
 * resolves that id back to a template through a resolver kept in a thread-local. The caller must
 * therefore call setCurrentNodeTemplateResolver on the same thread before reading instances, and
 * removeCurrentNodeTemplateResolver afterwards. executeEntry and executeExit notify the execution
 * listener from the component container and then run the template's optional actions. transfer
 * asks the template for the first satisfied transition and decides whether the node is finished.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceExecutionListener;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Executable;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.exception.Assert;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Optional;

/**
 * Instance of a decision tree node, whose state is serializable.
 */
public class NodeInstance implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The holder is per thread, so concurrent deserializations on different threads can use
     * different resolvers.
     */
    private static final ThreadLocal<NodeTemplateResolver> resolverHolder = new ThreadLocal<>();

    /**
     * The template is transient because only its nodeId travels through serialization, and
     * readObject restores the object.
     */
    protected transient NodeTemplate template;

    public NodeInstance(final NodeTemplate template) {
        this.template = template;
    }

    private <T extends Executable> void executeOptional(final Context context, final Optional<T> executable) {
        executable.ifPresent(exec -> executeExecutable(context, exec));
    }

    /**
     * Looks up the listener from the container singleton on every call, not once per instance.
     */
    private DecisionflowInstanceExecutionListener getExecutionListener() {
        Container container = Container.getInstance();
        return container.getComponentByClass(DecisionflowInstanceExecutionListener.class);
    }

    private void executeExecutable(final Context context, Executable exec) {
        exec.executeActions(template.getNodeId(), context);
    }

    private void readObject(ObjectInputStream objIn) throws IOException, ClassNotFoundException {
        objIn.defaultReadObject();

        // The nodeId must be read after defaultReadObject, in the same order writeObject wrote it.
        // A null nodeId fails this instanceof assertion.
        Object nodeId = objIn.readObject();
        Assert.assertTrue(nodeId instanceof String, "readObject must be String");
        String nodeIdStr = (String) nodeId;
        // An empty id skips resolution and leaves the template null.
        if (TextUtils.isEmpty(nodeIdStr)) {
            return;
        }
        // Fails with an assertion naming the nodeId when no resolver is set on this thread.
        Assert.assertNotNullFormatted(resolverHolder.get(), "There should be node template resolver for %s, call setCurrentTemplateResolver firstly before deserialize node instance", nodeIdStr);
        this.template = resolverHolder.get().resolve(nodeIdStr, NodeTemplateResolver.Purpose.FOR_REINCARNATION);
    }

    public static void removeCurrentNodeTemplateResolver() {
        resolverHolder.remove();
    }

    public static void setCurrentNodeTemplateResolver(NodeTemplateResolver value) {
        resolverHolder.set(value);
    }

    private void writeObject(java.io.ObjectOutputStream objOut) throws IOException {
        objOut.defaultWriteObject();
        // Writes only the id, not the template. This needs a non-null template at serialization
        // time.
        objOut.writeObject(template.getNodeId());
    }

    /**
     * The listener is notified before the onEntry actions run; exit follows the same order.
     */
    public void executeEntry(final Context context) {
        getExecutionListener().onNodeEntered(template.getNodeId());
        executeOptional(context, template.getOnEntry());
    }

    public void executeExit(final Context context) {
        getExecutionListener().onNodeExited(template.getNodeId());
        executeOptional(context, template.getOnExit());
    }

    public NodeTemplate getTemplate() {
        return template;
    }

    @Override
    public String toString() {
        return template.toString();
    }

    /**
     * Finds the first satisfied transition and reports its target and whether this node is finished.
     */
    public TransferResult transfer(final Context context, final Optional<DecisionflowEvent> drivingEvent) {
        Optional<String> targetNodeId = template.findSatisfiedTransition(context, drivingEvent)
                .map(Transition::getTarget);
        // Only an event-driven node can stay unfinished. For example, a node with an event
        // transition and no match returns an empty target and false, so it keeps waiting, while a
        // node without event transitions and no match returns an empty target and true.
        boolean currentNodeFinished = !template.isEventDriven() || targetNodeId.isPresent();
        return new TransferResult(targetNodeId, currentNodeFinished);
    }

    public static class TransferResult {
        private Optional<String> targetNodeId;
        private boolean currentNodeFinished;

        public TransferResult(final Optional<String> targetNodeId, final boolean currentNodeFinished) {
            this.targetNodeId = targetNodeId;
            this.currentNodeFinished = currentNodeFinished;
        }

        public Optional<String> getTargetNodeId() {
            return targetNodeId;
        }

        public boolean isCurrentNodeFinished() {
            return currentNodeFinished;
        }

    }

}
