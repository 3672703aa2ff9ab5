/*
 * Adapts ColumnValues onto Android's ContentValues, so database code can collect
 * column-name-to-value pairs through the interface, while getValues hands the wrapped object to
 * code that needs the Android type.
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.content.ContentValues;

import lombok.NonNull;

public class AndroidColumnValues implements ColumnValues {
    private final ContentValues values;

    public AndroidColumnValues() {
        this(new ContentValues());
    }

    /**
     * Wraps the given instance without copying it, so every put through this adapter is visible in
     * the caller's ContentValues.
     */
    public AndroidColumnValues(ContentValues values) {
        this.values = values;
    }

    public ContentValues getValues() {
        return this.values;
    }

    @Override
    public void putBoolean(@NonNull String key, boolean value) {
        // Each put stores the value under the column name and replaces any earlier value for the
        // same key.
        values.put(key, value);
    }

    @Override
    public void putByteArray(@NonNull String key, @NonNull byte[] value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(@NonNull String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putFloat(@NonNull String key, float value) {
        values.put(key, value);
    }

    @Override
    public void putInteger(@NonNull String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putLong(@NonNull String key, long value) {
        values.put(key, value);
    }

    @Override
    public void putString(@NonNull String key, String value) {
        // value may be null, and ContentValues then holds a null entry for that column.
        values.put(key, value);
    }
}
