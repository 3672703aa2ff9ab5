/*
 * Unchecked exception for decision-flow errors. The varargs constructors build the message with
 * String.format under Locale.ENGLISH, so formatted numbers do not depend on the default locale. A
 * call with a single string picks the plain constructor, so a '%' in that message is left as it
 * is. Cause-first overloads attach the underlying throwable.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Locale;

public class DecisionflowException extends IntelligenceRuntimeException {

    private static final long serialVersionUID = 1L;

    public DecisionflowException() {

        super();
    }

    public DecisionflowException(final String message) {

        super(message);
    }

    public DecisionflowException(final String message, final Object... args) {

        super(String.format(Locale.ENGLISH, message, args));
    }

    public DecisionflowException(final Throwable cause, final String message) {

        super(message, cause);
    }

    public DecisionflowException(final Throwable cause, final String message, final Object... args) {

        super(String.format(Locale.ENGLISH, message, args), cause);
    }

    public DecisionflowException(final Throwable cause) {

        super(cause);
    }
}
