/*
 * Creates a SequenceNodeTemplate from the required id attribute, normalising the id, and marks the
 * node type in the shared parser context.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.SequenceNodeTemplate;

import org.xml.sax.Attributes;

class SequenceNodeElementParser extends NodeElementParser {

    SequenceNodeElementParser(ElementParserContext context) {
        super(context);
    }

    @Override
    public void startElement(String name, Attributes attributes) {
        super.startElement(name, attributes);
        String nodeId = ElementParserUtil.getRequiredAttribute(attributes, "id");
        node = new SequenceNodeTemplate();
        node.setNodeId(getNodeIdNormalizer().normalize(nodeId));
        // TransitionElementParser reads this "nodeType" value; since "seqNode" matches neither
        // special case, child transitions become plain Transition objects.
        context.setValue("nodeType", "seqNode");
    }
}
