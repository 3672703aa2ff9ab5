/*
 * Implements TraceReport as a no-op. Every mutating, updating or reporting call only logs the "not
 * supported!" warning and keeps no state. Queries return empty results: an empty JsonObject for
 * suggestions and an empty Optional for trace ids. toString returns the warning text itself.
 */
package com.huawei.atom.awareness.ca.trace;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * dummy reporter that supports no trace operation.
 */
@DecisionflowImportable
public class DummyReporter implements TraceReport {
    private static final String TAG = "DummyReporter";
    private static final String ERR_MSG = "not supported!";

    @Override
    public void addTrace(TraceInfo record) {
        Logger.warn(TAG, ERR_MSG);
    }

    @Override
    public JsonObject genTraceInfoForSuggestion(Set<String> poiTypes) {
        Logger.warn(TAG, ERR_MSG);
        // Returns a new empty JsonObject on each call, so callers always receive a non-null object
        // with no scene ids.
        return new JsonObject();
    }

    @Override
    public Optional<String> getTraceId(String sceneId) {
        // Unlike the other methods, this one logs nothing; every lookup simply reports no trace.
        return Optional.empty();
    }

    @Override
    public void logForAllTrace(TraceReportCode resultCode) {
        Logger.warn(TAG, ERR_MSG);
    }

    @Override
    public void logTrace(String traceId, TraceReportCode traceReportCode) {
        Logger.warn(TAG, ERR_MSG);
    }

    @Override
    public void report() {
        Logger.warn(TAG, ERR_MSG);
    }

    @Override
    public void reportIfAllLogged() {
        Logger.warn(TAG, ERR_MSG);
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the constant message instead of listing traces, since none are ever stored.
        return ERR_MSG;
    }

    @Override
    public void updateResultForScene(Set<String> sceneIdSet, TraceReportCode resultCode) {
        Logger.warn(TAG, ERR_MSG);
    }

    @Override
    public void updateSceneInfoToTrace() {
        Logger.warn(TAG, ERR_MSG);
    }

    @Override
    public void updateSceneInfoToTraceForPoi(Map<?, ?> collectItem) {
        Logger.warn(TAG, ERR_MSG);
    }

    @Override
    public void updateSceneInfoToTrace(String sceneId) {
        Logger.warn(TAG, ERR_MSG);
    }

    @Override
    public void updateSceneInfoToTraceForPoi(String collectItem) {
        Logger.warn(TAG, ERR_MSG);
    }
}
