/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

import android.content.Intent;
import android.os.Bundle;

/**
 * A fence of one type with its identifier and arguments. A fired fence travels in an Intent
 * under EXTRA_FENCE, with its state under EXTRA_STATE.
 */
public class AwarenessFence {
    public static final String EXTRA_FENCE = "com.huawei.hiai.awareness.fence";
    public static final String EXTRA_STATE = "com.huawei.hiai.awareness.fence_state";
    private static final String KEY_TYPE = "type";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_ARGS = "args";

    private final String type;
    private final Bundle args;
    private String identifier;
    private FenceState state;

    private AwarenessFence(String type, Bundle args) {
        this.type = type;
        this.args = args;
    }

    public static AwarenessFence create(String type) {
        return new AwarenessFence(type, new Bundle());
    }

    /**
     * The fired fence carried by the intent, or null when it carries none.
     */
    public static AwarenessFence parseFrom(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getBundleExtra(EXTRA_FENCE);
        if (bundle == null) {
            return null;
        }
        Bundle args = bundle.getBundle(KEY_ARGS);
        AwarenessFence fence = new AwarenessFence(bundle.getString(KEY_TYPE), args == null ? new Bundle() : args);
        fence.identifier = bundle.getString(KEY_IDENTIFIER);
        Bundle stateExtras = intent.getBundleExtra(EXTRA_STATE);
        fence.state = stateExtras == null ? null : new FenceState(stateExtras);
        return fence;
    }

    /**
     * The fence as the Bundle that parseFrom reads.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        bundle.putString(KEY_IDENTIFIER, identifier);
        bundle.putBundle(KEY_ARGS, args);
        return bundle;
    }

    public String getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public AwarenessFence setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public Bundle getArgs() {
        return args;
    }

    public FenceState getState() {
        return state;
    }

    public AwarenessFence putArg(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    public AwarenessFence putArg(String key, String value) {
        args.putString(key, value);
        return this;
    }
}
