/*
 * Parses an event reactor node element. It requires an id, stores it, normalized through the
 * context's normalizer, on a new EventReactorNodeTemplate, and records the event reactor node type
 * in the context. Sub-elements and endElement come from NodeElementParser.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.EventReactorNodeTemplate;

import org.xml.sax.Attributes;

class EventReactorNodeElementParser extends NodeElementParser {
    EventReactorNodeElementParser(ElementParserContext context) {
        super(context);
    }

    @Override
    public void startElement(String qName, Attributes attributes) {
        super.startElement(qName, attributes);
        String id = ElementParserUtil.getRequiredAttribute(attributes, idAttr);
        node = new EventReactorNodeTemplate();
        node.setNodeId(getNodeIdNormalizer().normalize(id));
        context.setValue(ElementParserFactory.nodeTypeKey, ElementParserFactory.eventReactorNodeLabel);
    }
}
