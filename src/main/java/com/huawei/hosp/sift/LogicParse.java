/*
 * Validates a boolean expression of operands joined by & and |, with parentheses, and extracts its
 * operand names. expressionCheck walks the characters once, checking which characters are allowed,
 * where each operator sits relative to its neighbours, and that brackets balance, using a stack.
 * Only when that check succeeds does elementParse split on the operators, and elementParseUniq
 * then drops repeats. Null, empty or invalid input yields an empty list.
 */
package com.huawei.hosp.sift;

import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;
import java.util.stream.Collectors;

/**
 * LogicParse
 *
 */
public class LogicParse {
    /**
     * A regex character class that matches any single operator or bracket.
     */
    private static final String OPERATOR_SPLIT = "[|&()]";

    private static final String TAG = "LogicParse";

    public static List<String> elementParse(String logic) {
        if (logic == null || logic.isEmpty()) {
            Logger.warn(TAG, "Logicdata is null or empty!");
            return Collections.emptyList();
        }
        if (!expressionCheck(logic)) {
            Logger.warn(TAG, "expression is illegal!");
            return Collections.emptyList();
        }
        // Adjacent operators such as &( leave empty strings, which are removed below; a&(b|c)
        // splits into a, empty, b, c and ends as [a, b, c].
        String[] elements = logic.split(OPERATOR_SPLIT);
        List<String> filterResult = new ArrayList<>(Arrays.asList(elements));
        filterResult.removeAll(Arrays.asList("", null));

        return filterResult;
    }

    /**
     * Keeps the order of first occurrence, so a|a&b gives [a, b].
     */
    public static List<String> elementParseUniq(String logic) {
        return elementParse(logic).stream()
                .distinct()
                .collect(Collectors.toList());
    }

    private static boolean expressionCheck(String expression) {
        Stack<Character> opsStack = new Stack<>();
        // A trailing & is appended so the last real character always has a next character to
        // inspect; the loop stops before reaching it.
        String legalExpression = expression.concat(String.valueOf('&'));
        char[] legalCharArr = legalExpression.toCharArray();
        for (int i = 0; i < legalCharArr.length - 1; i++) {
            if (!isLegalExpression(legalCharArr[i]) || !operatorCheck(legalCharArr, i, legalCharArr.length)) {
                return false;
            }
            if (legalCharArr[i] == '(') {
                opsStack.push(legalCharArr[i]);
            }

            if (legalCharArr[i] == ')') {
                // A closing bracket with no open one fails at once, and open brackets left over
                // fail at the end.
                if (opsStack.isEmpty()) {
                    return false;
                }
                try {
                    opsStack.pop();
                } catch (EmptyStackException ese) {
                    Logger.error(TAG, "expression is not right,EmptyStackException");
                }
            }
        }
        return opsStack.isEmpty();
    }

    private static boolean isLegalExpression(char element) {
        // Only letters, digits, '.', '_', '/' and the four operators are accepted, so a space
        // makes the expression invalid.
        boolean spChar = element == '.' || element == '_' || element == '/';
        return Character.isLetterOrDigit(element) || spChar || isOperator(element);
    }

    private static boolean rightOpsCheck(int index, char currentEle, int length) {
        // An operator in the last real position is allowed only if it is ')'; length counts the
        // appended character.
        return index != length - 2 || currentEle == ')';
    }

    private static boolean leftOpsCheck(int index, char currentEle) {
        // An operator in the first position is allowed only if it is '('.
        return index != 0 || currentEle == '(';
    }

    private static boolean operatorCheck(char[] expressionArr, int i, int length) {
        if (!isOperator(expressionArr[i])) {
            return true;
        }
        if (!leftOpsCheck(i, expressionArr[i])) {
            return false;
        }
        if (!rightOpsCheck(i, expressionArr[i], length)) {
            return false;
        }
        // Position 0 has no previous character and has already passed the first-position check.
        if (i <= 0) {
            return true;
        }
        return neighbourCheck(expressionArr[i - 1], expressionArr[i], expressionArr[i + 1]);
    }

    private static boolean isOperator(char operator) {
        boolean andOp = operator == '&';
        boolean orOp = operator == '|';
        boolean leftBracketOp = operator == '(';
        boolean rightBracketOp = operator == ')';
        return andOp || orOp || leftBracketOp || rightBracketOp;
    }

    /**
     * After an operator, '(' is allowed unless it follows ')', while ')', & and | are allowed only
     * after ')'; so a&&b, )( and () are rejected. After an operand, '(' is rejected and ')' needs
     * an operator next, so a)b fails.
     */
    private static boolean neighbourCheck(char prevEle, char currentEle, char nextEle) {
        boolean isCur;
        boolean isNext;
        if (isOperator(prevEle)) {
            isCur = (currentEle == '(' && prevEle != ')') || (currentEle == ')' && prevEle == ')');
            isNext = (currentEle == '&' || currentEle == '|') && prevEle == ')';
            return isCur || isNext;
        }
        return currentEle != '(' && (currentEle != ')' || isOperator(nextEle));
    }
}
