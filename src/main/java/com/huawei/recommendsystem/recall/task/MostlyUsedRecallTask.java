/*
 * Recalls frequently used apps and FA services and stores them in the shared recall collection
 * under the MOSTLY_USED and MOSTLY_USED_SERVICE sources. For apps, records from
 * MostlyUsedCollector without a package name are dropped. Records sharing package name and uid are
 * merged by summing counts, then sorted by count descending and cut to 30. These are filtered
 * through RecommendUtils, and at most 20 are converted into details. For FA services, database
 * rows become RecFormInfo forms, only complete ones are kept, and up to 20 are wrapped as OHOS_FA
 * details; new results of both kinds are placed ahead of details already stored under the same
 * source.
 */
package com.huawei.recommendsystem.recall.task;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.bean.AppMostlyUsedBean;
import com.huawei.recommendsystem.database.bean.FaMostlyUsedBean;
import com.huawei.recommendsystem.entity.FaInfo;
import com.huawei.recommendsystem.entity.RecFormInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.collector.FaMostlyUsedCollector;
import com.huawei.recommendsystem.recall.collector.MostlyUsedCollector;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class MostlyUsedRecallTask extends DefaultRecallTask {
    private static final String logTag = "MostlyUsedBeanRecallTask";

    /**
     * 可推荐应用聚合查询数量上限
     */
    private static final int maxResults = 30;

    public MostlyUsedRecallTask(long timeoutMillis, RecallCollection collection) {
        super(RecallDataSource.MOSTLY_USED.value(), timeoutMillis, collection);
    }

    /**
     * Sums the counts of a group and writes the total into the group's first bean, which is
     * returned, so the input bean is changed in place. For counts 3 and 2 the first bean leaves
     * with count 5. The list is never empty here because groupingBy only creates a group when at
     * least one element maps to its key.
     */
    private AppMostlyUsedBean mergeGroup(List<AppMostlyUsedBean> list) {
        int totalCount = list.stream().mapToInt(AppMostlyUsedBean::getCount).sum();
        AppMostlyUsedBean bean = list.get(0);
        bean.setCount(totalCount);
        return bean;
    }

    private List<RecommendDetail> buildRecommendations(List<AppMostlyUsedBean> beans) {
        // The filter runs after the top-30 cut, and collecting this ordered parallel stream into a
        // list keeps the descending count order.
        List<AppMostlyUsedBean> recommended = groupAndSort(beans).parallelStream()
            .filter(MostlyUsedRecallTask::isRecommendable)
            .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(recommended)) {
            Logger.warn(logTag, "No package name can be recommended.");
            return new ArrayList<>(0);
        }
        return toRecommendDetails(recommended);
    }

    private List<RecommendDetail> toRecommendDetails(List<AppMostlyUsedBean> beans) {
        List<RecommendDetail> details = new ArrayList<>();
        for (AppMostlyUsedBean bean : beans) {
            // Stops at 20 details; because the input is already sorted by count, these are the 20
            // highest-count recommendable apps.
            if (details.size() >= 20) {
                return details;
            }
            details.add(RecommendDetail.builder().setAppInfo(bean.toAppInfo()).build());
        }
        return details;
    }

    private List<AppMostlyUsedBean> groupAndSort(List<AppMostlyUsedBean> beans) {
        // LinkedHashMap keeps groups in first-seen order, and the stable sort preserves that order
        // among equal counts. Example: (A, uid 0, 3), (B, uid 0, 4), (A, uid 0, 2) merge into A
        // with 5 and B with 4, sorted as A then B.
        return beans.stream()
            .filter(MostlyUsedRecallTask::hasPackageName)
            .collect(Collectors.groupingBy(MostlyUsedRecallTask::groupKey, LinkedHashMap::new, Collectors.toList()))
            .values()
            .stream()
            .map(this::mergeGroup)
            .sorted(MostlyUsedRecallTask::compareByCount)
            .limit(maxResults)
            .collect(Collectors.toList());
    }

    /**
     * 高频应用召回
     *
     * @return 高频应用召回集合
     */
    private List<RecommendDetail> recallAppMostlyUsed() {
        // Hands the inherited decayControl to the collector; this class makes no separate decay
        // check for the app path.
        List<AppMostlyUsedBean> beans = MostlyUsedCollector.getInstance().collectRecords(decayControl);
        if (CollectionUtils.isEmpty(beans)) {
            Logger.warn(logTag, "mostlyUsedBeans is empty");
            return new ArrayList<>(0);
        }
        return buildRecommendations(beans);
    }

    /**
     * 高频元服务召回
     *
     * @return 高频元服务召回集合
     */
    private List<RecommendDetail> recallFaMostlyUsed() {
        // The limit of 20 is applied after incomplete forms and null FaInfo values are removed, so
        // up to 20 valid services are returned.
        Collection<FaMostlyUsedBean> faMostlyUsedBeans = new FaMostlyUsedCollector().fetchMostlyUsed();
        if (CollectionUtils.isEmpty(faMostlyUsedBeans)) {
            Logger.warn(logTag, "query 0 rows from database, faMostlyUsedBeans is empty");
            return new ArrayList<>(0);
        }
        // 1. 转换为 RecFormInfo
        // 2. 检索包名检索abilityName
        // 3. 过滤非法数据
        // 4. 过滤返回结果
        // 5. 构造RecommendDetail
        return faMostlyUsedBeans.stream()
            .filter(Objects::nonNull)
            .map(MostlyUsedRecallTask::toRecFormInfo)
            .filter(RecFormInfo::isComplete)
            .map(RecFormInfo::getFaInfo)
            .filter(Objects::nonNull)
            .limit(20L)
            .map(MostlyUsedRecallTask::toFaDetail)
            .collect(Collectors.toList());
    }

    private static boolean hasPackageName(AppMostlyUsedBean bean) {
        return !TextUtils.isEmpty(bean.getPackageName());
    }

    private static String groupKey(AppMostlyUsedBean bean) {
        // The key is the package name directly followed by the uid, so the same package under
        // different uids forms separate groups.
        return bean.getPackageName() + bean.getUid();
    }

    private static int compareByCount(AppMostlyUsedBean left, AppMostlyUsedBean right) {
        // Arguments are reversed so larger counts sort first.
        return Integer.compare(right.getCount(), left.getCount());
    }

    private static boolean isRecommendable(AppMostlyUsedBean bean) {
        return RecommendUtils.isRecommendable(bean.getPackageName());
    }

    private static RecFormInfo toRecFormInfo(FaMostlyUsedBean faMostlyUsedBean) {
        return new RecFormInfo(faMostlyUsedBean.getBundleName(),
            faMostlyUsedBean.getModuleName(), faMostlyUsedBean.getAbilityName());
    }

    private static RecommendDetail toFaDetail(FaInfo faInfo) {
        return RecommendDetail.builder().setServiceType(ServiceType.OHOS_FA).setFaInfo(faInfo).build();
    }

    @Override
    protected void execute() throws ExecutionException, InterruptedException, TimeoutException {
        // Both recalls run one after the other on this thread, and the logged elapsed time covers
        // both.
        long startTime = System.currentTimeMillis();
        List<RecommendDetail> appMostlyUsedRecall = recallAppMostlyUsed();
        List<RecommendDetail> faMostlyUsedRecall = recallFaMostlyUsed();
        Logger.info(logTag, "appMostlyUsedRecall count: %s, faMostlyUsedRecall count: %s, time cost is : %s",
                appMostlyUsedRecall.size(), faMostlyUsedRecall.size(),
                System.currentTimeMillis() - startTime);
        if (CollectionUtils.isNotEmpty(appMostlyUsedRecall)) {
            // Details already stored for this source are appended after the new ones, so the fresh
            // recall ranks first; when the recall is empty, the stored entry is left untouched.
            appMostlyUsedRecall.addAll(collection.getDetails(RecallDataSource.MOSTLY_USED.value()));
            Logger.info(logTag, "appMostlyUsedRecall size is %d", appMostlyUsedRecall.size());
            collection.put(RecallDataSource.MOSTLY_USED.value(), appMostlyUsedRecall);
        }

        if (CollectionUtils.isNotEmpty(faMostlyUsedRecall)) {
            // Same merge for services under MOSTLY_USED_SERVICE.
            faMostlyUsedRecall.addAll(collection.getDetails(RecallDataSource.MOSTLY_USED_SERVICE.value()));
            Logger.info(logTag, "faMostlyUsedRecall size is %d", faMostlyUsedRecall.size());
            collection.put(RecallDataSource.MOSTLY_USED_SERVICE.value(), faMostlyUsedRecall);
        }
    }
}
