/*
 * Builds a fresh recognition result map for a piece of text that matched no intent, with a new map
 * on every call.
 */
package com.huawei.asr;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class AsrCache {
    private static final int INITIAL_CAPACITY = 3;

    public Map<String, Object> buildAsrResult(String text) {
        Map<String, Object> asrResult = new HashMap<>(INITIAL_CAPACITY);
        asrResult.put("origText", text);
        JsonObject intents = new JsonObject();
        intents.add("intentions", new JsonArray());
        // Stored as serialized JSON text holding an empty intentions array, not as a JsonObject.
        asrResult.put("intents", intents.toString());
        asrResult.put("isHit", 0);
        return asrResult;
    }
}
