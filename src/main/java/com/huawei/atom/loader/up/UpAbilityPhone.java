/*
 * Answers label lookups against the UP profile service, using a per-day cache stored through
 * EncryptDataCacheDao under the "UP" cache type. Single-label reads check whether the cached entry
 * was updated today. If it was not, they query remotely through ContextAwarenessImpl with a
 * timeout and write the answer back to the DAO. Batch reads first collect today's cached values
 * and then request only the missing labels in one call. The response is a JSON array matched to
 * the requested labels by position, and each element is cached as it is stored.
 */
package com.huawei.atom.loader.up;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.atom.loader.DataCacheBean;
import com.huawei.atom.loader.EncryptDataCacheDao;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.hiai.awareness.client.ProfileLabel;
import com.huawei.intelligence.component.Container;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

public class UpAbilityPhone {
    private static final String logTag = "UpAbilityPhone";

    private static final int successCode = 10000;

    private static final String codeKey = "Code";

    private static final String contentKey = "Content";

    private static final String labelKey = "label";

    private static final String labelsKey = "labels";

    private static final int labelId = 300000001;

    private static final String cacheType = "UP";

    private static final int defaultTimeoutMs = 3000;

    /**
     * Returns an empty Optional when the DAO map has no entry for this label's unique key, because
     * mapping to a null bean leaves the Optional empty.
     */
    private Optional<DataCacheBean> queryCachedBean(String labelName) {
        return Optional.of(getDao().queryDataCacheBean(cacheType, labelName))
                .map(map -> findBeanInMap(labelName, map));
    }

    private EncryptDataCacheDao getDao() {
        return Container.getInstance().getComponentByClass(EncryptDataCacheDao.class);
    }

    /**
     * Keeps only entries whose key is in the requested list and whose update time falls on today,
     * so values cached on an earlier day are treated as missing and fetched again.
     */
    private Map<String, String> queryCachedContents(List<String> labels) {
        return getDao().queryAll(cacheType).values().stream()
                .filter(bean -> isFreshInList(labels, bean))
                .collect(Collectors.toMap(DataCacheBean::getKey, DataCacheBean::getContent));
    }

    /**
     * A missing entry falls back to update time 0, which is never the same day as now, so an
     * uncached label is always stale.
     */
    private boolean isStale(String labelName) {
        long updateTime = queryCachedBean(labelName).map(DataCacheBean::getUpdateTime).orElse(0L);
        Logger.debug(logTag, "Label: %s; updateTime: %s", labelName, updateTime);
        return !TimeUtil.isSameDay(updateTime, System.currentTimeMillis());
    }

    private static DataCacheBean findBeanInMap(String labelName, Map<String, DataCacheBean> beans) {
        String encryptKey = EncryptDataCacheDao.buildUniqueKey(cacheType, labelName);
        return beans.get(encryptKey);
    }

    private static boolean notContained(Set<String> keys, String label) {
        return !keys.contains(label);
    }

    private static boolean isFreshInList(List<String> labels, DataCacheBean bean) {
        return bean != null && labels.contains(bean.getKey()) && TimeUtil
                .isSameDay(bean.getUpdateTime(), System.currentTimeMillis());
    }

    /**
     * The remote reply counts as successful only when its Code is the success value. A null
     * content byte array is cached and returned as an empty string. The cache is written before
     * returning, so a later isStale check the same day sees the label as fresh. Timeouts and
     * failures return empty and leave the cache untouched.
     */
    private Optional<String> fetchLabel(String labelName, long timeoutMs) {
        Logger.info(logTag, "Query %s from UP", labelName);
        ProfileLabel profileLabel = ProfileLabel.create(labelId).putArg(labelKey, labelName);
        CompletableFuture<Bundle> result = ContextAwarenessImpl.getInstance().queryUpByCa(profileLabel);
        try {
            Bundle value = result.get(timeoutMs, TimeUnit.MILLISECONDS);
            if (value != null && value.getInt(codeKey) == successCode) {
                byte[] bytes = value.getByteArray(contentKey);
                String content = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
                getDao().insertOrUpdate(cacheType, labelName, content);
                return Optional.of(content);
            }
            Logger.warn(logTag, "Query %s failed", labelName);
            return Optional.empty();
        } catch (ExecutionException | InterruptedException | ArrayIndexOutOfBoundsException | TimeoutException e) {
            Logger.error(logTag, "failed to get result");
            return Optional.empty();
        }
    }

    /**
     * Fills in and returns the same cachedMap passed by the caller. Any failure returns empty and
     * discards the cached hits the caller already collected.
     */
    private Optional<Map<String, String>> fetchLabelsBatch(Map<String, String> cachedMap, String[] queryLabels,
            long timeoutMs) {
        ProfileLabel profileLabel = ProfileLabel.create(labelId).putArg(labelsKey, queryLabels);
        CompletableFuture<Bundle> result = ContextAwarenessImpl.getInstance().queryUpByCa(profileLabel);
        try {
            Bundle value = result.get(timeoutMs, TimeUnit.MILLISECONDS);
            if (value == null || value.getInt(codeKey) != successCode) {
                Logger.warn(logTag, "Query labels failed");
                return Optional.empty();
            }
            byte[] bytes = value.getByteArray(contentKey);
            String content = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
            JsonArray jsonArray = JsonUtils.getJsonArray(content);
            // Values are matched to labels only by position, so a length mismatch rejects the
            // whole batch and nothing is cached.
            if (jsonArray.size() != queryLabels.length) {
                Logger.warn(logTag, "value size not equals labels size");
                return Optional.empty();
            }
            storeBatchResults(cachedMap, queryLabels, jsonArray);
            return Optional.of(cachedMap);
        } catch (ExecutionException | InterruptedException | ArrayIndexOutOfBoundsException | TimeoutException e) {
            Logger.error(logTag, "failed to get result for batch");
            return Optional.empty();
        }
    }

    private void storeBatchResults(Map<String, String> cachedMap, String[] queryLabels, JsonArray jsonArray) {
        // Pairs element i with label i. For example, a query of ["a","b"] with a reply of [x,y]
        // caches a=x and b=y. Elements that cannot be converted become an empty string.
        for (int i = 0; i < queryLabels.length; i++) {
            String label = queryLabels[i];
            String value = JsonUtils.elementToString(jsonArray.get(i), "");
            getDao().insertOrUpdate(cacheType, label, value);
            cachedMap.put(label, value);
        }
    }

    /**
     * Returns straight from the cache when every label has a fresh entry. Otherwise only the
     * missing labels go to UP: for [a,b,c] with a and b cached today, only [c] is requested, and
     * the reply is merged into the map with the cached values.
     */
    public Optional<Map<String, String>> queryLabels(String[] labels, long timeoutMs) {
        if (labels == null || labels.length == 0) {
            Logger.warn(logTag, "labels empty");
            return Optional.empty();
        }
        List<String> labelList = Arrays.asList(labels);
        Map<String, String> cachedDataMap = new HashMap<>(queryCachedContents(Arrays.asList(labels)));
        if (labels.length == cachedDataMap.keySet().size()) {
            return Optional.of(cachedDataMap);
        }
        List<String> missingLabels =
                labelList.stream().filter(label -> notContained(cachedDataMap.keySet(), label)).collect(
                        Collectors.toList());
        Logger.info(logTag, "Query %s from UP", missingLabels.toString());
        return fetchLabelsBatch(cachedDataMap, missingLabels.toArray(new String[0]), timeoutMs);
    }

    /**
     * Returns an empty string both when the remote fetch fails and when no cached content exists.
     */
    public String getLabelValue(String labelName, long timeoutMs) {
        if (isStale(labelName)) {
            return fetchLabel(labelName, timeoutMs).orElse("");
        }
        return queryCachedBean(labelName).map(DataCacheBean::getContent).orElse("");
    }

    /**
     * Always queries UP directly, skipping the freshness check, and waits at most the default 3000
     * ms; a successful answer still refreshes the cache.
     */
    public Optional<String> queryLabel(String label) {
        return fetchLabel(label, defaultTimeoutMs);
    }
}
