/*
 * Builds an OnEntry node from an onEntry XML element. startElement creates a fresh OnEntry and
 * applies the optional resultOnException attribute, addElement appends each parsed action child in
 * document order, and endElement hands back the finished object. startElement must run before any
 * addElement call, because the entry field is only assigned there.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.OnEntry;
import com.huawei.intelligence.utils.exception.Assert;

import org.xml.sax.Attributes;

import java.util.Optional;

/**
 * Parser for onEntry elements.
 */
class OnEntryElementParser extends ContextualElementParser {

    OnEntryElementParser(ElementParserContext context) {
        super(context);
    }

    private OnEntry entry;

    @Override
    void addElement(Object entryAction) {
        // Any child that did not parse into an Action fails the assertion before it reaches the
        // entry.
        Assert.assertTrue(entryAction instanceof Action,
                "Unexpected sub-element of onEntry");
        Action action = (Action)entryAction;
        entry.addAction(action);
    }

    @Override
    String[] getAllowedSubTypes() {
        return arrayOf("action");
    }

    @Override
    public void startElement(String name, Attributes attributes) {
        super.startElement(name, attributes);
        entry = new OnEntry();
        Optional<String> resultOnException = ElementParserUtil.getOptionalAttribute(attributes, "resultOnException");
        // Surrounding whitespace is trimmed, so resultOnException=" skip " is stored as "skip";
        // when the attribute is absent the setter is never called.
        resultOnException.map(String::trim).ifPresent(entry::setOutputOnExecutionFailed);
    }

    @Override
    public Object endElement(String name) {
        return entry;
    }
}
