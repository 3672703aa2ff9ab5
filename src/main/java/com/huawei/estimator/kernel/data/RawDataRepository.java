package com.huawei.estimator.kernel.data;

import java.util.List;
import java.util.Optional;

/**
 * Raw data repository providing stored items and real time items;
 */
public interface RawDataRepository {

    /**
     * Entrance of the storage retrieving;
     *
     * The two timestamps are supposed to describe the desired timestamp x in an half-open interval [startTimestamp, endTimestamp).
     *
     * @param startTimestamp the lower bound timestamp (exactly inclusive) of the key's items;
     * @param endTimestamp the upper bound timestamp (exactly exclusive) of the key's items;
     * @return the items with type RawItem sorted by timestamp ascending;
     */
    List<RawItem> queryStoredItems(String key, long startTimestamp, long endTimestamp);

    /**
     * Same half-open [startTimestamp, endTimestamp) range convention as the stored query.
     */
    List<RawItem> queryRealTimeItems(String key, long startTimestamp, long endTimestamp);

    /**
     * Empty result signals that no real-time item falls in the range.
     */
    Optional<RawItem> queryRealTimeFirstItem(String key, long startTimestamp, long endTimestamp);

}
