/*
 * Parses a plain node element. It requires an id, stores the normalized id on a new NodeTemplate
 * and records the node type "node" in the context, leaving children and endElement to
 * NodeElementParser.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.NodeTemplate;

import org.xml.sax.Attributes;

class NormalNodeElementParser extends NodeElementParser {

    NormalNodeElementParser(ElementParserContext context) {
        super(context);
    }

    @Override
    public void startElement(String qName, Attributes attributes) {
        super.startElement(qName, attributes);
        String id = ElementParserUtil.getRequiredAttribute(attributes, idAttr);

        node = new NodeTemplate();
        node.setNodeId(getNodeIdNormalizer().normalize(id));
        context.setValue(ElementParserFactory.nodeTypeKey, ElementParserFactory.nodeLabel);
    }
}
