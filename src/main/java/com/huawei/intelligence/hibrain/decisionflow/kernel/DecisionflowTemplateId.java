/*
 * Key pairing a template id with its version; Lombok @Data derives equals and hashCode from both
 * fields, so it can serve as a map key.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import java.io.Serializable;

import lombok.Data;
import lombok.NonNull;

/**
 * 极简的唯一键
 */
@Data
public class DecisionflowTemplateId implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final int version;

    /**
     * Keys with different ids never compare; (a,1) is older than (a,2).
     */
    public boolean isOlderThan(@NonNull DecisionflowTemplateId other) {
        return this.id.equals(other.id)
               && Integer.compare(this.version, other.version) < 0;
    }
}
