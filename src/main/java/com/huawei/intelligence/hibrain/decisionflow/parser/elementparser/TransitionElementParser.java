/*
 * Turns a transition XML element into a Transition whose concrete kind depends on the enclosing
 * node. buildTransition reads the "nodeType" value that node parsers store in the shared context
 * and picks an event-reactor, for-each or plain transition builder. The element is a leaf, so both
 * sub-element hooks throw, and endElement returns whatever startElement built.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.EventReactorTransition;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.ForEachTransition;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;

import org.xml.sax.Attributes;

/**
 * Parser for transition elements. A transition is a leaf element and accepts no sub-elements.
 */
class TransitionElementParser extends ContextualElementParser {
    /**
     * Attribute names read from the transition element; cond, event and isFinal fall back to
     * defaults, while the others are read as required by the branches that use them.
     */
    private static final String condAttr = "cond";
    private static final String eventAttr = "event";
    private static final String targetAttr = "target";
    private static final String isFinalAttr = "isFinal";
    private static final String inputKeyAttr = "inputKey";
    private static final String inputValueFromKeyVariableAttr = "inputValueFromKeyVariable";
    private static final String outputKeyAttr = "outputKey";
    private static final String outputValueToKeyVariableAttr = "outputValueToKeyVariable";

    TransitionElementParser(ElementParserContext context) {
        super(context);
    }

    private Transition transition;

    private void buildTransition(Attributes attributes) {
        // A missing nodeType aborts parsing, so the enclosing node parser must have stored it
        // before its transitions are read.
        String nodeType = context.getOptional("nodeType", String.class)
                .orElseThrow(() -> new DecisionflowException("Cannot fetch expected nodeType from context"));

        if ("eventReactorNode".equals(nodeType)) {
            // Only the exact string "true" sets isFinal, so isFinal="TRUE" or an absent attribute
            // both give false; the target is normalised as a target id rather than as a node id.
            transition = EventReactorTransition.builder()
                    .cond(ElementParserUtil.getAttributeOrDefault(attributes, condAttr, ""))
                    .event(ElementParserUtil.getAttributeOrDefault(attributes, eventAttr, ""))
                    .target(getNodeIdNormalizer().normalizeTargetId(
                            ElementParserUtil.getRequiredAttribute(attributes, targetAttr)))
                    .isFinal(ElementParserUtil.getAttributeOrDefault(attributes, isFinalAttr, "false").equals("true"))
                    .build();
        } else if ("foreachNode".equals(nodeType)) {
            // For-each transitions read all four input and output key attributes with
            // getRequiredAttribute, whereas cond and event default to empty strings.
            transition = ForEachTransition.builder()
                    .cond(ElementParserUtil.getAttributeOrDefault(attributes, condAttr, ""))
                    .event(ElementParserUtil.getAttributeOrDefault(attributes, eventAttr, ""))
                    .target(getNodeIdNormalizer().normalizeTargetId(
                            ElementParserUtil.getRequiredAttribute(attributes, targetAttr)))
                    .inputKey(ElementParserUtil.getRequiredAttribute(attributes, inputKeyAttr))
                    .inputValueFromKeyVariable(
                            ElementParserUtil.getRequiredAttribute(attributes, inputValueFromKeyVariableAttr))
                    .outputKey(ElementParserUtil.getRequiredAttribute(attributes, outputKeyAttr))
                    .outputValueToKeyVariable(
                            ElementParserUtil.getRequiredAttribute(attributes, outputValueToKeyVariableAttr))
                    .build();
        } else {
            // Any other node type, such as "seqNode", gets a plain transition carrying only cond,
            // event and target.
            transition = Transition.builder()
                    .cond(ElementParserUtil.getAttributeOrDefault(attributes, condAttr, ""))
                    .event(ElementParserUtil.getAttributeOrDefault(attributes, eventAttr, ""))
                    .target(getNodeIdNormalizer().normalizeTargetId(
                            ElementParserUtil.getRequiredAttribute(attributes, targetAttr)))
                    .build();
        }
    }

    @Override
    void addElement(Object element) {
        // A nested element inside a transition is rejected here rather than silently dropped.
        throw new DecisionflowException("Transition is the leaf element, doesn't accept sub-element");
    }

    @Override
    String[] getAllowedSubTypes() {
        throw new DecisionflowException("Transition is the leaf element, doesn't accept sub-element");
    }

    @Override
    public void startElement(String name, Attributes attributes) {
        super.startElement(name, attributes);
        // The transition is built entirely from the start tag's attributes, since no children
        // contribute to it.
        buildTransition(attributes);
    }

    @Override
    public Object endElement(String name) {
        return transition;
    }

}
