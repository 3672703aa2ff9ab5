/*
 * Routes each raw-item query to the first item repository whose shouldResolve accepts the key and
 * returns that repository's result unchanged. A key that no repository claims gives an empty
 * Optional or an empty list. The repository list is rebuilt, with a new short-memory repository
 * instance, on every query.
 */
package com.huawei.estimator.kernel.data;

import com.huawei.estimator.kernel.data.feature.ShortMemoryItemRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * RawDataRepository实现类
 */
public class RawDataRepositoryImpl implements RawDataRepository {
    /**
     * Order matters here: the first repository that claims a key wins, so a new repository must be
     * inserted ahead of any other that would also accept its keys.
     */
    private List<ItemRepository> getItemRepositories() {
        List<ItemRepository> itemRepositories = new ArrayList<>(1);
        itemRepositories.add(new ShortMemoryItemRepository());
        return itemRepositories;
    }

    @Override
    public Optional<RawItem> queryRealTimeFirstItem(String itemKey, long startTime, long endTime) {
        for (ItemRepository rawItemRepository : getItemRepositories()) {
            if (rawItemRepository.shouldResolve(itemKey)) {
                // Returns even when the chosen repository finds nothing; later repositories are
                // never tried for the same key.
                return rawItemRepository.queryRealTimeFirstItem(itemKey, startTime, endTime);
            }
        }
        return Optional.empty();
    }

    @Override
    public List<RawItem> queryRealTimeItems(String itemKey, long startTime, long endTime) {
        for (ItemRepository rawItemRepository : getItemRepositories()) {
            if (rawItemRepository.shouldResolve(itemKey)) {
                return rawItemRepository.queryRealTimeItems(itemKey, startTime, endTime);
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<RawItem> queryStoredItems(String itemKey, long startTime, long endTime) {
        for (ItemRepository rawItemRepository : getItemRepositories()) {
            if (rawItemRepository.shouldResolve(itemKey)) {
                return rawItemRepository.queryStoredItems(itemKey, startTime, endTime);
            }
        }
        return Collections.emptyList();
    }
}
