/*
 * Logical operators with their symbol and operand kind; Pattern stores a list of them, but its
 * matching reads none of them.
 */
package com.huawei.decision.engine.rule;

/**
 * 支持非、与、或
 */
public enum Operation {
    AND("&&", OperationType.BINOCULAR),
    OR("||", OperationType.BINOCULAR),
    NOR("!", OperationType.MONOCULAR);

    private String symbol;
    private OperationType operationType;

    Operation(String symbol, OperationType operationType) {
        this.symbol = symbol;
        this.operationType = operationType;
    }

}
