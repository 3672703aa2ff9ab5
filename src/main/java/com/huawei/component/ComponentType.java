/*
 * Three component kinds, each with an index equal to its declaration order and an origin id where
 * the ids of that kind start.
 */
package com.huawei.component;

/**
 * Component type, defining the index of the type and the starting id of components of this type.
 */
public enum ComponentType {
    /**
     * Atom components, ids start at 0.
     */
    ATOM_CPT(0, 0),

    /**
     * Aggregation components, ids start at 200.
     */
    POLYMERIC_CPT(1, 200),

    /**
     * Business components, ids start at 1000.
     */
    BUSINESS_CPT(2, 1000);

    private int index;
    /**
     * First id of this type's range, such as 200 for POLYMERIC_CPT; nothing here assigns ids from
     * it.
     */
    private int originId;

    ComponentType(int index, int originId) {
        this.index = index;
        this.originId = originId;
    }

    public int getIndex() {
        return index;
    }

    public int getOriginId() {
        return originId;
    }
}
