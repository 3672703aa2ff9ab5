/*
 * Recalls apps and FA services from usage statistics gathered by AppUsageCollector and stores them
 * under HI_SEARCH_ROUTINE and HI_SEARCH_ROUTINE_SERVICE. For each service type,
 * collectUsageDetails appends details from habitual-time, habitual-weekday and usage-count queries
 * in that order, each gated by its own decay key. App details are then reduced to those with an
 * app id, deduplicated by app id, checked with RecommendUtils and cut to 20. FA details are
 * rebuilt through RecFormInfo and kept only when complete. Non-empty results are placed ahead of
 * details already stored under the same source.
 */
package com.huawei.recommendsystem.recall.task;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.bean.AppUsageCountBean;
import com.huawei.recommendsystem.database.bean.AppUsageHabitualTimeBean;
import com.huawei.recommendsystem.database.bean.AppUsageHabitualWeekDayBean;
import com.huawei.recommendsystem.database.bean.UsageBean;
import com.huawei.recommendsystem.entity.FaInfo;
import com.huawei.recommendsystem.entity.RecFormInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.collector.AppUsageCollector;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class UsageRecallTask extends DefaultRecallTask {
    private static final String logTag = "UsageRecallTask";

    public UsageRecallTask(long timeoutMillis, RecallCollection collection) {
        super(RecallDataSource.HI_SEARCH_ROUTINE.value(), timeoutMillis, collection);
    }

    private static RecFormInfo toRecFormInfo(FaInfo faInfo) {
        return new RecFormInfo(faInfo.getBundleName(), faInfo.getModuleName(), faInfo.getAbilityName());
    }

    private static RecommendDetail toFaDetail(ServiceType serviceType, FaInfo faInfo) {
        return RecommendDetail.builder().setServiceType(serviceType).setFaInfo(faInfo).build();
    }

    private void addAppUsageCounts(List<RecommendDetail> recommendDetails, ServiceType serviceType) {
        // Any service type other than OHOS_APP selects the FA key; a denied key skips the query
        // and leaves the list as it was.
        String decayKey = serviceType == ServiceType.OHOS_APP
                ? "AppUsageCountViaHiSearch" : "FaUsageCountViaHiSearch";
        if (!decayControl.isAllowed(decayKey)) {
            Logger.warn(logTag, "%s recall is under decay control.", decayKey);
            return;
        }
        // Each bean is converted through toUsageDetail, so the same null and type handling applies
        // to all three sources.
        List<AppUsageCountBean> usageCounts = AppUsageCollector.queryUsageCounts(serviceType);
        recommendDetails.addAll(usageCounts.stream()
                .map(countBean -> toCountDetail(serviceType, countBean))
                .collect(Collectors.toList()));
    }

    private void addHabitualTimeUsage(List<RecommendDetail> recommendDetails, ServiceType serviceType) {
        // Uses the habitual-time keys, chosen and applied as in addAppUsageCounts.
        String decayKey = serviceType == ServiceType.OHOS_APP
                ? "AppUsageHabitualTimeByCountViaHiSearch"
                : "FaUsageHabitualTimeByCountViaHiSearch";
        if (!decayControl.isAllowed(decayKey)) {
            Logger.warn(logTag, "%s recall is under decay control.", decayKey);
            return;
        }
        List<AppUsageHabitualTimeBean> habitualTimes = AppUsageCollector.queryHabitualTimes(serviceType);
        recommendDetails.addAll(habitualTimes.stream()
                .map(timeBean -> toHabitualTimeDetail(serviceType, timeBean))
                .collect(Collectors.toList()));
    }

    private void addHabitualWeekDayUsage(List<RecommendDetail> recommendDetails, ServiceType serviceType) {
        // Uses the weekday keys, chosen and applied as in addAppUsageCounts.
        String decayKey = serviceType == ServiceType.OHOS_APP
                ? "AppUsageHabitualWeekDayByCountViaHiSearch"
                : "FaUsageHabitualWeekDayByCountViaHiSearch";
        if (!decayControl.isAllowed(decayKey)) {
            Logger.warn(logTag, "%s recall is under decay control.", decayKey);
            return;
        }
        List<AppUsageHabitualWeekDayBean> habitualWeekDays = AppUsageCollector.queryHabitualWeekDays(serviceType);
        recommendDetails.addAll(habitualWeekDays.stream()
                .map(weekDayBean -> toWeekDayDetail(serviceType, weekDayBean))
                .collect(Collectors.toList()));
    }

    private RecommendDetail toUsageDetail(ServiceType serviceType, UsageBean bean) {
        // A null bean, or a service type other than app or FA, yields a detail built with no
        // fields set; it is not dropped here.
        if (Objects.isNull(bean)) {
            return RecommendDetail.builder().build();
        }
        if (ServiceType.OHOS_APP.equals(serviceType)) {
            return RecommendDetail.builder().setAppInfo(bean.toAppInfo()).build();
        }
        if (ServiceType.OHOS_FA.equals(serviceType)) {
            // FA details set the OHOS_FA type explicitly, while app details leave the type to the
            // builder.
            return RecommendDetail.builder().setServiceType(ServiceType.OHOS_FA).setFaInfo(bean.toFaInfo()).build();
        }
        return RecommendDetail.builder().build();
    }

    private List<RecommendDetail> deduplicateAndLimit(List<RecommendDetail> recommendDetails) {
        // Entries without an app id are removed first, then the filter returned by
        // filterStrategy.distinctByKey, keyed on app id, is applied.
        List<RecommendDetail> deduplicateList =
                recommendDetails.stream()
                        .filter(detail -> hasPackageName(detail))
                        .filter(filterStrategy.distinctByKey(RecommendDetail::getAppId))
                        .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(deduplicateList)) {
            Logger.warn(logTag, "deduplicateList is empty");
            return new ArrayList<>(0);
        }
        // Recommendability is checked after deduplication, and limit on this ordered parallel
        // stream keeps the first 20 accepted details in list order.
        return deduplicateList.parallelStream()
                .filter(detail -> isRecommendable(detail))
                .limit(20L)
                .collect(Collectors.toList());
    }

    private List<RecommendDetail> collectUsageDetails(ServiceType serviceType) {
        // The call order fixes the list order: habitual-time details come first, then weekday,
        // then counts, and this is the order that deduplication and the 20-item cut see.
        List<RecommendDetail> recommendDetails = new ArrayList<>();
        addHabitualTimeUsage(recommendDetails, serviceType);
        addHabitualWeekDayUsage(recommendDetails, serviceType);
        addAppUsageCounts(recommendDetails, serviceType);
        return recommendDetails;
    }

    private List<RecommendDetail> recallUsage(ServiceType serviceType) {
        List<RecommendDetail> recommendDetails = collectUsageDetails(serviceType);
        if (CollectionUtils.isEmpty(recommendDetails)) {
            Logger.warn(logTag, "recommendDetails is empty, serviceType is %s", serviceType);
            return new ArrayList<>(0);
        }
        // Only the app path is deduplicated and capped at 20; the FA path has neither step, and
        // any other type is returned unfiltered.
        if (ServiceType.OHOS_APP.equals(serviceType)) {
            return deduplicateAndLimit(recommendDetails);
        }
        // FaInfo is taken out of each detail, passed through RecFormInfo by bundle, module and
        // ability name, and wrapped again only when the form reports itself complete, so FA
        // details from toUsageDetail are rebuilt rather than reused.
        if (ServiceType.OHOS_FA.equals(serviceType)) {
            return recommendDetails.stream()
                    .filter(Objects::nonNull)
                    .map(RecommendDetail::getFaInfo)
                    .filter(Objects::nonNull)
                    .map(UsageRecallTask::toRecFormInfo)
                    .filter(RecFormInfo::isComplete)
                    .map(RecFormInfo::getFaInfo)
                    .filter(Objects::nonNull)
                    .map(faInfo -> toFaDetail(serviceType, faInfo))
                    .collect(Collectors.toList());
        }
        return recommendDetails;
    }

    private RecommendDetail toCountDetail(ServiceType serviceType, AppUsageCountBean countBean) {
        // All three per-bean converters delegate to toUsageDetail.
        return toUsageDetail(serviceType, countBean);
    }

    private RecommendDetail toHabitualTimeDetail(ServiceType serviceType, AppUsageHabitualTimeBean timeBean) {
        return toUsageDetail(serviceType, timeBean);
    }

    private RecommendDetail toWeekDayDetail(ServiceType serviceType, AppUsageHabitualWeekDayBean weekDayBean) {
        return toUsageDetail(serviceType, weekDayBean);
    }

    private static boolean hasPackageName(RecommendDetail detail) {
        return !TextUtils.isEmpty(detail.getAppId());
    }

    private static boolean isRecommendable(RecommendDetail detail) {
        return RecommendUtils.isRecommendable(detail.getAppId());
    }

    @Override
    protected void execute() {
        // App recall runs before FA recall on the same thread, and the logged time covers both.
        long start = System.currentTimeMillis();
        List<RecommendDetail> appUsageRecall = recallUsage(ServiceType.OHOS_APP);
        List<RecommendDetail> faUsageRecall = recallUsage(ServiceType.OHOS_FA);
        Logger.info(
                logTag,
                "AppUsage recall count: %s, FaUsage recall count: %s, time cost is : %s",
                appUsageRecall.size(),
                faUsageRecall.size(),
                System.currentTimeMillis() - start);
        if (!CollectionUtils.isEmpty(appUsageRecall)) {
            // Stored details for this source follow the new ones, so fresh results rank first; an
            // empty recall leaves the stored entry as it was.
            appUsageRecall.addAll(collection.getDetails(RecallDataSource.HI_SEARCH_ROUTINE.value()));
            Logger.warn(logTag, "AppUsage recall size is %d", appUsageRecall.size());
            collection.put(RecallDataSource.HI_SEARCH_ROUTINE.value(), appUsageRecall);
        }
        if (!CollectionUtils.isEmpty(faUsageRecall)) {
            // Same merge for FA services under HI_SEARCH_ROUTINE_SERVICE.
            faUsageRecall.addAll(collection.getDetails(RecallDataSource.HI_SEARCH_ROUTINE_SERVICE.value()));
            Logger.warn(logTag, "FaUsage recall size is %d", faUsageRecall.size());
            collection.put(RecallDataSource.HI_SEARCH_ROUTINE_SERVICE.value(), faUsageRecall);
        }
    }
}
