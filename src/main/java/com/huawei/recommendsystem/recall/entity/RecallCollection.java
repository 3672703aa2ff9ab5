/*
 * Holds recall results in a concurrent map from source key to a list of RecommendDetail, shared by
 * the recall tasks. Each task reads its key's list, puts its new results ahead of it and stores
 * the combined list back. Readers walk every entry, count by source or by service type, or strip
 * matching details from every list in place.
 */
package com.huawei.recommendsystem.recall.entity;

import android.text.TextUtils;

import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.utils.RecommendDetailHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 召回结果集合，按召回源保存推荐详情
 */
public class RecallCollection {
    private static final String TAG = "RecallCollection";
    /**
     * ConcurrentHashMap rejects null keys and values, so callers of put must pass a non-null list.
     */
    private final Map<String, List<RecommendDetail>> detailsByKey = new ConcurrentHashMap<>();

    private static boolean isKeyInList(List keys, Map.Entry entry) {
        return keys.contains(entry.getKey());
    }

    private static void removeMatching(Function<RecommendDetail, Boolean> function, List<RecommendDetail> list) {
        list.removeIf(function::apply);
    }

    public void clear() {
        this.detailsByKey.clear();
    }

    public void forEachEntry(BiConsumer<String, List<RecommendDetail>> consumer) {
        for (Map.Entry<String, List<RecommendDetail>> entry : this.detailsByKey.entrySet()) {
            consumer.accept(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sums the list sizes for every key found among the service names that RecommendDetailHelper
     * returns for the type. For example, two matching keys holding 2 and 3 details give 5; null
     * lists are skipped.
     */
    public int countByServiceType(ServiceType type) {
        List list = RecommendDetailHelper.getServiceNames(type);
        return this.detailsByKey.entrySet().stream().filter(entry -> isKeyInList(list, entry)).map(
            Map.Entry::getValue).filter(Objects::nonNull).mapToInt(List::size).sum();
    }

    public List<RecommendDetail> getDetails(String key) {
        // A missing key yields a fresh empty list that is not stored in the map, so adding to it
        // has no effect until it is passed to put.
        return this.detailsByKey.getOrDefault(key, new ArrayList<>(0));
    }

    public int getCount(RecallDataSource source) {
        List<RecommendDetail> list = this.detailsByKey.get(source.value());
        // A missing key and an empty list both count as 0.
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    public void put(String key, List<RecommendDetail> list) {
        // Null or empty keys are ignored. An existing key's list is replaced, not merged.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        this.detailsByKey.put(key, list);
    }

    public void removeIfMatches(Function<RecommendDetail, Boolean> function) {
        // Edits each stored list in place through removeIf, so every list given to put must be
        // modifiable.
        this.detailsByKey.values().forEach(list -> removeMatching(function, list));
    }
}
