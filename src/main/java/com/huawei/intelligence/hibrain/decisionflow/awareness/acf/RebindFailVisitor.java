/*
 * Walks the tree and records whether any atomic fence node holds a registered key listed among the
 * rebind-failure map's keys.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import java.util.Map;

import lombok.Getter;

public class RebindFailVisitor implements Visitor {
    @Getter
    private boolean rebindFailed;
    private Map<String, Object> rebindFailInfo;

    public RebindFailVisitor(Map<String, Object> rebindFailInfo) {
        this.rebindFailInfo = rebindFailInfo;
    }

    private boolean matchesRebindFail(AcfNode acfNode) {
        if (!(acfNode instanceof AtomicFenceNode)) {
            return false;
        }
        AtomicFenceNode atomicFenceNode = (AtomicFenceNode) acfNode;
        return rebindFailInfo.keySet().stream().anyMatch(atomicFenceNode::isInChargeOf);
    }

    @Override
    public void visit(AcfNode acfNode) {
        // Once set, the flag stays true for the rest of the walk, so the result reflects any node,
        // not only the last one visited.
        rebindFailed = rebindFailed || matchesRebindFail(acfNode);
    }
}
