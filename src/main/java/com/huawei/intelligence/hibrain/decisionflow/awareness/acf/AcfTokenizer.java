/*
 * Splits an expression into tokens: letters, digits and underscores collect into words, each
 * parenthesis is always a token of its own, and spaces only separate. For (a and b)or c it returns
 * (, a, and, b, ), or, c.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lexer for arbitrary composed fence expression.
 */
public class AcfTokenizer {
    private final static char LEFT_PAREN = '(';
    private final static char RIGHT_PAREN = ')';
    private final static char SPACE = ' ';

    private String expression;

    private List<String> tokens;

    private StringBuilder currentToken;

    public AcfTokenizer(String expression) {
        this.expression = expression;
        this.tokens = new ArrayList<>();
        this.currentToken = new StringBuilder();
    }

    /**
     * Skips an empty buffer, so runs of spaces or a space beside a parenthesis add no empty token.
     */
    private void flushToken() {
        String token = currentToken.toString();
        if (!TextUtils.isEmpty(token)) {
            tokens.add(token);
        }
        currentToken = new StringBuilder();
    }

    public List<String> tokenize() throws DecisionflowException {
        if (TextUtils.isEmpty(expression)) {
            throw new DecisionflowException("expression should not be empty");
        } else if (!expression.matches("[0-9A-Za-z_() ]*")) {
            throw new DecisionflowException("expression %s contains special char", expression);
        }

        for (char ch : expression.toCharArray()) {
            switch (ch) {
                case LEFT_PAREN:
                    flushToken();
                    tokens.add(String.valueOf(LEFT_PAREN));
                    break;
                case RIGHT_PAREN:
                    flushToken();
                    tokens.add(String.valueOf(RIGHT_PAREN));
                    break;
                case SPACE:
                    flushToken();
                    break;
                default:
                    currentToken.append(ch);
                    break;
            }
        }

        // Emits a word that runs to the end of the expression. An expression of only spaces yields
        // an empty list, which AcfParser rejects.
        flushToken();
        return tokens;
    }
}
