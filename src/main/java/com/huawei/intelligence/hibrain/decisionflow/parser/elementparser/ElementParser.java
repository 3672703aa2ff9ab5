package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import org.xml.sax.Attributes;

/**
 * SAX-style contract: startElement, then acceptSubElement once per finished child, then endElement
 * returns the built object to the parent.
 */
public interface ElementParser {

    /**
     * Get the current target element label name of the element parser.
     *
     * @return the current target element label name.
     */
    String getTargetType();

    /**
     * Start parsing the current element.
     *
     * @param qName the xNode label name.
     * @param attributes the attribute collection of the corresponding xNode.
     */
    void startElement(String qName, Attributes attributes);

    /**
     * Parse the end of the current xNode.
     *
     * @param qName the end xNode label name.
     * @return the corresponding object of current element.
     */
    Object endElement(String qName);

    /**
     * Accept a sub element for the current element.
     *
     * @param value the parsed value of the sub element.
     * @param targetType the label name of the sub element.
     */
    void acceptSubElement(Object value, String targetType);
}
