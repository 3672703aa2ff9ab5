/*
 * Contract for running one operation on each ACF node handed to visit.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

/**
 * 访问者模式接口，用于访问Acf树中的结点。
 */
public interface Visitor {
    void visit(AcfNode node);
}
