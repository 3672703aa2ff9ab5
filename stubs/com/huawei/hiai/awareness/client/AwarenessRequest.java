/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

import android.app.PendingIntent;

/**
 * One request to the awareness service: its kind, its subject and its callbacks.
 */
public class AwarenessRequest {
    enum Kind {
        REGISTER_FENCE, UNREGISTER_FENCE, CHECK_FENCE, EXECUTE_COMMAND, SNAPSHOT, PROFILE_LABEL, QUERY
    }

    final Kind kind;
    AwarenessFence fence;
    String fenceIdentifier;
    AwarenessEnvelope envelope;
    Object query;
    OnEnvelopeReceiver receiver;
    OnResultListener resultListener;

    private AwarenessRequest(Kind kind) {
        this.kind = kind;
    }

    /**
     * The pending intent is dropped, so nothing is ever sent through it here. The library hands it
     * to the service, which sends it when the fence fires.
     */
    public static AwarenessRequest registerFence(AwarenessFence fence, PendingIntent pendingIntent) {
        AwarenessRequest request = new AwarenessRequest(Kind.REGISTER_FENCE);
        request.fence = fence;
        return request;
    }

    /**
     * Registers a fence whose firing starts the named service of the caller.
     */
    public static AwarenessRequest registerFence(AwarenessFence fence, String serviceName) {
        // The service name is dropped too, so no service of the caller is ever started by this
        // registration in the stub.
        AwarenessRequest request = new AwarenessRequest(Kind.REGISTER_FENCE);
        request.fence = fence;
        return request;
    }

    public static AwarenessRequest unregisterFence(AwarenessFence fence) {
        AwarenessRequest request = new AwarenessRequest(Kind.UNREGISTER_FENCE);
        request.fence = fence;
        return request;
    }

    public static AwarenessRequest unregisterFence(String identifier) {
        AwarenessRequest request = new AwarenessRequest(Kind.UNREGISTER_FENCE);
        request.fenceIdentifier = identifier;
        return request;
    }

    public static AwarenessRequest checkFence(AwarenessFence fence) {
        AwarenessRequest request = new AwarenessRequest(Kind.CHECK_FENCE);
        request.fence = fence;
        return request;
    }

    public static AwarenessRequest executeCommand(AwarenessEnvelope envelope) {
        AwarenessRequest request = new AwarenessRequest(Kind.EXECUTE_COMMAND);
        request.envelope = envelope;
        return request;
    }

    public static AwarenessRequest getSnapshot(AwarenessSnapshot snapshot, OnEnvelopeReceiver receiver) {
        AwarenessRequest request = new AwarenessRequest(Kind.SNAPSHOT);
        request.query = snapshot;
        request.receiver = receiver;
        return request;
    }

    public static AwarenessRequest getProfileLabel(ProfileLabel label, OnEnvelopeReceiver receiver) {
        AwarenessRequest request = new AwarenessRequest(Kind.PROFILE_LABEL);
        request.query = label;
        request.receiver = receiver;
        return request;
    }

    public static AwarenessRequest buildQuery(String name, QueryObject queryObject, OnEnvelopeReceiver receiver) {
        AwarenessRequest request = new AwarenessRequest(Kind.QUERY);
        request.query = queryObject;
        request.receiver = receiver;
        return request;
    }

    public AwarenessRequest addOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    /**
     * The identifier of the fence this request is about, or null.
     */
    String fenceId() {
        if (fenceIdentifier != null) {
            return fenceIdentifier;
        }
        return fence == null ? null : fence.getIdentifier();
    }
}
