/*
 * Typed setters for one row's values keyed by column name, as created by Database.newColumnValues
 * and passed to insert, update and insertOrUpdate.
 */
package com.huawei.intelligence.hibrain.devicedb;

import lombok.NonNull;

public interface ColumnValues {
    void putBoolean(@NonNull String key, boolean value);

    void putByteArray(@NonNull String key, @NonNull byte[] value);

    void putDouble(@NonNull String key, double value);

    void putFloat(@NonNull String key, float value);

    void putInteger(@NonNull String key, int value);

    void putLong(@NonNull String key, long value);

    void putString(@NonNull String key, String value);
}
