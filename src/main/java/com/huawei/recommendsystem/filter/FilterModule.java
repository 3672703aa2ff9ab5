/*
 * Removes apps on a global black list from a recall collection. filter3 rejects a null collection
 * and calls applyBlackList. applyBlackList returns early when there are no OHOS_APP entries or the
 * configured list is empty. Otherwise it logs, per service, which app ids will go, then removes
 * every detail whose app id is listed.
 */
package com.huawei.recommendsystem.filter;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.config.ConfigModule;
import com.huawei.recommendsystem.config.bean.RecallBlackListParam;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.utils.RecommendDetailHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * {@link FilterModule} 过滤器
 */
public class FilterModule {

    private static final String LOG_TAG = "FilterModule";

    /**
     * Logging must come before removeIfMatches, because afterwards the matching ids are no longer
     * in the collection to report.
     */
    private void applyBlackList(RecallCollection collection) {
        if (collection.countByServiceType(ServiceType.OHOS_APP) == 0) {
            Logger.warn(LOG_TAG, "recallCollection is empty, no need to filter");
            return;
        }

        List<String> blackList = loadBlackList();
        if (CollectionUtils.isEmpty(blackList)) {
            // blackList is null or empty, do nothing
            Logger.warn(LOG_TAG, "blackList is empty");
            return;
        }

        logRemovedApps(collection, blackList);

        collection.removeIfMatches(detail -> isBlackListed(blackList, detail));

        Logger.info(LOG_TAG, "the service in blackList has been removed");
    }

    /**
     * Yields an empty list when either the config params or their global list are null, so the
     * caller only tests for emptiness.
     */
    private List<String> loadBlackList() {
        return Optional.ofNullable(ConfigModule.getInstance().getBlackListParam())
                .map(RecallBlackListParam::getGlobalBlackList)
                .orElse(new ArrayList<>(0));
    }

    /**
     * Matches on the string from RecommendDetail.getAppId, which is never null.
     */
    private static Boolean isBlackListed(List blackList, RecommendDetail detail) {
        return blackList.contains(detail.getAppId());
    }

    /**
     * Services whose names are not among the OHOS_APP service names are skipped. For the rest, the
     * map stores the listed ids found in that service: ids [a, b, c] with black list [b] store
     * [b]. A service with no match stores an empty list.
     */
    private static void putFilteredDetails(List blackList, Map filteredDetails, String serviceName, List details) {
        if (!RecommendDetailHelper.getServiceNames(ServiceType.OHOS_APP).contains(serviceName)) {
            return;
        }

        filteredDetails.put(serviceName, (List) ((List<RecommendDetail>) details).stream()
                .map(RecommendDetail::getAppId)
                .filter(blackList::contains)
                .collect(Collectors.toList()));
    }

    /**
     * Maps each service name to the app ids about to be removed, written as JSON in one log line.
     */
    private void logRemovedApps(RecallCollection collection, List<String> blackList) {
        Map filteredDetails = new HashMap();
        collection.forEachEntry((serviceName, details) -> putFilteredDetails(blackList, filteredDetails, serviceName, details));
        Logger.info(LOG_TAG, "this app has been removed : %s", JsonUtils.beanToJson(filteredDetails));
    }

    /**
     * 对召回服务进行全局内容过滤
     *
     * @param recallCollection 召回服务集合
     */
    public void filter3(RecallCollection recallCollection) {
        if (Objects.isNull(recallCollection)) {
            Logger.warn(LOG_TAG, "recallCollection is null");
            return;
        }
        // 根据黑名单过滤
        this.applyBlackList(recallCollection);
    }
}
