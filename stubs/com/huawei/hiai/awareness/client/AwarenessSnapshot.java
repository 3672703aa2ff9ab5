/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

/**
 * A request for the current value of one kind of awareness data.
 */
public class AwarenessSnapshot extends ArgsHolder<AwarenessSnapshot> {
    private final int type;

    private AwarenessSnapshot(int type) {
        this.type = type;
    }

    public static AwarenessSnapshot create(int type) {
        return new AwarenessSnapshot(type);
    }

    public int getType() {
        return type;
    }
}
