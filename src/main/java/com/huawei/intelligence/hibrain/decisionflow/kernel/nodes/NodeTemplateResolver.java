/*
 * A node id is resolved to its template, with the purpose telling a run apart from a restore.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;

public interface NodeTemplateResolver {
    NodeTemplate resolve(String nodeId, Purpose purpose) throws DecisionflowException;

    enum Purpose {
        FOR_RUN, FOR_REINCARNATION
    }
}
