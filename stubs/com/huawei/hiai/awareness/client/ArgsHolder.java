/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * Arguments of a snapshot, query, label or envelope, kept in a Bundle; each putArg returns the
 * holder so calls chain.
 *
 * @param <T> the holder's own type
 */
abstract class ArgsHolder<T extends ArgsHolder<T>> {
    final Bundle args = new Bundle();

    public Bundle getArgs() {
        return args;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T putArg(String key, int value) {
        args.putInt(key, value);
        return self();
    }

    public T putArg(String key, long value) {
        args.putLong(key, value);
        return self();
    }

    public T putArg(String key, boolean value) {
        args.putBoolean(key, value);
        return self();
    }

    public T putArg(String key, byte value) {
        args.putByte(key, value);
        return self();
    }

    public T putArg(String key, double value) {
        args.putDouble(key, value);
        return self();
    }

    public T putArg(String key, Integer value) {
        args.putSerializable(key, value);
        return self();
    }

    public T putArg(String key, Long value) {
        args.putSerializable(key, value);
        return self();
    }

    public T putArg(String key, Boolean value) {
        args.putSerializable(key, value);
        return self();
    }

    public T putArg(String key, Byte value) {
        args.putSerializable(key, value);
        return self();
    }

    public T putArg(String key, Double value) {
        args.putSerializable(key, value);
        return self();
    }

    public T putArg(String key, String value) {
        args.putString(key, value);
        return self();
    }

    public T putArg(String key, String[] value) {
        args.putStringArray(key, value);
        return self();
    }

    public T putArg(String key, byte[] value) {
        args.putByteArray(key, value);
        return self();
    }

    public T putArg(String key, Bundle value) {
        args.putBundle(key, value);
        return self();
    }
}
