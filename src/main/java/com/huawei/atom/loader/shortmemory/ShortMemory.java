package com.huawei.atom.loader.shortmemory;

import java.util.Map;

/**
 * Access interface for short memory, supply a function to query short memory data
 *
 */
interface ShortMemory {
    /**
     * query short memory data
     *
     * @param queryKey used when querying short memory data
     * @param args query arguments, may be null
     * @return data stored by short memory, or empty string on failure
     */
    String getShortMemoryDataBy(String queryKey, Map<String, Object> args);
}
