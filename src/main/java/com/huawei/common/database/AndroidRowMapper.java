/*
 * Callback contract for turning cursor rows into entries of a string-keyed map; the implementation
 * chooses the key and may fail a row with IntelligenceRuntimeException.
 */
package com.huawei.common.database;

import android.database.Cursor;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Map;

import lombok.NonNull;

/**
 * Maps the rows of a cursor into a result map: init runs once before the first row, mapRow for each
 * row.
 *
 * @param <T> type of a mapped row
 */
public interface AndroidRowMapper<T> {
    void init(@NonNull Cursor cursor);

    void mapRow(@NonNull Cursor cursor, @NonNull Map<String, T> foundResult) throws IntelligenceRuntimeException;
}
