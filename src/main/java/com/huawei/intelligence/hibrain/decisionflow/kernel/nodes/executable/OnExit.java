/*
 * Adds no state or behavior to Executable; only the type differs.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable;

public class OnExit extends Executable {
    private static final long serialVersionUID = 1L;
}
