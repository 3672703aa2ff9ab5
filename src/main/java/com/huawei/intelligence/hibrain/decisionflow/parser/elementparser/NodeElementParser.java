/*
 * Shared base for the node parsers. Each subclass creates its node in startElement. Children under
 * the three allowed labels attach onEntry, onExit and transitions to that node. endElement records
 * the events of event-driven transitions on the node before returning it.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.OnEntry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.OnExit;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;
import com.huawei.intelligence.utils.exception.Assert;

abstract class NodeElementParser extends ContextualElementParser {
    protected static final String idAttr = "id";
    protected static final String logTag = "NodeElementParser";

    /**
     * The constructor gives a plain NodeTemplate; every shown subclass replaces it with its own
     * node in startElement.
     */
    protected NodeTemplate node;

    NodeElementParser(ElementParserContext context) {
        super(context);
        node = new NodeTemplate();
    }

    /**
     * Joins the event of each event-driven transition, each followed by ";". Events "a" and "b"
     * give "a;b;", and a node with no event-driven transition gives "".
     */
    private void buildTriggeredEvents(NodeTemplate node) {
        StringBuilder eventsBuilder = new StringBuilder();
        for (Transition tr : node.getTransitions()) {
            if (!tr.isEventDriven()) {
                continue;
            }
            eventsBuilder.append(tr.getEvent());
            eventsBuilder.append(";");
        }
        node.setTriggeredEvents(eventsBuilder.toString());
    }

    @Override
    void addElement(Object value) {
        // acceptSubElement has already checked the label; this branch checks the value's type, so
        // a value whose type does not match its label still fails here.
        if (value instanceof OnEntry) {
            OnEntry onEntry = (OnEntry) value;
            node.setOnEntry(onEntry);
        } else if (value instanceof Transition) {
            Transition transition = (Transition) value;
            node.addTransition(transition);
        } else if (value instanceof OnExit) {
            OnExit onExit = (OnExit) value;
            node.setOnExit(onExit);
        } else {
            Assert.fail("Unexpected sub-element of node");
        }
    }

    @Override
    String[] getAllowedSubTypes() {
        return arrayOf(ElementParserFactory.onEntryLabel, ElementParserFactory.onExitLabel,
                ElementParserFactory.transitionLabel);
    }

    @Override
    public Object endElement(String qName) {
        buildTriggeredEvents(node);
        return node;
    }
}
