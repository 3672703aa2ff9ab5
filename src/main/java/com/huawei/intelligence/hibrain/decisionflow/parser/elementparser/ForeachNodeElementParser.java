/*
 * Parses a foreach node element into a ForEachNodeTemplate built from its attributes. These are a
 * required id, optional semicolon-separated input and output key lists, required input and output
 * key variables, and optional list source and target keys. It then records the foreach node type
 * in the context. Sub-elements and the triggered-event summary are handled by NodeElementParser.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.ForEachNodeTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.xml.sax.Attributes;

class ForeachNodeElementParser extends NodeElementParser {
    private static final String inputKeyListAttr = "inputKeyList";
    private static final String outputKeyListAttr = "outputKeyList";
    private static final String inputKeyVariableAttr = "inputKeyVariable";
    private static final String outputKeyVariableAttr = "outputKeyVariable";
    private static final String inputListFromKeyAttr = "inputListFromKey";
    private static final String outputListToKeyAttr = "outputListToKey";
    private static final String keySeparator = ";";

    ForeachNodeElementParser(ElementParserContext context) {
        super(context);
    }

    @Override
    public void startElement(String qName, Attributes attributes) {
        super.startElement(qName, attributes);
        // The id is read and checked before the builder runs, so a missing id fails before any
        // other attribute is examined.
        String id = ElementParserUtil.getRequiredAttribute(attributes, idAttr);
        // Only the whole list attribute is trimmed before splitting, so "a; b" gives "a" and " b".
        // A trailing separator is dropped, so "a;b;" gives "a" and "b", and absent lists become
        // empty lists. After build, the node starts with an empty ArrayList of transitions, ready
        // for transition children.
        node = ForEachNodeTemplate.builder()
                .nodeId(getNodeIdNormalizer().normalize(id))
                .addInputKeys(ElementParserUtil.getOptionalAttribute(attributes, inputKeyListAttr)
                        .map(s -> Arrays.asList(s.trim().split(keySeparator)))
                        .orElse(Collections.emptyList()))
                .addOutputKeys(ElementParserUtil.getOptionalAttribute(attributes, outputKeyListAttr)
                        .map(s -> Arrays.asList(s.trim().split(keySeparator)))
                        .orElse(Collections.emptyList()))
                .inputKeyVariable(ElementParserUtil.getRequiredAttribute(attributes, inputKeyVariableAttr))
                .outputKeyVariable(ElementParserUtil.getRequiredAttribute(attributes, outputKeyVariableAttr))
                .inputListFromKey(ElementParserUtil.getAttributeOrDefault(attributes, inputListFromKeyAttr, ""))
                .outputListToKey(ElementParserUtil.getAttributeOrDefault(attributes, outputListToKeyAttr, ""))
                .build();
        ((ForEachNodeTemplate) node).setTransitions(new ArrayList<>());
        context.setValue(ElementParserFactory.nodeTypeKey, ElementParserFactory.foreachNodeLabel);
    }
}
