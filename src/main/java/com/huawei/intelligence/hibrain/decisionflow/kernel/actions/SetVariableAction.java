/*
 * Stores the value of an MVEL expression in the decision flow Context under a variable name. Both
 * the name and the expression are set through setters and must be non-empty for checkSanity to
 * pass.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;

import org.mvel2.MVEL;

import lombok.NonNull;

/**
 * Sets a variable of the context as the value of an MVEL expression.
 */
public class SetVariableAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private String variable = "";

    private String expression = "";

    @Override
    public void checkSanity() {
        expectNonEmptyOf("variable", variable);
        expectNonEmptyOf("expression", expression);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // MVEL.eval interprets the expression text again on every run, with the Context as its
        // variable map, and the result replaces any earlier value of the variable.
        context.put(variable, MVEL.eval(expression, context));
    }

    public void setVariable(final String variable) {
        this.variable = variable;
    }

    public void setExpression(final String expression) {
        this.expression = expression;
    }
}
