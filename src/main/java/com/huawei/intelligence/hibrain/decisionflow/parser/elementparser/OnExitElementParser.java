/*
 * Builds an OnExit node from an onExit XML element. startElement creates a new OnExit and copies
 * the optional resultOnException attribute, each action child is then appended through addElement,
 * and endElement returns the assembled object. The exit field is set only in startElement, so
 * children can be added only after it has run.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.OnExit;
import com.huawei.intelligence.utils.exception.Assert;

import org.xml.sax.Attributes;

import java.util.Optional;

/**
 * Parser for onExit elements.
 */
class OnExitElementParser extends ContextualElementParser {

    OnExitElementParser(ElementParserContext context) {
        super(context);
    }

    private OnExit exit;

    @Override
    void addElement(Object statement) {
        // Non-Action children are rejected here instead of being cast.
        Assert.assertTrue(statement instanceof Action,
                "Unexpected sub-element of onExit");
        Action action = (Action)statement;
        exit.addAction(action);
    }

    @Override
    String[] getAllowedSubTypes() {
        return arrayOf("action");
    }

    @Override
    public void startElement(String name, Attributes attributes) {
        super.startElement(name, attributes);
        exit = new OnExit();
        Optional<String> resultOnException = ElementParserUtil.getOptionalAttribute(attributes, "resultOnException");
        // The value is trimmed before storing; with no resultOnException attribute the OnExit
        // keeps its own default.
        resultOnException.map(String::trim).ifPresent(exit::setOutputOnExecutionFailed);
    }

    @Override
    public Object endElement(String name) {
        return exit;
    }
}
