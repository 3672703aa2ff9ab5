/*
 * Collects the decisionflow templates nested under one multiDecisionflow element into a map keyed
 * by templateId, and returns that map from endElement.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

class MultiDecisionflowElementParser extends ContextualElementParser {
    /**
     * Created in startElement, so addElement relies on startElement having run. A later template
     * with the same templateId replaces the earlier one in the map.
     */
    private Map<String, DecisionflowTemplate> templates;

    MultiDecisionflowElementParser(ElementParserContext context) {
        super(context);
    }

    @Override
    void addElement(Object value) {
        Assert.assertTrue(value instanceof DecisionflowTemplate, "element must be DecisionflowTemplate");
        DecisionflowTemplate template = (DecisionflowTemplate) value;
        templates.put(template.getTemplateId(), template);
    }

    @Override
    String[] getAllowedSubTypes() {
        // Only decisionflow children are accepted under this element.
        return arrayOf(ElementParserFactory.decisionflowLabel);
    }

    @Override
    public void startElement(String qName, Attributes attributes) {
        super.startElement(qName, attributes);
        templates = new HashMap<>();
    }

    @Override
    public Object endElement(String qName) {
        return templates;
    }
}
