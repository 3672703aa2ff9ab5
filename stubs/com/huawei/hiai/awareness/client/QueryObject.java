/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

/**
 * A named query with its arguments.
 */
public class QueryObject extends ArgsHolder<QueryObject> {
    private final String name;

    private QueryObject(String name) {
        this.name = name;
    }

    public static QueryObject create(String name) {
        return new QueryObject(name);
    }

    public String getName() {
        return name;
    }
}
