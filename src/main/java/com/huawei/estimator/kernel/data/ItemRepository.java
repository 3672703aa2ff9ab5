/*
 * Template base for raw-item sources: each public query first asks the subclass, through
 * shouldResolve, whether it handles the item key, and only then delegates to the matching
 * protected doQuery method. A key the subclass does not claim yields an empty Optional or an
 * immutable empty list, so the doQuery implementations only ever see keys that passed that check.
 */
package com.huawei.estimator.kernel.data;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * ItemRepository 基础类
 */
public abstract class ItemRepository implements RawDataRepository {
    @Override
    public Optional<RawItem> queryRealTimeFirstItem(String itemKey, long startTime, long endTime) {
        if (!shouldResolve(itemKey)) {
            return Optional.empty();
        }

        return doQueryRealTimeFirstItem(itemKey, startTime, endTime);
    }

    @Override
    public List<RawItem> queryRealTimeItems(String itemKey, long startTime, long endTime) {
        if (!shouldResolve(itemKey)) {
            return Collections.emptyList();
        }

        return doQueryRealTimeItems(itemKey, startTime, endTime);
    }

    @Override
    public List<RawItem> queryStoredItems(String itemKey, long startTime, long endTime) {
        if (!shouldResolve(itemKey)) {
            return Collections.emptyList();
        }

        return doQueryStoredItems(itemKey, startTime, endTime);
    }

    /**
     * Keep this cheap and free of side effects: a dispatcher may call it once to pick a
     * repository, and the public query method then calls it again before delegating.
     */
    public abstract boolean shouldResolve(String itemKey);

    protected abstract Optional<RawItem> doQueryRealTimeFirstItem(String itemKey, long startTime, long endTime);

    protected abstract List<RawItem> doQueryRealTimeItems(String itemKey, long startTime, long endTime);

    protected abstract List<RawItem> doQueryStoredItems(String itemKey, long startTime, long endTime);
}
