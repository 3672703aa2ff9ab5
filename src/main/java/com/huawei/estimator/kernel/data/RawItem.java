package com.huawei.estimator.kernel.data;

/**
 * A raw item should behave as a single piece of raw data that consumer should trace as a leaf node of time series base tree;
 *
 */
public interface RawItem {

    /**
     * Field name under which an item's timestamp is exposed; keep it in step with getTimestamp.
     */
    String FIELD_NAME_TIMESTAMP = "timestamp";
    /**
     * Get timestamp of this raw time series item.
     *
     * <p> The timestamp instance usually represents an possible sample timestamp originated from different day;
     *
     * <p>The field is not supposed to stand for the item position!!!.
     *
     * @return timestamp of this raw time series item;
     */
    long getTimestamp();
}
