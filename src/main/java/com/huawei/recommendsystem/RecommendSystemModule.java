/*
 * Runs the two ranking paths used by RecommendSystem. sortServices2 asks the native engine for a
 * JSON service list, parses it, filters it and caps it at 20. recommendRank runs the recall,
 * filter and rank modules in order and copies their results into the report record. init must run
 * first because it syncs config and creates those three modules. The build methods wrap either
 * path's output into result maps.
 */
package com.huawei.recommendsystem;

import com.google.gson.reflect.TypeToken;
import com.huawei.bean.FusedMessage;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recengine.RecEngineNativeApi;
import com.huawei.recommendsystem.config.ConfigModule;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.filter.FilterModule;
import com.huawei.recommendsystem.hareportor.ModelRankRecallDelayReportBean;
import com.huawei.recommendsystem.hareportor.RecallReportRecord;
import com.huawei.recommendsystem.rank.RankModule;
import com.huawei.recommendsystem.rank.entity.RankCollection;
import com.huawei.recommendsystem.recall.RecallModule;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.utils.MessageUtils;
import com.huawei.recommendsystem.utils.RankCollectionHelper;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RecommendSystemModule {
    private static final String TAG = "RecommendSystemModule";

    private static final int DEFAULT_POSITION = 0;

    /**
     * Null until init, and so are the filter and rank modules.
     */
    private RecallModule recallModule;

    private FilterModule filterModule;

    private RankModule rankModule;

    /**
     * For the search sender, a service is kept only if its package is recommendable; every other
     * sender keeps all services. get() relies on sortServices2 having checked that the sender is
     * present.
     */
    private static boolean isServiceAllowed(FusedMessage fusedMessage, ServiceInfo info) {
        if ("com.huawei.search".equals(fusedMessage.getSenderName().get())) {
            return RecommendUtils.isRecommendable(info.getPackageName());
        }
        return true;
    }

    private static List<ServiceInfo> filterServices(FusedMessage fusedMessage, List<ServiceInfo> list) {
        // Filtering comes before limit, so the 20 kept are the first allowed services in engine
        // order; for example, 30 returned with 5 rejected keep the first 20 of the remaining 25.
        return list.stream().filter(info -> isServiceAllowed(fusedMessage, info)).limit(20).collect(Collectors.toList());
    }

    private static List<ServiceInfo> emptyServiceList() {
        return new ArrayList<>(0);
    }

    /**
     * 将已排序的rank列表转化成field格式
     *
     * @param ranks 已排序的ranks列表
     * @param result 结果码
     * @return 返回服务推荐包
     */
    public Map<String, Object> buildRankResult(List<RankCollection> ranks, int result) {
        Map<String, Object> field = new HashMap<>();
        // The strategy name comes from the rank module, matching what recommendRank writes into
        // the report.
        field.put("abTestStrategy", this.rankModule.getStrategyName());
        field.put("servicesInfos", RankCollectionHelper.getServiceInfos(ranks));
        field.put("cardInfosForSearch", RankCollectionHelper.getCards(ranks));
        return MessageUtils.buildResultMap(field, result);
    }

    /**
     * 将最终结果转化成field格式
     */
    public Map<String, Object> buildServiceResult(List<ServiceInfo> serviceInfos, int result) {
        Map<String, Object> field = new HashMap<>();
        // The same fixed strategy value that sortServices2 records is used here, and the card list
        // is empty because the model path yields only services.
        field.put("abTestStrategy", "10003");
        field.put("servicesInfos", serviceInfos);
        field.put("cardInfosForSearch", new ArrayList<>(0));
        return MessageUtils.buildResultMap(field, result);
    }

    /**
     * 统一搜--服务推荐排序接口
     *
     * @param fusedMessage 请求消息
     * @param recallReportRecord 召回上报记录
     * @param bean 模型排序时延上报记录
     * @return 排序并过滤后的服务列表
     */
    public List<ServiceInfo> sortServices2(FusedMessage fusedMessage, RecallReportRecord recallReportRecord, ModelRankRecallDelayReportBean bean) {
        // Report fields are set before the sender check, so even the empty-result return reports
        // code 0 with a trace id.
        recallReportRecord.setAbTestStrategy("10003");
        recallReportRecord.fillTraceId(fusedMessage);
        recallReportRecord.setErrorCode(0);
        if (fusedMessage == null || !fusedMessage.getSenderName().isPresent()) {
            Logger.warn(TAG, "sortIntents senderName is empty");
            return new ArrayList<>(0);
        }

        long modelRankStartTime = System.currentTimeMillis();
        String serviceInfoStr = RecEngineNativeApi.getInstance().sortServices(fusedMessage.getSenderName().get());
        // Each appendStepDelay call receives the start time of the step just finished, first
        // native ranking and then filtering.
        bean.appendStepDelay(modelRankStartTime);
        long filterStartTime = System.currentTimeMillis();
        // If the JSON cannot be parsed, the result falls back to an empty list; the cast is needed
        // because the TypeToken yields a raw Type.
        List<ServiceInfo> serviceInfos = JsonUtils.jsonToBean(serviceInfoStr, new TypeToken<List<ServiceInfo>>() {
        }.getType())
            .map(services -> RecommendSystemModule.filterServices(fusedMessage, (List<ServiceInfo>) services))
            .orElseGet(RecommendSystemModule::emptyServiceList);
        bean.appendStepDelay(filterStartTime);
        recallReportRecord.setServiceInfos(serviceInfos);
        return serviceInfos;
    }

    /**
     * RecommendSystemModule初始化
     */
    public void init() {
        Logger.debug(TAG, "init");
        ConfigModule.getInstance().syncConfigToDatabase();
        recallModule = new RecallModule();
        filterModule = new FilterModule();
        rankModule = new RankModule();
    }

    /**
     * 执行推荐，返回推荐结果
     *
     * @return 返回rank列表
     */
    public List<RankCollection> recommendRank(FusedMessage fusedMessage, RecallReportRecord recallReportRecord) {
        // Config is released before recall begins.
        ConfigModule.getInstance().release();
        RecallCollection recallCollection = recallModule.recall(recallReportRecord);
        // 将召回结果记录到上报记录中
        recallReportRecord.fillRecallData(recallCollection);
        // filter3's return value is not used; ranking reads the same recallCollection object.
        filterModule.filter3(recallCollection);
        List<RankCollection> rankList = rankModule.rankServices(recallCollection);
        recallReportRecord.fillTraceId(fusedMessage);
        // The report takes service infos from every rank collection except the last, and card
        // infos from the last one, or from an empty collection when there is none.
        recallReportRecord.fillServiceInfosFromRank(RankCollectionHelper.excludeLastCollection(rankList));
        recallReportRecord.fillCardInfos(RankCollectionHelper.lastCollectionOrEmpty(rankList));
        recallReportRecord.setAbTestStrategy(rankModule.getStrategyName());
        recallReportRecord.setErrorCode(0);
        return rankList;
    }
}
