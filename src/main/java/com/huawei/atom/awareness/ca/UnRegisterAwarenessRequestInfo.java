/*
 * Holds what is needed to cancel one fence registration: the factory that produced the fence, a
 * task id, an optional listener and a persisted flag, all gathered through the nested builder.
 * toAwarenessRequest turns it into an unregister request, using the fence's identifier string when
 * one is set and the fence object itself otherwise. getListener loads the fence key and task id
 * into the listener before returning it. A listener handed to the builder therefore carries those
 * values only once getListener has been called.
 */
package com.huawei.atom.awareness.ca;

import android.text.TextUtils;

import com.huawei.hiai.awareness.client.AwarenessRequest;

/**
 * 围栏取消注册请求。
 *
 */
public class UnRegisterAwarenessRequestInfo {
    private AwarenessFenceFactory factory;
    private String taskId;
    private UnRegisterListener listener;
    private boolean isPersisted;

    /**
     * Package-private, so code outside this package creates instances only through builder().
     */
    UnRegisterAwarenessRequestInfo(AwarenessFenceFactory factory, String taskId, UnRegisterListener listener,
                                   boolean isPersisted) {
        this.factory = factory;
        this.taskId = taskId;
        this.listener = listener;
        this.isPersisted = isPersisted;
    }

    public static UnRegisterAwarenessRequestInfo.UnRegisterAwarenessRequestInfoBuilder builder() {
        return new UnRegisterAwarenessRequestInfo.UnRegisterAwarenessRequestInfoBuilder();
    }

    public AwarenessFenceFactory getFactory() {
        return this.factory;
    }

    /**
     * Each call writes the fence key and task id into the listener again. When a listener is
     * present, factory must be non-null, because getFenceKey is called on it.
     */
    public UnRegisterListener getListener() {
        if (listener != null) {
            listener.set(factory.getFenceKey(), taskId);
        }
        return this.listener;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public boolean isPersisted() {
        return isPersisted;
    }

    /**
     * Factory and its fence must be non-null. TextUtils.isEmpty treats null and "" alike: a fence
     * whose identifier is null or empty is unregistered by object, and one with identifier "abc"
     * is unregistered by that string.
     */
    public AwarenessRequest toAwarenessRequest() {
        String identifier = factory.getAwarenessFence().getIdentifier();
        if (TextUtils.isEmpty(identifier)) {
            return AwarenessRequest.unregisterFence(factory.getAwarenessFence());
        }
        return AwarenessRequest.unregisterFence(identifier);
    }

    /**
     * Every field starts at its default (null or false). build runs no checks, so a missing
     * factory only shows up later, in getListener or toAwarenessRequest.
     */
    public static class UnRegisterAwarenessRequestInfoBuilder {
        private AwarenessFenceFactory factory;
        private String taskId;
        private UnRegisterListener listener;
        private boolean isPersisted;

        UnRegisterAwarenessRequestInfoBuilder() {
        }

        public UnRegisterAwarenessRequestInfo build() {
            return new UnRegisterAwarenessRequestInfo(this.factory, this.taskId, this.listener, this.isPersisted);
        }

        public UnRegisterAwarenessRequestInfo.UnRegisterAwarenessRequestInfoBuilder factory(AwarenessFenceFactory factory) {
            this.factory = factory;
            return this;
        }

        public UnRegisterAwarenessRequestInfo.UnRegisterAwarenessRequestInfoBuilder isPersisted(boolean isPersisted) {
            this.isPersisted = isPersisted;
            return this;
        }

        public UnRegisterAwarenessRequestInfo.UnRegisterAwarenessRequestInfoBuilder listener(UnRegisterListener listener) {
            this.listener = listener;
            return this;
        }

        public UnRegisterAwarenessRequestInfo.UnRegisterAwarenessRequestInfoBuilder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        @Override
        public String toString() {
            return "UnRegisterAwarenessRequestInfo.UnRegisterAwarenessRequestInfoBuilder"
                    + "(factory=" + this.factory
                    + ", taskId=" + this.taskId
                    + ", listener=" + this.listener
                    + ", isPersisted=" + this.isPersisted + ")";
        }
    }
}
