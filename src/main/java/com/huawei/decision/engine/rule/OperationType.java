/*
 * Operator token kinds: two-operand, one-operand, and left or right bracket.
 */
package com.huawei.decision.engine.rule;

/**
 * 双目运算或单目运算
 *
 * 单目运算符：运算对象的数量只有一个。如逻辑运算符中的逻辑非：!
 *
 * 双目运算符：运算对象的数量有两个。如逻辑运算符中的逻辑与：&&、逻辑或：||
 */
public enum OperationType {
    BINOCULAR,
    MONOCULAR,
    LEFT_BRACKET,
    RIGHT_BRACKET
}
