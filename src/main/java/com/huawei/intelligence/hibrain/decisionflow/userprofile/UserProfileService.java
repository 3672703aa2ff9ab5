/*
 * Declares a lookup in a named table by a map of key values, answered directly or as a future.
 */
package com.huawei.intelligence.hibrain.decisionflow.userprofile;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface UserProfileService {
    CompletableFuture<Map<String, Object>> queryAsync(String table, Map<String, Object> key);

    Map<String, Object> querySync(String table, Map<String, Object> key);
}
