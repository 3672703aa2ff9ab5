/*
 * Runs one decision-flow instance against its template by keeping a stack of pending node
 * instances, where the first element is the node that receives the next event. Events queued by
 * enqueueEvent are drained by dispatch. Each is processed at once, or, when the template names a
 * serial queue, parked in a static queue shared by every instance using that name. Processing goes
 * from processEvent to handleEvent and then runEvent, which transfers nodes, runs their entry and
 * exit actions and pushes or pops the stack. The state listener is then told to store the instance
 * (given writeSnapshot), remove it or offload it, and readInstance rebuilds an instance from that
 * same snapshot layout.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeInstance;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplateResolver;
import com.huawei.intelligence.hibrain.decisionflow.util.IoUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.NamedSequentialQueues;
import com.huawei.intelligence.hibrain.decisionflow.util.ReclaimableNamedSequentialQueues;
import com.huawei.intelligence.hibrain.decisionflow.util.SequentialQueue;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStream;
import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStreamFactory;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.intelligence.utils.security.SensitiveExceptionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * An instance built with the public constructor starts with an empty stack and enters the root
 * node on its first event; one rebuilt by readInstance resumes from its saved stack and is marked
 * as not newly activated.
 */
public class DecisionflowInstance extends ComponentAware implements InstanceDrivingIndicator {
    public static final String RESULT_FUTURE_KEY = "resultFuture";
    public static final String EVENT_DATA_KEY = "eventData";
    public static final String EVENT_NAME_KEY = "eventName";
    public static final String INSTANCE_ID_KEY = "instanceId";
    /**
     * 60 × 60 × 1000 = 3,600,000 ms; it is a long, so multiplying an int hour count by it is done
     * in long arithmetic.
     */
    public static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;
    /**
     * A creation time of 0 makes isExpired report false whatever the template's time to live.
     */
    private static final long NO_CREATION_TIME = 0L;
    /**
     * Written first by writeSnapshot and compared by checkSnapshotVersion before anything else in
     * a snapshot is read.
     */
    private static final long SNAPSHOT_VERSION = 1L;
    private static final String LOG_TAG = "DecisionflowInstance";
    /**
     * Holds this instance only while handleEvent runs, so code called from the nodes on the same
     * thread can reach it through getCurrent.
     */
    private static final ThreadLocal<DecisionflowInstance> CURRENT_INSTANCE = new ThreadLocal<>();
    /**
     * Static, so instances of different templates that share a serial queue name feed one queue
     * keyed by that name.
     */
    private static final NamedSequentialQueues<PendingInstanceEvent> PENDING_EVENT_QUEUES =
            new ReclaimableNamedSequentialQueues<>();
    private String instanceId;
    /**
     * The instance creation time in epoch milliseconds, 0 when unknown.
     */
    private long creationTime;
    /**
     * True only between the start and the finally block of handleEvent.
     */
    private volatile boolean executing;
    /**
     * Set once the node stack is empty after an event, or when processing throws; processEvent
     * then ignores further events.
     */
    private volatile boolean finished;
    protected Context context = new Context();
    private DecisionflowTemplate template;
    /**
     * Stays true for instances made by the public constructor; readInstance clears it.
     */
    private volatile boolean newActivated = true;
    private SequentialQueue<DecisionflowInstanceEvent> eventQueue = new SequentialQueue<>();
    /**
     * Pending node instances; the first element is the current node.
     */
    private Deque<NodeInstance> nodeStack = new LinkedList<>();

    /**
     * Only the template and its global data are set here; the instance id and creation time come
     * later through their setters.
     */
    public DecisionflowInstance(DecisionflowTemplate template) {
        this();
        this.template = template;
        this.context.setGlobalData(template.getData());
    }

    /**
     * Before the first event (stack empty, not finished) this reports the root template, the node
     * runEvent will start from; for a finished instance with an empty stack the peek yields null,
     * so the result is empty.
     */
    private Optional<NodeTemplate> peekTemplate(Supplier<NodeInstance> peekMethod) {
        synchronized (nodeStack) {
            return hasPendingNodes()
                    ? Optional.ofNullable(peekMethod.get()).map(NodeInstance::getTemplate)
                    : Optional.of(template.getRootNode());
        }
    }

    private NodeInstance pollFirstNode() {
        synchronized (nodeStack) {
            return nodeStack.pollFirst();
        }
    }

    private void pushFirstNode(NodeInstance currentNode) {
        synchronized (nodeStack) {
            nodeStack.offerFirst(currentNode);
        }
    }

    /**
     * The template is installed as a thread-local resolver while the stack is deserialized so node
     * instances can look up their templates, and it is removed in finally even when reading fails.
     */
    private static Deque<NodeInstance> readNodeStack(SecureObjInStream objIn, DecisionflowTemplate template)
            throws IOException, ClassNotFoundException {
        NodeInstance.setCurrentNodeTemplateResolver(template);

        try {
            return IoUtil.readExpectedObject(objIn, LinkedList.class);
        } finally {
            NodeInstance.removeCurrentNodeTemplateResolver();
        }
    }

    /**
     * The assert rejects a second finish; the instance counts as finished exactly when runEvent
     * left no pending node on the stack.
     */
    private void updateFinishState() {
        Assert.assertTrueFormatted(!finished, "How could decisionflow instance %s finish two more times?", this);
        finished = peekFirstNode() == null;

        if (finished) {
            getExecutionListener().onInstanceFinished(this);
            Logger.info(LOG_TAG, "Decisionflow instance %s finishes.", this);
        } else {
            Logger.info(LOG_TAG, "Decisionflow instance %s is waiting for next event.", this);
        }
    }

    /*
     * Snapshot layout:
     * snapshotVersion          long
     * instanceId               String
     * decisionflowTemplateId   DecisionflowTemplateId
     * context                  Context
     * stack                    Deque<NodeInstance>
     * */
    public static DecisionflowInstance readInstance(InputStream in) throws IOException, ClassNotFoundException,
            DecisionflowException {
        // Fields are read in the order writeSnapshot writes them, and a version mismatch throws
        // InvalidClassException before anything else is read. The template is resolved before the
        // node stack because the stack's nodes are resolved against it; the global data is then
        // reattached from the template, as the constructor does.
        try (SecureObjInStream objIn = getComponent(SecureObjInStreamFactory.class).create(in)) {
            DecisionflowInstance instance = new DecisionflowInstance();
            checkSnapshotVersion(objIn.readLong());
            instance.setInstanceId(IoUtil.readExpectedObject(objIn, String.class));
            instance.setNewActivated(false);

            DecisionflowTemplateId templateId = IoUtil.readExpectedObject(objIn, DecisionflowTemplateId.class);
            instance.template = getTemplateResolver().resolve(templateId);
            instance.context = IoUtil.readExpectedObject(objIn, Context.class);
            instance.context.setGlobalData(instance.template.getData());
            instance.nodeStack = readNodeStack(objIn, instance.template);

            return instance;
        }
    }

    /**
     * Called only when runEvent starts an instance from an empty stack, so these values are set
     * once, before the root node's entry actions run.
     */
    private void putInternalVariables() {
        context.putInternalVariable("templateId", template.getTemplateId());
        context.putInternalVariable("businessId", template.getBusinessId());
        context.putInternalVariable("version", template.getVersion());
        context.putInternalVariable("instanceId", instanceId);
    }

    /**
     * Passed to the state listener as the snapshot writer; closing the ObjectOutputStream also
     * closes the given stream.
     */
    private void writeSnapshot(OutputStream out) throws IOException {
        try (ObjectOutputStream objOut = new ObjectOutputStream(out)) {
            objOut.writeLong(SNAPSHOT_VERSION);
            objOut.writeObject(instanceId);
            objOut.writeObject(template.getTemplateKey());
            objOut.writeObject(context);
            objOut.writeObject(nodeStack);
        }
    }

    /**
     * Entry actions run as soon as the node is created, before it sees any event.
     */
    private NodeInstance createNode(String nodeId) {
        NodeInstance nodeInstance =
                template.resolve(nodeId, NodeTemplateResolver.Purpose.FOR_RUN).createInstance();
        nodeInstance.executeEntry(context);

        return nodeInstance;
    }

    /**
     * When the result names a target, the target node is created here, so its entry actions have
     * already run by the time it becomes current.
     */
    private Optional<NodeInstance> transferToNextNode(NodeInstance.TransferResult transResult) {
        return transResult.getTargetNodeId().map(s -> createNodeById(s));
    }

    /**
     * Example with stack [B] and event e: if B transfers to C and finishes, B exits and C is
     * entered and transferred with no event. If C neither finishes nor transfers, C is pushed and
     * the loop stops with stack [C]. If B instead transfers to D without finishing, B is pushed
     * back beneath D, and when D later finishes with no target, B is popped and runs again.
     */
    private boolean runEvent(DecisionflowEvent event) {
        // An empty stack means no event has run yet, so the instance starts at the root node.
        NodeInstance currentNode = pollFirstNode();
        if (currentNode == null) {
            putInternalVariables();
            getExecutionListener().onInstanceStarted(this);
            currentNode = createNode(template.getRootNodeId());

            Logger.trace(LOG_TAG, "decisionflow instance %s start", this);
        } else {
            Logger.trace(LOG_TAG, "decisionflow instance %s execute", this);
        }

        getExecutionListener().onEventReceived(this, event);

        boolean isEventConsumed = false;
        while (currentNode != null) {
            // NOTE: in a continuous-transferring loop the event is handed to the nodes only until one
            //       of them transfers on it; the nodes transferring after that get Optional#empty()
            //       as they can be driven by this event only once.
            //
            NodeInstance.TransferResult transResult = transferNode(currentNode,
                isEventConsumed ? Optional.empty() : Optional.of(event));
            // The event counts as consumed as soon as any node in the loop names a target.
            isEventConsumed = isEventConsumed || transResult.getTargetNodeId().isPresent();
            notifyNextNode(currentNode, transResult);

            if (transResult.isCurrentNodeFinished()) {
                // A finished node is replaced by its target, or, if it has none, by the next
                // pending node, which resumes without the event.
                currentNode = transferToNextNode(transResult).orElseGet(() -> pollFirstNode());
            } else {
                // The unfinished node is pushed before its target runs, so the target ends up
                // above it if the target stays pending.
                pushFirstNode(currentNode);
                // With no target the loop ends and this node waits on the stack for the next
                // event.
                currentNode = transferToNextNode(transResult).orElse(null);
            }
        }

        getExecutionListener().onEventHandled(this, isEventConsumed);
        updateFinishState();

        return isEventConsumed;
    }

    /**
     * Without a serial queue name the event is processed on the caller's thread and the result is
     * empty; otherwise the pending event's future is returned.
     */
    private Optional<CompletionStage<?>> dispatchEvent(DecisionflowInstanceEvent event) {
        if (TextUtils.isEmpty(getTemplate().getSerialQueueName())) {
            return processEvent(event);
        } else {
            return enqueuePending(event);
        }
    }

    /**
     * Exit actions run only when the transfer finishes the node; a node that stays pending keeps
     * its state without exiting.
     */
    private NodeInstance.TransferResult transferNode(NodeInstance currentNode,
        Optional<DecisionflowEvent> drivingEvent) {
        NodeInstance.TransferResult transResult = currentNode.transfer(context, drivingEvent);
        if (transResult.isCurrentNodeFinished()) {
            currentNode.executeExit(context);
        }

        return transResult;
    }

    /**
     * The event is enqueued under the template's serial queue name and
     * PendingInstanceEvent::process is registered as that name's handler; the returned future
     * completes after processEvent returns.
     */
    private Optional<CompletionStage<?>> enqueuePending(DecisionflowInstanceEvent event) {
        PendingInstanceEvent pendingEvent = new PendingInstanceEvent(this, event);

        PENDING_EVENT_QUEUES.enqueue(getTemplate().getSerialQueueName(), pendingEvent);
        PENDING_EVENT_QUEUES.registerHandler(getTemplate().getSerialQueueName(), PendingInstanceEvent::process);
        return Optional.of(pendingEvent.getResultFuture());
    }

    /**
     * The result future, event name and event data are put into the context before runEvent so
     * nodes can read them. The result future and event data are removed, the previous current
     * instance restored and executing cleared in finally, even when a node throws.
     */
    private boolean handleEvent(DecisionflowInstanceEvent event) {
        executing = true;
        // The previous value is restored afterwards rather than cleared, so handling nested on the
        // same thread leaves the outer instance current.
        DecisionflowInstance backup = CURRENT_INSTANCE.get();
        CURRENT_INSTANCE.set(this);
        context.put(RESULT_FUTURE_KEY, event.getResultFuture());
        context.put(EVENT_NAME_KEY, event.getEvent().getName());
        context.setEventData(event.getEvent().getData());

        boolean isEventConsumed;
        try {
            isEventConsumed = runEvent(event.getEvent());
        } finally {
            context.removeEventData();
            context.remove(RESULT_FUTURE_KEY);
            CURRENT_INSTANCE.set(backup);
            executing = false;
        }

        return isEventConsumed;
    }

    /**
     * A consumed event makes the listener store the instance, given writeSnapshot; an unconsumed
     * one removes it if the first pending node is the root, or offloads it otherwise. A finished
     * instance skips all of this but still has its future completed. This method always returns
     * empty.
     */
    private Optional<CompletionStage<?>> processEvent(DecisionflowInstanceEvent event) {
        try {
            if (!finished) {
                if (handleEvent(event)) {
                    getStateListener().onInstanceUpdated(this, this::writeSnapshot);
                } else if (isAtRootNode()) {
                    getStateListener().onInstanceRemoved(this);
                } else {
                    Logger.trace(LOG_TAG, "Decisionflow instance %s consumed an useless event %s", this,
                            event.getEvent().getName());

                    getStateListener().onInstanceOffloaded(this);
                }
            }
        } catch (RuntimeException cause) {
            // Marked finished so later events are ignored, and the update carries no snapshot
            // writer.
            finished = true;
            getStateListener().onInstanceUpdated(this, null);
            // Only the exception's type name, as returned by SensitiveExceptionUtil, is logged;
            // the message is not.
            Logger.debug(LOG_TAG, "exception type is " + SensitiveExceptionUtil.getSafeSimpleName(cause));
            DecisionflowException exception = new DecisionflowException(
                    String.format(Locale.ENGLISH, "Decisionflow instance %s execute failed on event %s", this,
                            event.getEvent().getName()));
            getExecutionListener().onInstanceFailed(this, exception);
            event.getResultFuture().completeExceptionally(exception);
        } finally {
            // A CompletableFuture completes only once, so after completeExceptionally above this
            // call has no effect.
            event.getResultFuture().complete(null);
        }

        return Optional.empty();
    }

    private static void checkSnapshotVersion(long snapshotVersion) throws InvalidClassException {
        if (snapshotVersion != SNAPSHOT_VERSION) {
            throw new InvalidClassException(String.format(Locale.ENGLISH,
                    "Decisionflow instance snapshot version %d is unsupported now (expected version is %d)",
                    snapshotVersion, SNAPSHOT_VERSION));
        }
    }

    /**
     * Used by readInstance, which fills in the template, context and stack after reading the
     * snapshot.
     */
    private DecisionflowInstance() {
    }

    public static DecisionflowInstance getCurrent() {
        return CURRENT_INSTANCE.get();
    }

    private DecisionflowInstanceExecutionListener getExecutionListener() {
        return getComponent(DecisionflowInstanceExecutionListener.class);
    }

    private DecisionflowInstanceStateListener getStateListener() {
        return getComponent(DecisionflowInstanceStateListener.class);
    }

    private static DecisionflowTemplateResolver getTemplateResolver() {
        return getComponent(DecisionflowTemplateResolver.class);
    }

    /**
     * A finished instance counts as having pending nodes even when its stack is empty, so the peek
     * helpers do not report the root for it.
     */
    private boolean hasPendingNodes() {
        return finished || !nodeStack.isEmpty();
    }

    /**
     * False for an empty stack, so an instance that has not started is never treated as sitting at
     * its root.
     */
    private boolean isAtRootNode() {
        return Optional.ofNullable(peekFirstNode()).map(instance -> isRootNode(instance)).orElse(Boolean.FALSE);
    }

    private NodeInstance createNodeById(final String tn) {
        return createNode(tn);
    }

    /**
     * Compares node templates with equals against the template's root node.
     */
    private Boolean isRootNode(NodeInstance node) {
        return node.getTemplate().equals(template.getRootNode());
    }

    private void notifyNodeTransfer(final NodeInstance currentNode, String nodeId) {
        getExecutionListener().onNodeTransferred(
                currentNode.getTemplate().getNodeId(),
                nodeId
        );
    }

    /**
     * A named target is reported even if the current node stays pending. A finished node without a
     * target is reported as moving to the node that will be popped next, and nothing is reported
     * when the stack is empty.
     */
    private void notifyNextNode(NodeInstance currentNode, NodeInstance.TransferResult transResult) {
        Optional<String> optional = transResult.getTargetNodeId();

        if (!optional.isPresent() && transResult.isCurrentNodeFinished()) {
            optional = Optional.ofNullable(peekFirstNode()).map(targetNode -> targetNode.getTemplate().getNodeId());
        }

        optional.ifPresent(s -> notifyNodeTransfer(currentNode, s));
    }

    public Optional<NodeTemplate> peekFirstTemplate() {
        return peekTemplate(nodeStack::peekFirst);
    }

    /**
     * Queued events are handed to dispatchEvent through the sequential queue.
     */
    public void dispatch() {
        eventQueue.tryProcess(this::dispatchEvent);
    }

    @Override
    public String getBusinessId() {
        return getTemplate().getBusinessId();
    }

    @Override
    public String getId() {
        return instanceId;
    }

    public boolean isNewActivated() {
        return newActivated;
    }

    /**
     * A time to live of -1 means the instance never expires. With 2 hours and a creation time T,
     * it expires once the clock passes T + 7,200,000 ms.
     */
    public boolean isExpired() {
        int ttl = template.getInstanceTimeToLiveInHours();
        if (ttl == -1) {
            return false;
        }

        if (creationTime == NO_CREATION_TIME) {
            return false;
        }

        return (creationTime + ttl * MILLIS_PER_HOUR) < System.currentTimeMillis(); // convert from hour to ms
    }

    public boolean isExecuting() {
        return executing;
    }

    @Override
    public String toString() {
        return "DecisionflowInstance(" + instanceId + ", " + template.getVersion() + ")";
    }

    @Override
    public DecisionflowTemplateId getTemplateId() {
        return getTemplate().getTemplateKey();
    }

    /**
     * The event name is not consulted; the answer depends only on the template's flag that only
     * the root is driven by events.
     */
    @Override
    public boolean matchesEventName(String eventName) {
        return !template.isOnlyRootDrivenByEvent();
    }

    /**
     * Returns the bottom of the stack, the longest-pending node, with the same root and finished
     * rules as peekFirstTemplate.
     */
    public Optional<NodeTemplate> peekLastTemplate() {
        return peekTemplate(nodeStack::peekLast);
    }

    /**
     * Returns null when the stack is empty; runEvent, updateFinishState and isAtRootNode rely on
     * that.
     */
    protected NodeInstance peekFirstNode() {
        return nodeStack.peekFirst();
    }

    /**
     * Returns an empty string when no template can be peeked, that is, for a finished instance
     * with an empty stack.
     */
    public String getTriggeredEvents() {
        return peekFirstTemplate().map(NodeTemplate::getTriggeredEvents).orElse("");
    }

    /**
     * Lists templates from the current node down; an instance that has not started yields a
     * single-element list with the root template.
     */
    public List<NodeTemplate> getNodeTemplates() {
        synchronized (nodeStack) {
            return hasPendingNodes()
                    ? nodeStack.stream().map(NodeInstance::getTemplate).collect(Collectors.toList())
                    : Arrays.asList(template.getRootNode());
        }
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(final long time) {
        creationTime = time;
    }

    public void setInstanceId(final String id) {
        instanceId = id;
    }

    public void setNewActivated(final boolean isNewActivated) {
        newActivated = isNewActivated;
    }

    /**
     * Only queues the event; nothing runs until dispatch is called.
     */
    public void enqueueEvent(DecisionflowInstanceEvent event) {
        eventQueue.offer(event);
    }

    public Object getInternalVariable(String name) {
        return context.getInternalVariable(name);
    }

    public DecisionflowTemplate getTemplate() {
        return template;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Carries an instance and its event through the shared serial queue; its own future is
     * separate from the event's result future, which processEvent completes.
     */
    static final class PendingInstanceEvent {
        private CompletableFuture<?> resultFuture = new CompletableFuture<>();
        private DecisionflowInstance instance;
        private DecisionflowInstanceEvent event;

        public Optional<CompletionStage<?>> process() {
            try {
                // The future completes in finally, so waiters are released even if processEvent
                // throws.
                return instance.processEvent(event);
            } finally {
                resultFuture.complete(null);
            }
        }

        public CompletableFuture<?> getResultFuture() {
            return resultFuture;
        }

        private PendingInstanceEvent(DecisionflowInstance instance, DecisionflowInstanceEvent event) {
            this.instance = instance;
            this.event = event;
        }
    }

}
