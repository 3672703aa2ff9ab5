/*
 * Parses an element whose label the factory resolved to an Action class. startElement creates a
 * fresh action, calls a one-String setter for every attribute, then runs the action's checkSanity.
 * endElement returns that action, and any child element is refused because actions are leaves.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.xml.sax.Attributes;

class NormalActionParser implements ElementParser {
    Class<? extends Action> actionClass;
    Action action;

    NormalActionParser(Class<? extends Action> actionClass) {
        this.actionClass = actionClass;
    }

    /**
     * Calls getMethod, which also finds inherited public methods, for a setter taking one String.
     * After each miss it logs and moves current one superclass up, so it tries at most once per
     * class in the chain and then throws NoSuchMethodException.
     */
    private Method findSetter(Class<? extends Action> actionClazz, String setMethodName) throws NoSuchMethodException {
        Class<?> current = actionClazz;
        while (current != null) {
            try {
                return actionClazz.getMethod(setMethodName, String.class);
            } catch (NoSuchMethodException e) {
                Logger.info("ActionParser", "clazz(%s) doesn't have the method(%s)", actionClazz.getName(), setMethodName);
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException(
                String.format(Locale.ENGLISH, "No such method(%s) in class(%s)", setMethodName, actionClazz.getName()));
    }

    /**
     * Needs an accessible no-argument constructor; any failure becomes a DecisionflowException
     * naming the class.
     */
    private static Action instantiateAction(Class<? extends Action> actionClass) {
        try {
            return actionClass.newInstance();
        } catch (InstantiationException | IllegalAccessException exc) {
            throw new DecisionflowException(exc, "action class(%s) not found", actionClass.getSimpleName());
        }
    }

    private void applyAttributes(Attributes attributes) {
        // Attribute names map to setters by uppercasing the first letter, so "timeout" calls
        // setTimeout(String). Every attribute needs such a setter, or parsing fails.
        for (int idx = 0; idx < attributes.getLength(); ++idx) {
            String attrName = attributes.getQName(idx);
            String attrValue = attributes.getValue(idx);

            // The below code try to call 'Action#setXxx(String s)' to set attributes.
            String setMethodName = "set" + attrName.substring(0, 1).toUpperCase(Locale.ENGLISH) +
                    attrName.substring(1);
            // A missing setter and an exception thrown inside the setter both surface as a
            // DecisionflowException.
            try {
                findSetter(actionClass, setMethodName)
                        .invoke(action, attrValue);
            } catch (IllegalAccessException | InvocationTargetException |
                    NoSuchMethodException e) {
                throw new DecisionflowException(e, "get method or method invoke failed for %s", String.valueOf(e));
            }
        }
    }

    @Override
    public void startElement(String qName, Attributes attributes) {
        action = instantiateAction(actionClass);
        applyAttributes(attributes);
        // Runs only after every attribute has been applied, so it sees the complete configuration.
        action.checkSanity();
    }

    @Override
    public Object endElement(String qName) {
        return action;
    }

    @Override
    public void acceptSubElement(Object value, String targetType) {
        throw new DecisionflowException("Action is the leaf element, doesn't accept sub-element");
    }

    @Override
    public String getTargetType() {
        // Returns the constant "action" label whatever the element's real label is.
        return ElementParserFactory.actionLabel;
    }
}
