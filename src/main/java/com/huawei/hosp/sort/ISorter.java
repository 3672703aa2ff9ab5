/*
 * Defines one operation: reorder a list of items in place.
 */
package com.huawei.hosp.sort;

import java.util.List;

public interface ISorter<T> {
    void sort(List<T> devices);
}
