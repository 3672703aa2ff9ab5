/*
 * Holds an event name and its extras as strings that are never null. Both start as empty strings,
 * and each setter turns null into the empty string. This is why equals and hashCode can call
 * methods on the fields without null checks.
 */
package com.huawei.atom.data.jsondata;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Getter;

@Getter
@DecisionflowImportable
public class ReRegisterCaInfo {
    @DecisionflowImportable
    private String eventName = "";

    @DecisionflowImportable
    private String eventExtras = "";

    public void setEventName(String eventName) {
        if (eventName == null) {
            this.eventName = "";
        } else {
            this.eventName = eventName;
        }
    }

    public void setEventExtras(String eventExtras) {
        if (eventExtras == null) {
            this.eventExtras = "";
        } else {
            this.eventExtras = eventExtras;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof ReRegisterCaInfo) {
            ReRegisterCaInfo another = (ReRegisterCaInfo) obj;
            // Both strings must match exactly, with case counted; equals never sees a null field
            // because of the setters.
            return another.eventName.equals(this.eventName) && another.eventExtras.equals(this.eventExtras);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplying the two String hashes keeps equal objects at equal codes, because equals
        // compares the same two fields. The product may overflow int, which Java wraps silently.
        return eventName.hashCode() * eventExtras.hashCode() ;
    }
}
