/*
 * Maps XML element labels to parser classes and creates a new parser for each element. create
 * registers the ten built-in labels, and registerParser can add more. A label with no registered
 * parser is treated as an action: the ActionRegistry component is asked for an Action class under
 * the element's uri and label, and a NormalActionParser wraps that class. The public constants
 * hold the label names, the context keys and the literal "true" that parsers compare attribute
 * values against.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

public class ElementParserFactory {

    public static final String illegalSubElementMessage = "Illegal sub-element of %s: %s";

    public static final String multiDecisionflowLabel = "multiDecisionflow";
    public static final String decisionflowLabel = "decisionflow";
    public static final String transitionLabel = "transition";
    public static final String nodeLabel = "node";
    public static final String seqNodeLabel = "seqNode";
    public static final String foreachNodeLabel = "foreachNode";
    public static final String eventReactorNodeLabel = "eventReactorNode";
    public static final String parallelActionLabel = "parallelAction";
    public static final String actionLabel = "action";
    public static final String onEntryLabel = "onEntry";
    public static final String onExitLabel = "onExit";

    /**
     * Context keys shared by parsers; nodeIdNormalizerKey must stay equal to the literal that
     * ContextualElementParser.getNodeIdNormalizer checks.
     */
    public static final String nodeIdNormalizerKey = "nodeIdNormalizer";
    public static final String nodeTypeKey = "nodeType";
    public static final String uriKey = "uri";
    public static final String resultOnExceptionKey = "resultOnException";

    public static final String trueValue = "true";

    /**
     * Maps each label to a parser class. Every class needs a constructor taking exactly one
     * ElementParserContext, which instantiateParser looks up reflectively.
     */
    private Map<String, Class<? extends ContextualElementParser>> parserClasses = new HashMap<>();

    public static ElementParserFactory create() {
        ElementParserFactory factory = new ElementParserFactory();
        factory.registerDefaultParsers();
        return factory;
    }

    /**
     * Each call builds a new instance bound to the given context. Any reflection failure,
     * including an exception thrown by the constructor, becomes a DecisionflowException naming the
     * label.
     */
    private ElementParser instantiateParser(String targetType, ElementParserContext context) {
        try {
            return parserClasses.get(targetType)
                    .getDeclaredConstructor(ElementParserContext.class)
                    .newInstance(context);
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException |
                InvocationTargetException exe) {
            throw new DecisionflowException("StartParse element failed: " + targetType);
        }

    }

    /**
     * Create the Sax element parser.
     *
     * @param context the parser context.
     * @param targetType the target type.
     * @param uri the uri of the parser.
     * @return the created parser.
     */
    public ElementParser createParser(ElementParserContext context, String uri, String targetType) {
        // Registered labels win, so a label such as "node" is never looked up as an action even if
        // the ActionRegistry has an entry for it.
        if (parserClasses.containsKey(targetType)) {
            return instantiateParser(targetType, context);
        }
        Class<? extends Action> actionClass = ComponentAware.getComponent(ActionRegistry.class).get(uri, targetType);
        if (actionClass == null) {
            throw new DecisionflowException(String.format(Locale.ENGLISH, "Unsupported element whose label name is %s", targetType));
        }
        return new NormalActionParser(actionClass);
    }

    /**
     * Register a parser with a target element label name.
     *
     * @param labelName          The target element label name. It can not be null.
     * @param elementParserClazz The parser class for parsing the xNode label,
     *                           It can not be null.
     */
    public void registerParser(@NonNull String labelName, @NonNull Class<? extends ContextualElementParser> elementParserClazz) {
        // A duplicate label fails the assertion instead of replacing the earlier class, so on a
        // factory from create the default labels cannot be re-registered.
        Assert.assertTrue(!parserClasses.containsKey(labelName), labelName + " has been registered");
        parserClasses.put(labelName, elementParserClazz);
    }

    /**
     * The action label is not registered here, so "action" elements, like any other unregistered
     * label, go through the ActionRegistry path in createParser.
     */
    private void registerDefaultParsers() {
        registerParser(multiDecisionflowLabel, MultiDecisionflowElementParser.class);
        registerParser(decisionflowLabel, DecisionflowElementParser.class);
        registerParser(nodeLabel, NormalNodeElementParser.class);
        registerParser(seqNodeLabel, SequenceNodeElementParser.class);
        registerParser(foreachNodeLabel, ForeachNodeElementParser.class);
        registerParser(eventReactorNodeLabel, EventReactorNodeElementParser.class);
        registerParser(onEntryLabel, OnEntryElementParser.class);
        registerParser(onExitLabel, OnExitElementParser.class);
        registerParser(transitionLabel, TransitionElementParser.class);
        registerParser(parallelActionLabel, ParallelActionElementParser.class);
    }
}
