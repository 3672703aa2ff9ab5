/*
 * Pairs a results list with the class of its elements so the receiving side knows their type; both
 * are set once in the constructor.
 */
package com.huawei.recsys.aidl;

import java.util.List;

/**
 * Carries a list of results of one type to a callback.
 *
 * @param <T> type of the results
 */
public class HwObjectContainer<T> {
    private final Class<T> type;

    private final List<T> objects;

    public HwObjectContainer(Class<T> type, List<T> objects) {
        this.type = type;
        this.objects = objects;
    }
}
