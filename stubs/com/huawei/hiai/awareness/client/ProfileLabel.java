/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

/**
 * A request for user profile labels of one kind.
 */
public class ProfileLabel extends ArgsHolder<ProfileLabel> {
    private final int type;

    private ProfileLabel(int type) {
        this.type = type;
    }

    public static ProfileLabel create(int type) {
        return new ProfileLabel(type);
    }

    public int getType() {
        return type;
    }
}
