/*
 * Static pass-through to com.huawei.common.DataCache for keyed reads and writes, plus a read that
 * is typed as a list.
 */
package com.huawei.decision.integration.operator.datacenter;

import java.util.Collections;
import java.util.List;

public class DataCache {
    private DataCache() {}

    public static Object get(String key) {
        return com.huawei.common.DataCache.get(key);
    }

    @SuppressWarnings("unchecked")
    public static List<String> getList(String key) {
        Object res = com.huawei.common.DataCache.get(key);
        // The cast does not check element types, so any List comes back as is; a null or non-List
        // value yields Collections.emptyList().
        return (res != null && res instanceof List) ? (List<String>)res : Collections.emptyList();
    }

    public static void set(String key, Object value) {
        com.huawei.common.DataCache.set(key, value);
    }

    public static void setList(String key, List<String> list) {
        com.huawei.common.DataCache.set(key, list);
    }
}
