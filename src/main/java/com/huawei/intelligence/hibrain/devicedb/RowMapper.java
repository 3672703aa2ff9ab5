/*
 * Fills the result map of rowQuery: init resolves column indexes, then mapRow puts each row under
 * a key it chooses.
 */
package com.huawei.intelligence.hibrain.devicedb;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Map;

import lombok.NonNull;

public interface RowMapper<T> {
    void init(@NonNull RowValues row);

    void mapRow(@NonNull RowValues row, @NonNull Map<String, T> cache) throws IntelligenceRuntimeException;
}
