/*
 * Turns one xml stream into decision flow templates using SAX. The Handler keeps a stack of
 * element parsers: each start tag gets a parser from the ElementParserFactory and pushes it. Each
 * end tag pops that parser and passes its value to the parser below, so values build up from the
 * leaves to the root. The root value is either a single template, which is stored by its id, or a
 * whole map of templates.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplate;
import com.huawei.intelligence.hibrain.decisionflow.parser.elementparser.ElementParser;
import com.huawei.intelligence.hibrain.decisionflow.parser.elementparser.ElementParserContext;
import com.huawei.intelligence.hibrain.decisionflow.parser.elementparser.ElementParserFactory;
import com.huawei.intelligence.utils.ComponentAware;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Parses a decision flow xml, whose root is a multiDecisionflow or a decisionflow element, into its
 * templates. Each element goes to the parser that the ElementParserFactory gives for its label and
 * namespace; an element that is no structural label is an action of the ActionRegistry.
 */
public class DecisionflowTemplateXmlParser extends ComponentAware {
    /**
     * Parse the templates of one xml.
     *
     * @param inputStream the xml
     * @return the templates by template id
     */
    public Map<String, DecisionflowTemplate> parse(InputStream inputStream) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness is needed so that startElement receives the uri and the local
            // name that the factory uses to choose a parser.
            factory.setNamespaceAware(true);
            // Secure processing makes the parser apply the JAXP limits on entity expansion and
            // similar resources while it reads the xml.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            SAXParser parser = factory.newSAXParser();
            // A new Handler is made for every call, so the stack, the context and the result map
            // are never shared between two parses.
            Handler handler = new Handler(getComponent(ElementParserFactory.class));
            parser.parse(new InputSource(inputStream), handler);
            return handler.templates;
        } catch (SAXException | IOException | ParserConfigurationException e) {
            // SAX, reader and parser-configuration failures all leave as a DecisionflowException
            // with the cause attached.
            throw new DecisionflowException(e, "failed to parse decisionflow xml: " + e.getMessage());
        }
    }

    private static class Handler extends DefaultHandler {
        private final ElementParserFactory parserFactory;

        /**
         * Every element parser of the document shares this one context; the uri of the element
         * being started is written into it before that element's parser is created.
         */
        private final ElementParserContext context = new ElementParserContext();

        private final Deque<ElementParser> parsers = new ArrayDeque<>();

        private Map<String, DecisionflowTemplate> templates = new HashMap<>();

        Handler(ElementParserFactory parserFactory) {
            this.parserFactory = parserFactory;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            context.setValue(ElementParserFactory.uriKey, uri);
            ElementParser parser = parserFactory.createParser(context, uri, localName);
            parser.startElement(localName, attributes);
            parsers.push(parser);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            ElementParser parser = parsers.pop();
            Object value = parser.endElement(localName);
            if (!parsers.isEmpty()) {
                // The value goes to the parser of the enclosing element, which is on top of the
                // stack once this parser has been popped.
                parsers.peek().acceptSubElement(value, parser.getTargetType());
            } else if (value instanceof DecisionflowTemplate) {
                DecisionflowTemplate template = (DecisionflowTemplate) value;
                templates.put(template.getTemplateId(), template);
            } else if (value instanceof Map) {
                // A root that yields a Map replaces the result map outright instead of being
                // merged into it.
                templates = (Map<String, DecisionflowTemplate>) value;
            } else {
                throw new DecisionflowException("Illegal root element: %s", localName);
            }
        }
    }
}
