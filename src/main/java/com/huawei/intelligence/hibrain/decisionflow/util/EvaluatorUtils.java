package com.huawei.intelligence.hibrain.decisionflow.util;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.mvel2.MVEL;

public class EvaluatorUtils {
    private static final String LOG_TAG = EvaluatorUtils.class.getSimpleName();

    private EvaluatorUtils() {}

    /**
     * evaluate and check if an expression was true.
     *
     * @param expression expression
     * @param vars       variables
     * @return true if an expression was true
     */
    public static boolean evaluateCondition(String expression, Map<String, Object> vars) {
        // An empty expression counts as true, so an absent condition always passes, even with null
        // vars.
        if (TextUtils.isEmpty(expression)) {
            return true;
        }

        if (vars == null) {
            return false;
        }

        Object value = evaluate(expression, vars);
        // Only a result whose string form is "true", ignoring case, counts as true; null or any
        // other value is false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * evaluate expression.
     *
     * @param vars       variables
     * @param expression expression
     * @return object of evaluate result
     */
    public static Object evaluate(String expression, Map<String, Object> vars) {
        if (vars == null) {
            throw new DecisionflowException("vars should not be null");
        }
        if (TextUtils.isEmpty(expression)) {
            throw new DecisionflowException("expression should not be null");
        }

        return MVEL.eval(normalizeExpression(expression), vars);
    }

    /**
     * evaluate and expression, then return Optional(string).
     *
     * @param expression expression
     * @param vars       variables
     * @return maybe string
     */
    public static Optional<String> evaluateToString(String expression, Map<String, Object> vars) {
        Object rst = evaluate(expression, vars);
        // Non-string results, including null, become empty rather than being converted with
        // toString.
        if (!(rst instanceof String)) {
            Logger.debug(LOG_TAG, "expression value should be string.");
            return Optional.empty();
        }
        return Optional.of((String) rst);
    }

    /**
     * Strips at most one leading "{" and one trailing "}", independently; "{a}" becomes "a" and
     * "{{a}}" becomes "{a}".
     */
    private static String normalizeExpression(@NonNull String expression) {
        String eval = expression;
        if (eval.startsWith("{")) {
            eval = eval.substring(1);
        }

        return eval.endsWith("}") ? eval.substring(0, eval.length() - 1) : eval;
    }
}
