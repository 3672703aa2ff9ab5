/*
 * Counts passes through a loop in a decision flow. Each run increments a counter kept in the
 * context under circulationKey and writes to outputKey whether the loop may continue. Because the
 * counter lives in the context, it carries across runs that share that context.
 */
package com.huawei.atom.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

/**
 * 设置循环：每执行一次将上下文中 circulationKey 的循环次数加一，
 * 并在 outputKey 中输出是否仍可继续循环（次数不超过 maxCirculation）
 */
public class SetCirculationAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private String circulationKey;

    private String outputKey;

    /**
     * Defaults to 1, so without a configured limit only the first run outputs true.
     */
    private long maxCirculation = 1L;

    @Override
    public void checkSanity() {
        expectNonEmptyOf("circulationKey", circulationKey);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // An absent counter reads as 0. With maxCirculation 2: run 1 stores 1 and outputs true,
        // run 2 stores 2 and outputs true, and run 3 stores 3 and outputs false. The counter keeps
        // growing past the limit.
        long circulation = context.getLong(circulationKey, 0L) + 1;
        context.put(circulationKey, circulation);
        context.put(outputKey, circulation <= maxCirculation);
    }

    public void setCirculationKey(String circulationKey) {
        this.circulationKey = circulationKey;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    /**
     * Takes text and parses it, so non-numeric text throws NumberFormatException when the action
     * is configured.
     */
    public void setMaxCirculation(String maxCirculation) {
        this.maxCirculation = Long.parseLong(maxCirculation);
    }
}
