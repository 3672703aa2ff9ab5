/*
 * Recalls recently used apps and FA services from a single RecentlyUsedCollector response and
 * stores them in the recall collection under RECENTLY_USED and RECENTLY_USED_SERVICE. execute
 * first checks the RecentlyUsed decay key, then requests the response with the task timeout and
 * returns early if none arrives. The app path deduplicates the response's info list by package
 * name plus uid, keeps entries that RecommendUtils accepts, and converts at most 20. The FA path
 * maps the FA usage list to complete RecFormInfo forms and wraps at most 20 as OHOS_FA details.
 * Each non-empty result is written to the collection for its source.
 */
package com.huawei.recommendsystem.recall.task;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.entity.FaInfo;
import com.huawei.recommendsystem.entity.RecFormInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.collector.RecentlyUsedCollector;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.recall.entity.RecentlyUsedRsp;
import com.huawei.recommendsystem.recall.entity.RecentlyUsedService;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class RecentlyUsedFromCaRecallTask extends DefaultRecallTask {
    private static final String logTag = "RecentlyUsedFromCaRecallTask";

    public RecentlyUsedFromCaRecallTask(long timeoutMillis, RecallCollection collection) {
        super(RecallDataSource.RECENTLY_USED.value(), timeoutMillis, collection);
    }

    private List<RecommendDetail> toAppDetails(RecentlyUsedRsp rsp) {
        // Each emptiness check returns a fresh empty list, so execute can still read its size and
        // skip the put.
        Collection<RecentlyUsedService> deduplicated = deduplicateServices(rsp.getInfoList());
        if (CollectionUtils.isEmpty(deduplicated)) {
            Logger.warn(logTag, "deduplicateAppInfoList is empty");
            return new ArrayList<>(0);
        }
        List<RecentlyUsedService> recommendable = deduplicated.parallelStream()
            .filter(RecentlyUsedFromCaRecallTask::hasPackageName)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(recommendable)) {
            Logger.warn(logTag, "No package name can be recommended.");
            return new ArrayList<>(0);
        }
        return toAppDetailList(recommendable);
    }

    private List<RecommendDetail> toFaDetails(RecentlyUsedRsp rsp) {
        // Guards against a null response or a null FA usage list; an empty list passes this check
        // and simply yields an empty result.
        if (!Optional.ofNullable(rsp).map(RecentlyUsedRsp::getFaUsageList).isPresent()) {
            Logger.warn(logTag, "faUsageList is null");
            return new ArrayList<>(0);
        }
        // 1. 转换为 RecFormInfo
        // 2. 检索包名检索abilityName
        // 3. 过滤非法数据
        // 4. 过滤返回结果
        // 5. 构造RecommendDetail
        return rsp.getFaUsageList()
            .stream()
            .filter(Objects::nonNull)
            .map(RecentlyUsedFromCaRecallTask::toRecFormInfo)
            .filter(RecFormInfo::isComplete)
            .map(RecFormInfo::getFaInfo)
            .filter(Objects::nonNull)
            .limit(20L)
            .map(RecentlyUsedFromCaRecallTask::toFaDetail)
            .collect(Collectors.toList());
    }

    private List<RecommendDetail> toAppDetailList(List<RecentlyUsedService> services) {
        List<RecommendDetail> details = new ArrayList<>();
        for (RecentlyUsedService appInfo : services) {
            // Caps app recall at 20; services keep the response's order after deduplication.
            if (details.size() >= 20) {
                break;
            }
            details.add(RecommendDetail.builder().setAppInfo(appInfo.toAppInfo()).build());
        }
        return details;
    }

    private List<RecentlyUsedService> deduplicateServices(List<RecentlyUsedService> infoList) {
        // A null or empty info list yields an empty list, which toAppDetails then reports as
        // empty.
        if (CollectionUtils.isEmpty(infoList)) {
            Logger.warn(logTag, "getDeduplicateAppInfoList: appInfoList in empty");
            return new ArrayList<>(0);
        }
        // The key from dedupKey (package name followed by uid) is handed to
        // filterStrategy.distinctByKey, so services are told apart per package and uid pair.
        return infoList.stream()
            .filter(filterStrategy.distinctByKey(RecentlyUsedFromCaRecallTask::dedupKey))
            .collect(Collectors.toList());
    }

    private static boolean hasPackageName(RecentlyUsedService appInfo) {
        // Accepts a service only when RecommendUtils.isRecommendable approves its package name.
        return RecommendUtils.isRecommendable(appInfo.getPackageName());
    }

    private static RecFormInfo toRecFormInfo(RecentlyUsedService service) {
        // The package name fills the bundle slot of the form and the activity name fills the
        // ability slot.
        return new RecFormInfo(service.getPackageName(), service.getModuleName(), service.getActivityName());
    }

    private static RecommendDetail toFaDetail(FaInfo faInfo) {
        return RecommendDetail.builder().setServiceType(ServiceType.OHOS_FA).setFaInfo(faInfo).build();
    }

    private static Object dedupKey(RecentlyUsedService info) {
        return info.getPackageName() + info.getUid();
    }

    @Override
    protected void execute() throws ExecutionException, InterruptedException, TimeoutException {
        // When decay control denies this key, nothing is requested and the collection is left
        // unchanged.
        if (!decayControl.isAllowed("RecentlyUsed")) {
            Logger.warn(logTag, "RecentlyUsed recall is under decay control.");
            return;
        }
        long start = System.currentTimeMillis();
        // The task timeout is passed to the collector; an empty Optional ends the task without
        // touching the collection.
        Optional<RecentlyUsedRsp> recentlyUsedRspOptional =
            RecentlyUsedCollector.requestRecentlyUsed(timeoutMillis);
        if (!recentlyUsedRspOptional.isPresent()) {
            Logger.warn(logTag, "recentlyUsedRsp is invalid");
            return;
        }
        RecentlyUsedRsp recentlyUsedRsp = recentlyUsedRspOptional.get();
        Logger.info(logTag, "RecentlyUsedFromCA count: %d", recentlyUsedRsp.getCount());

        List<RecommendDetail> recentlyUsedApp = toAppDetails(recentlyUsedRsp);
        if (!CollectionUtils.isEmpty(recentlyUsedApp)) {
            // The new list is stored as is, without appending details already held under
            // RECENTLY_USED.
            collection.put(RecallDataSource.RECENTLY_USED.value(), recentlyUsedApp);
        }
        List<RecommendDetail> recentlyUsedFa = toFaDetails(recentlyUsedRsp);
        if (!CollectionUtils.isEmpty(recentlyUsedFa)) {
            collection.put(RecallDataSource.RECENTLY_USED_SERVICE.value(), recentlyUsedFa);
        }
        Logger.info(
                logTag,
                "RecentlyUsedFromCa filtered App count: %s, FA count: %s, time cost is : %s",
                recentlyUsedApp.size(),
                recentlyUsedFa.size(),
                System.currentTimeMillis() - start);
    }
}
