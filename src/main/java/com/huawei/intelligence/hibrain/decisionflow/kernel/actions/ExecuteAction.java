/*
 * Runs a compiled MVEL expression for its side effects, with the decision flow Context serving as
 * its variable map. setExpression must be called before checkSanity or execution, because the
 * compiled form it stores is what doExecute runs.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;

import java.io.Serializable;

import lombok.NonNull;

import org.mvel2.MVEL;

/**
 * Execute an expression.
 *
 */
public class ExecuteAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private Serializable expression = null;

    @Override
    public void checkSanity() {
        // Fails the sanity check when setExpression was never called, because the field starts out
        // null.
        expectNonNullOf("expression", expression);
    }

    @Override
    protected void doExecute(@NonNull final Context context) {
        // no need to return, the evaluate value will be set in context if needed
        MVEL.executeExpression(expression, context);
    }

    /**
     * setExpression.
     *
     * @param expressionStr mvel 表达式
     */
    public void setExpression(final String expressionStr) {
        // The expression is compiled once at configuration time, so syntax errors surface here
        // rather than when the action runs.
        this.expression = MVEL.compileExpression(expressionStr);
    }
}
