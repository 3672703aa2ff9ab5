package com.huawei.agent.sort;

import java.util.List;

/**
 * sorter
 *
 */
public interface Sorter<T> {
    /**
     * sort device
     *
     * @param scene scene
     * @param deviceList device list
     */
    void sort(String scene, List<T> deviceList);
}
