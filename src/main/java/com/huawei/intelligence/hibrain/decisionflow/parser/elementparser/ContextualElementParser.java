/*
 * Base for element parsers that share one ElementParserContext during a parse. startElement
 * records the element's label as targetType. acceptSubElement checks each child's label against
 * the subclass's getAllowedSubTypes list and only then hands the value to addElement.
 * getNodeIdNormalizer reads the normalizer that an enclosing decisionflow parser stored in the
 * context.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.parser.NodeIdNormalizer;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.Arrays;
import java.util.Locale;

import lombok.NonNull;

import org.xml.sax.Attributes;

abstract class ContextualElementParser extends ComponentAware implements ElementParser {
    @NonNull
    protected ElementParserContext context;

    @NonNull
    protected String targetType = "";

    ContextualElementParser(ElementParserContext context) {
        this.context = context;
    }

    /**
     * Rejects input that TextUtils.isEmpty flags and any non-numeric text, wrapping the
     * NumberFormatException; "42" gives 42 and "4x" throws.
     */
    public static int parseInteger(String str) {
        if (TextUtils.isEmpty(str)) {
            throw new DecisionflowException("input str is null, cna not convert string to Integer");
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException exc) {
            throw new DecisionflowException(exc, "input str is not number: %s", str);
        }
    }

    // Subclass returns the allowed sub element labels.
    abstract String[] getAllowedSubTypes();

    boolean isAllowedSubType(@NonNull String[] types, @NonNull String subType) {
        return Arrays.asList(types).contains(subType);
    }

    abstract void addElement(Object element);

    protected String[] arrayOf(String... array) {
        return array;
    }

    protected NodeIdNormalizer getNodeIdNormalizer() {
        // This literal key equals ElementParserFactory.nodeIdNormalizerKey, so the call succeeds
        // only after an enclosing decisionflow element has started and stored its normalizer.
        Assert.assertTrue(context.hasValue("nodeIdNormalizer"), "nodeIdNormalizer is missing");
        return context.getOptional("nodeIdNormalizer", NodeIdNormalizer.class)
                .orElseThrow(() -> new DecisionflowException("NodeIdNormalizer is missing"));
    }

    @Override
    public String getTargetType() {
        return targetType;
    }

    @Override
    public void startElement(String qName, Attributes attributes) {
        targetType = qName;
    }

    @Override
    public void acceptSubElement(Object value, String targetType) {
        // The message shows this.targetType, the parent's label, beside the rejected child label.
        if (!isAllowedSubType(getAllowedSubTypes(), targetType)) {
            throw new DecisionflowException(
                    String.format(Locale.ENGLISH, "Illegal sub-element of %s: %s", this.targetType, targetType));
        }
        addElement(value);
    }
}
