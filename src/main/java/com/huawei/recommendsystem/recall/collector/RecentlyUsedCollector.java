/*
 * Fetches recently used apps from a CA snapshot and turns them into a JSON list of ServiceInfo.
 * getRecentlyUsedJson resolves the configured maximum, calls requestRecentlyUsed with a 5-second
 * timeout, drops repeats by package and activity name, and trims to that maximum. Every failure
 * path returns the JSON of an empty list instead of null.
 */
package com.huawei.recommendsystem.recall.collector;

import android.text.TextUtils;

import com.huawei.atom.loader.CaLoader;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.config.bean.ModelRankConfigParam;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.recall.entity.RecentlyUsedRsp;
import com.huawei.recommendsystem.recall.entity.RecentlyUsedService;
import com.huawei.recommendsystem.recall.filter.FilterStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 最近使用召回结果转换类
 *
 */
public class RecentlyUsedCollector {
    private static final String TAG = "RecentlyUsedCollector";

    /**
     * recentlyUsedApps 调用的mode参数
     */
    private static final String MODE_KEY = "Mode";
    private static final String MAX_NUM_KEY = "maxNum";
    private static final int DEFAULT_MAX_NUM = 30;
    private static final int APP_TYPE = 1;
    /**
     * 30 × 24 × 3,600,000 ms, i.e. 30 days; the request starts that far back from now.
     */
    private static final long THIRTY_DAYS_MS = 2592000000L;
    private static final long REQUEST_TIMEOUT_MS = 5000L;
    /**
     * Used when the configured maximum is negative.
     */
    private static final int DEFAULT_MAX_RESULTS = 2;

    public static String getRecentlyUsedJson() {
        long maxNum = ModelRankConfigParam.getRecentlyUsedMaxNum() < 0
            ? DEFAULT_MAX_RESULTS : ModelRankConfigParam.getRecentlyUsedMaxNum();
        // A zero maximum returns early, before any CA request is made.
        if (maxNum == 0L) {
            Logger.warn(TAG, "max num is 0!");
            return JsonUtils.listToJson(new ArrayList<>(0));
        }

        Optional<RecentlyUsedRsp> recentlyUsedRspOptional = requestRecentlyUsed(REQUEST_TIMEOUT_MS);
        if (!recentlyUsedRspOptional.isPresent()) {
            Logger.warn(TAG, "recentlyUsedRsp is not present!");
            return JsonUtils.listToJson(new ArrayList<>(0));
        }
        Collection<RecentlyUsedService> appInfoList = recentlyUsedRspOptional.get().getInfoList();
        if (CollectionUtils.isEmpty(appInfoList)) {
            Logger.warn(TAG, "appInfoList is empty!");
            return JsonUtils.listToJson(new ArrayList<>(0));
        }

        // De-duplication runs before mapping and the limit after it, so the cap counts distinct
        // entries; e.g. a maximum of 2 over A, A, B, C yields A and B.
        List<ServiceInfo> serviceInfos = appInfoList.stream()
            .filter(new FilterStrategy().distinctByKey(RecentlyUsedCollector::buildDedupKey))
            .map(RecentlyUsedService::toServiceInfo)
            .limit(maxNum)
            .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(serviceInfos)) {
            Logger.warn(TAG, "serviceInfos is empty!");
            return JsonUtils.listToJson(new ArrayList<>(0));
        }

        return JsonUtils.listToJson(serviceInfos);
    }

    private static Object buildDedupKey(RecentlyUsedService service) {
        // The package name is joined directly to the activity name, so one app with two activities
        // stays as two entries.
        return service.getPackageName() + service.getActivityName();
    }

    /**
     * 从CA获取最近使用
     *
     * @param timeout 超时时间
     * @return 最近使用结果
     */
    public static Optional<RecentlyUsedRsp> requestRecentlyUsed(long timeout) {
        Logger.info(TAG, "request RecentlyUsedApps from CA");
        Map<String, Object> map = new HashMap<>();
        // The request asks for up to 30 entries with mode 0 and sets both appType and
        // deduplicateType to 1.
        map.put(MODE_KEY, 0);
        map.put(MAX_NUM_KEY, DEFAULT_MAX_NUM);
        map.put("appType", APP_TYPE);
        map.put("deduplicateType", APP_TYPE);
        map.put("startTime", System.currentTimeMillis() - THIRTY_DAYS_MS);

        String extraStr = CaLoader.getSnapshotResult(100000034, map, timeout);
        // An empty or null reply gives an empty Optional without parsing.
        if (!TextUtils.isEmpty(extraStr)) {
            return JsonUtils.jsonToBean(extraStr, RecentlyUsedRsp.class);
        }
        return Optional.empty();
    }
}
