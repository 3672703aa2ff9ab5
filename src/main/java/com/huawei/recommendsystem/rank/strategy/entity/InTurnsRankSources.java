/*
 * Keeps the sources that take turns for one service type and hands them out round-robin.
 * registerSource admits a source only if its name is a service name for that type and the
 * configuration for the strategy has a parameter entry for it, which supplies its quota and
 * weight. sortSources puts higher quotas first, nextSource cycles through the sources with a
 * shared cursor, and reset rewinds both the cursor and each source's read position. The cursor is
 * positional, so sortSources should run after registration and before the turns start, or the next
 * source will shift.
 */
package com.huawei.recommendsystem.rank.strategy.entity;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.config.ConfigModule;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.utils.RecommendDetailHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class InTurnsRankSources {
    private static final String TAG = "InTurnsRankSources";

    private final ArrayList<InTurnsSource> sources = new ArrayList<>();

    /**
     * Counts nextSource calls since the last reset and is reduced modulo the source count when
     * used.
     */
    private int cursor = 0;

    private final ServiceType serviceType;

    /**
     * May be null; registerSource then registers nothing.
     */
    private final Map<String, InTurnsParam> paramMap;

    public InTurnsRankSources(ServiceType serviceType, String strategyName) {
        this.serviceType = serviceType;
        this.paramMap = ConfigModule.getInstance().queryInTurnsParams(strategyName);
    }

    /**
     * An out-of-range index yields null rather than an exception, which nextSource turns into an
     * empty Optional.
     */
    private InTurnsSource getSourceAt(int index) {
        if (isEmpty() || index < 0 || index >= sources.size()) {
            return null;
        }
        return sources.get(index);
    }

    /**
     * Records the app ids of a source's details only for sources whose name is listed; a later
     * source with the same name replaces an earlier entry.
     */
    private static void collectDetails(List<String> serviceNames, Map<String, List<String>> map, InTurnsSource source) {
        String name = source.getName();
        if (serviceNames.contains(name)) {
            map.put(name, source.getDetails().stream()
                    .map(RecommendDetail::getAppId)
                    .collect(Collectors.toList()));
        }
    }

    private static InTurnsParam findParam(String name, Map<String, InTurnsParam> paramMap) {
        return paramMap.get(name);
    }

    private void addSource(String name, List<RecommendDetail> details, InTurnsParam param) {
        sources.add(new InTurnsSource(name, details,
                param.getQuota(),
                param.getWeight()));
    }

    /**
     * Orders by quota, highest first, and does not consult weight, e.g. quotas 3 and 5 put the
     * quota-5 source first.
     */
    private static int compareByWeight(InTurnsSource source1, InTurnsSource source2) {
        return source2.getQuota() - source1.getQuota();
    }

    public Optional<InTurnsSource> nextSource() {
        int count = getSourceCount();
        if (count == 0) {
            Logger.warn(TAG, "sources size is zero");
            return Optional.empty();
        }

        // With 3 sources and a cursor of 4 the index is 1, and the cursor then moves to 5.
        int index = cursor % count;
        InTurnsSource source = getSourceAt(index);
        ++cursor;
        return Optional.ofNullable(source);
    }

    /**
     * Starts the turns again from the first source, with every source read from its first detail.
     */
    public void reset() {
        cursor = 0;
        sources.forEach(source -> source.setPosition(0));
    }

    public int getTotalDetailCount() {
        if (isEmpty()) {
            return 0;
        }
        // Sums the full list sizes, regardless of how far each source has already been read.
        return sources.stream().mapToInt(InTurnsSource::getDetailCount).sum();
    }

    public boolean isEmpty() {
        return this.sources.isEmpty();
    }

    public void logSources() {
        if (CollectionUtils.isEmpty(sources)) {
            return;
        }
        Map<String, List<String>> sourceNameToDetails = new HashMap<>();
        // Always filters by the OHOS_APP service names, not by this instance's service type.
        List<String> serviceNames = RecommendDetailHelper.getServiceNames(ServiceType.OHOS_APP);
        sources.forEach(source -> collectDetails(serviceNames, sourceNameToDetails, source));
        if (sourceNameToDetails.isEmpty()) {
            return;
        }
        Logger.info("InTurnsRank", "before sorting: %s",
                JsonUtils.beanToJson(sourceNameToDetails));
    }

    public void registerSource(String name, List<RecommendDetail> details) {
        if (!RecommendDetailHelper.getServiceNames(serviceType).contains(name)) {
            return;
        }
        Optional.ofNullable(paramMap)
                .map(m -> findParam(name, m))
                .ifPresent(param -> addSource(name, details, param));
    }

    public int getSourceCount() {
        return sources.size();
    }

    public void sortSources() {
        // Leaves the order unchanged if any source is null.
        if (isEmpty() || sources.stream().anyMatch(Objects::isNull)) {
            return;
        }
        this.sources.sort(InTurnsRankSources::compareByWeight);
    }
}
