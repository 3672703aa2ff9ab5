/*
 * Evaluates boolean expressions built from "true"/"false" operands, & (which binds tighter), | and
 * parentheses. logicCalculate clears the two stacks, and expressionToStack converts the infix text
 * to postfix on postFixStack, using ',' as a sentinel at the bottom of opStack. The postfix stack
 * is then reversed so that popping returns tokens from first to last, and stackProcess reduces it
 * to a single value. Both stacks are instance fields, so all calls on one instance share them.
 * Stack underflow or an unexpected operator is caught and reported as false.
 */
package com.huawei.hosp.sift.cal;

import com.huawei.common.util.Logger;

import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

/**
 * 逻辑表达式计算器
 *
 */
public class LogicCalculator {
    private static final String TAG = "LogicCalculator";
    /**
     * 操作数逆波兰堆栈
     */
    private Stack<String> postFixStack = new Stack<>();
    /**
     * 操作符堆栈
     */
    private Stack<Character> opStack = new Stack<>();

    /**
     * 操作符优先级
     */
    private HashMap<Character, Integer> operaPriority = new HashMap<Character, Integer>() {
        {
            // '(' has the lowest priority, so an operator arriving inside parentheses never pops
            // the '(' beneath it. ')' is handled by its own branch rather than by this priority.
            put('(', 0);
            put('|', 1);
            put('&', 2);
            put(')', 3);
        }

    };

    /**
     * 当前操作符入栈处理，遇到右括号时弹出至左括号
     */
    private void bracketsProcess(char curOp) throws EmptyStackException {
        // During normal parsing the ',' sentinel keeps opStack non-empty, so this peek only throws
        // on a malformed expression.
        char peekOp = opStack.peek();
        boolean condition = curOp == ')';
        if (condition) {
            // An unmatched ')' pops through the sentinel until the stack is empty and throws
            // EmptyStackException, which logicCalculate turns into false.
            while (opStack.peek() != '(') {
                postFixStack.push(String.valueOf(opStack.pop()));
            }
            opStack.pop(); // 把这个'('丢弃
        } else {
            // Pops stacked operators of equal or higher priority, which makes equal operators
            // left-associative. For "true|false&true", '&' stays above '|' and the postfix becomes
            // true false true & |. Popping stops at the ',' sentinel.
            while (curOp != '(' && peekOp != ',' && operatorCompare(curOp, peekOp)) {
                postFixStack.push(String.valueOf(opStack.pop()));
                peekOp = opStack.peek();
            }
            opStack.push(curOp);
        }
    }

    /**
     * 表达式计算,p1 op p2 = result,result = 计算p1和p2的表达式
     *
     * @param lValue  左值
     * @param rValue  右值
     * @param operate 操作符
     * @return result result = p1 op p2 的值
     */
    private String calcElement(String lValue, String rValue, char operate) throws IllegalStateException {
        // Both operands must be exactly "true" or "false", in lower case and without spaces.
        // Anything else returns "", which stackProcess treats as a failed evaluation.
        if (!("true".equals(lValue) || "false".equals(lValue)) || !("true".equals(rValue) || "false".equals(
                rValue))) {
            Logger.warn(TAG, "parameter not right");
            return "";
        }

        String result;
        switch (operate) {
            case '&':
                result = String.valueOf(Boolean.parseBoolean(lValue) && Boolean.parseBoolean(rValue));
                break;
            case '|':
                result = String.valueOf(Boolean.parseBoolean(lValue) || Boolean.parseBoolean(rValue));
                break;
            default:
                // A '(' that reaches evaluation, left over from an unmatched opening bracket, ends
                // up here. The exception is caught in logicCalculate.
                throw new IllegalStateException("Unexpected value: " + operate);
        }
        return result;
    }

    private void clearStack() {
        postFixStack.clear();
        opStack.clear();
    }

    /**
     * 处理逻辑表达式 转换为逆波兰表达式
     */
    private void expressionToStack(String expression) throws EmptyStackException {
        // The ',' sentinel marks the bottom of this expression's operators for bracketsProcess and
        // opToFixStack.
        opStack.push(',');
        char[] chars = expression.toCharArray();
        int num = 0;
        int tempStart = 0;
        boolean numString = true;
        for (char c : chars) {
            if (isOperator(c)) {
                // num counts the operand characters since the last operator, and tempStart is
                // where they begin. For "true&false", the '&' pushes "true", and tempStart moves
                // to 5.
                if (num > 0 && tempStart + num <= chars.length) {
                    postFixStack.push(new String(chars, tempStart, num));
                }
                tempStart += num + 1;
                num = 0;
                bracketsProcess(c);
                numString = false;
            } else {
                num++;
                numString = true;
            }
        }
        // Pushes the final operand, which follows the last operator.
        if (num > 1 || (num == 1 && numString)) {
            postFixStack.push(new String(chars, tempStart, num));
        }
        opToFixStack();
    }

    /**
     * 剩余操作符出栈
     */
    private void opToFixStack() {
        // Moves any remaining operators, including an unmatched '(', to the postfix output down to
        // the sentinel.
        while (opStack.peek() != ',') {
            postFixStack.push(String.valueOf(opStack.pop()));
        }
        opStack.pop(); // 把','丢弃
    }

    /**
     * 优先级比较
     *
     * @param curOp  当前进来的操作符
     * @param peekOp 操作符堆栈顶的操作符
     * @return true=栈顶操作符优先级不低于curOp，false=curOp优先级更高或优先级未知
     */
    private boolean operatorCompare(char curOp, char peekOp) {
        Integer currentPriority = operaPriority.get(curOp);
        Integer stackPriority = operaPriority.get(peekOp);
        // The ',' sentinel has no priority entry, so comparing against it never causes a pop.
        if (currentPriority == null || stackPriority == null) {
            Logger.warn(TAG, "curPriority peekPriority is null!");
            return false;
        }

        return stackPriority >= currentPriority;
    }

    /**
     * 处理后缀表达式
     */
    private boolean stackProcess() {
        // 临时堆栈
        Stack<String> numTmpStack = new Stack<>();
        while (!postFixStack.isEmpty()) {
            String tmpNum = postFixStack.pop();
            // Operator tokens are single characters, so the first character is enough to tell an
            // operator from an operand.
            if (!isOperator(tmpNum.charAt(0))) {
                numTmpStack.push(tmpNum);
            } else {
                // The right operand comes off first because the stack is last-in first-out. If too
                // few operands remain, as with "true&", an EmptyStackException is thrown and
                // caught by the caller.
                String rightValue = numTmpStack.pop();
                String leftValue = numTmpStack.pop();
                String result = calcElement(leftValue, rightValue, tmpNum.charAt(0));
                if ("".equals(result)) {
                    // Clears the shared stacks on failure so that no leftover tokens reach the
                    // next call.
                    clearStack();
                    return false;
                }
                numTmpStack.push(result);
            }
        }
        // The remaining top value, "true" or "false", is parsed back to a boolean.
        return Boolean.parseBoolean(numTmpStack.pop());
    }

    /**
     * 逻辑表达式计算：p1 op p2 & p3或与表达式
     *
     * @return 表达式计算结果，表达式为空或计算异常时返回false
     */
    public boolean logicCalculate(String expression) {
        Logger.info(TAG, "expression is %s", expression);
        if (expression == null || expression.isEmpty()) {
            return false;
        }

        boolean calculateResult = false;
        try {
            // Clears both stacks first, so leftovers from an earlier call that threw cannot mix
            // into this expression.
            clearStack();
            expressionToStack(expression);
            // After the conversion the first token is at the bottom, so reversing lets
            // stackProcess pop tokens in reading order.
            Collections.reverse(postFixStack);
            calculateResult = stackProcess();
        } catch (EmptyStackException | IllegalStateException exp) {
            Logger.error(TAG, "Stack is empty, IllegalStateException state!");
        }
        Logger.info(TAG, "calculateResult is %b", calculateResult);
        return calculateResult;
    }

    private boolean isOperator(char character) {
        return character == '&' || character == '|' || character == '(' || character == ')';
    }
}
