/*
 * Builds a ParallelAction from a parallel action element. startElement creates the container and
 * reads its failure output, addElement appends each child action in document order, and endElement
 * returns the result. The parallelAction field is only assigned in startElement, so it must
 * precede any addElement call.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ParallelAction;
import com.huawei.intelligence.utils.exception.Assert;

import org.xml.sax.Attributes;

import java.util.Optional;

/**
 * Parser for parallel action elements.
 */
class ParallelActionElementParser extends ContextualElementParser {

    /**
     * Unlike the onEntry and onExit parsers, this parser reads the failure output from an
     * attribute named outputOnExecutionFailed, not resultOnException.
     */
    private static final String outputOnExecutionFailedKey = "outputOnExecutionFailed";

    ParallelActionElementParser(ElementParserContext context) {
        super(context);
    }

    private ParallelAction parallelAction;

    @Override
    void addElement(Object action) {
        Assert.assertTrue(action instanceof Action,
                "Unexpected sub-element of parallelAction");
        parallelAction.addAction((Action)action);
    }

    @Override
    String[] getAllowedSubTypes() {
        return arrayOf("action");
    }

    @Override
    public void startElement(String name, Attributes attributes) {
        super.startElement(name, attributes);
        parallelAction = new ParallelAction();

        Optional<String> resultOnException =
                ElementParserUtil.getOptionalAttribute(attributes, outputOnExecutionFailedKey);
        // Trimming means outputOnExecutionFailed=" none " is stored as "none"; an absent attribute
        // leaves the setter uncalled.
        resultOnException.map(String::trim).ifPresent(parallelAction::setOutputOnExecutionFailed);
    }

    @Override
    public Object endElement(String name) {
        return parallelAction;
    }

    /**
     * Reports "action" as its type, the same name this parser lists in getAllowedSubTypes.
     */
    @Override
    public String getTargetType() {
        return "action";
    }
}
