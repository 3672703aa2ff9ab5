/*
 * Sends locally gathered data to HiAnalytics through one HiAnalyticsInstance held by a lazily
 * created singleton. Callers pass fence records, generic maps tagged with an eventId, bus-call
 * records or intent requests. Each path turns its items into JSONObjects and passes them to
 * report(), which splits them into batches of at most 100 HaEvents and hands each batch to
 * onEvent. Fence records are first merged by fence type, identifier and day into counted beans,
 * and beans counted above 1000 are also sent under an abnormal-trigger event. Every public entry
 * point returns early when the instance could not be built.
 */
package com.huawei.atom.hianalytics;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.agent.freqcontrol.TimeUtil;
import com.huawei.atom.decisionflow.buscallreporter.BusCallInfoBean;
import com.huawei.atom.decisionflow.buscallreporter.BusCallInfoManager;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.GRSUrlManageUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.hianalytics.process.HaEvent;
import com.huawei.hianalytics.process.HiAnalyticsConfig;
import com.huawei.hianalytics.process.HiAnalyticsInstance;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.servicesrecommend.utils.ReportIntentDataUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc Report local data to HiAnalytics for cloud analysis.
 */
public class HiAnalyticsReporter {
    public static final String EVENT_ID = "eventId";

    private static final String TAG_NAME = "com_huawei_recsys";

    private static final String TAG = "HiAnalyticsReporter";

    private static final String EXTRAS = "extras";

    private static final int OPERATING_TYPE = 0;

    private static final int MAX_SIZE = 100;

    /**
     * This may stay null if both create and refresh fail, so every public method checks it before
     * use.
     */
    private HiAnalyticsInstance instance;

    private HiAnalyticsReporter(Application application) {
        // The field stays null until the builder calls below return an instance.
        instance = null;
        // The collect URL is read from GRSUrlManageUtil once, at construction, so it stays fixed
        // for the life of the singleton.
        HiAnalyticsConfig config = new HiAnalyticsConfig.Builder().setChannel("channel")
            .setCollectURL(GRSUrlManageUtil.getHaSdkCollectUrl())
            .setEnableUDID(true)
            .build();
        instance = new HiAnalyticsInstance.Builder(application)
            .setOperConf(config)
            .create(TAG_NAME);
        // If create returns null for this tag, refresh is tried with the same config as a
        // fallback.
        if (instance == null) {
            instance = new HiAnalyticsInstance.Builder(application)
                .setOperConf(config)
                .refresh(TAG_NAME);
        }
        Logger.info(TAG, "Initialize HiAnalytics");
    }

    // 内部类模式创建单例
    private static class InstanceHolder {
        /**
         * Built on the first getInstance() call; class-holder loading ensures the constructor runs
         * once without explicit locking.
         */
        private static final HiAnalyticsReporter INSTANCE = new HiAnalyticsReporter(HwRecSysApp.getInstance());
    }

    /**
     * 获取HiAnalyticsReporter实例
     *
     * @return HiAnalyticsReporter instance
     */
    public static HiAnalyticsReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reportAllToCloud() {
        if (instance == null) {
            Logger.warn(TAG, "instance is null for reportAllToCloud");
            return;
        }
        Logger.info(TAG, "on report");
        // Uses the same operation type as the onEvent calls in report().
        instance.onReport(OPERATING_TYPE);
    }

    /**
     * 上报感知数据, 该方法会对数据做聚合处理，隐私数据不要调用。
     *
     * @param awarenessFenceReportList 围栏数据
     */
    public void reportAwarenessFence(Collection<Map<String, String>> awarenessFenceReportList) {
        Logger.debug(TAG, "HA report awarenessFence");
        if (CollectionUtils.isEmpty(awarenessFenceReportList)) {
            Logger.warn(TAG, "awareness report ha data is empty");
            return;
        }
        if (instance == null) {
            Logger.warn(TAG, "instance is null");
            return;
        }
        reportAfterAggregate(awarenessFenceReportList);
    }

    private void reportAfterAggregate(Collection<Map<String, String>> awarenessFenceReportList) {
        // Aggregation runs first, so each fence key is sent once with its count rather than once
        // per raw record.
        Set<CaFenceReportBean> reportBeanSet = getAggregateFenceData(awarenessFenceReportList);
        // 原始CA事件数据上报
        List<JSONObject> reportList = new ArrayList<>();
        // 异常CA事件数据上报
        List<JSONObject> abnormityReportList = new ArrayList<>();
        reportBeanSet.forEach(bean -> {
            // Each bean is serialized by JsonUtils and then reparsed into an org.json object; a
            // bean that fails either step is left out of both lists.
            Optional<JSONObject> optional = getJSONObejct(JsonUtils.beanToJson(bean));
            if (optional.isPresent()) {
                reportList.add(optional.get());
                // A bean that merged more than 1000 records goes into both lists, so it is
                // reported under two different event codes.
                if (bean.count > 1000) {
                    abnormityReportList.add(optional.get());
                }
            }
        });
        // report() returns early on an empty list, so no abnormal event is sent when no bean
        // crossed the threshold.
        report(com.huawei.atom.decisionflow.datareporter.HaEvent.CA_FENCE_EVENT.getCode(), reportList);
        report(com.huawei.atom.decisionflow.datareporter.HaEvent.FENCE_TRIGGER_ABNORMAL.getCode(),
            abnormityReportList);
    }

    private Set<CaFenceReportBean> getAggregateFenceData(Collection<Map<String, String>> awarenessFenceReportList) {
        Logger.info(TAG, "CA fence report size:" + awarenessFenceReportList.size());
        Set<CaFenceReportBean> reportBeanSet = new HashSet<>();
        for (Map<String, String> map : awarenessFenceReportList) {
            // A missing fenceType becomes an empty string, so records without a type still merge
            // with one another.
            String fenceType = Optional.ofNullable(map.get("fenceType")).orElse("");
            // With the default of 0, the date is left empty, and all such records of one fence key
            // merge into one bean regardless of day.
            long timestamp = CommonUtil.getLong(map.get("timestamp"), 0);
            String date = "";
            if (timestamp != 0) {
                date = TimeUtil.getTimeText(TimeUtil.DateFormat.DATE_FORMAT_DATE, timestamp);
            }
            String identifyKey = "";
            // Time fences ignore their identifier, so every time_fence record from one day
            // collapses into one bean; other types are keyed per identifier.
            if (!"time_fence".equals(fenceType)) {
                identifyKey = Optional.ofNullable(map.get("identifier")).orElse("");
            }
            // Example: three records of type t with identifier a on the same day give one bean
            // with count 3, and a fourth with identifier b adds a second bean with count 1.
            CaFenceReportBean matchBean = getExistCaFenceReportBean(reportBeanSet, fenceType, identifyKey, date)
                .orElse(null);
            if (matchBean != null) {
                matchBean.increaseCount();
            } else {
                reportBeanSet.add(new CaFenceReportBean(fenceType, identifyKey, date, 1));
            }
        }
        return reportBeanSet;
    }

    private Optional<CaFenceReportBean> getExistCaFenceReportBean(Set<CaFenceReportBean> reportBeanSet,
        String fenceType, String identifyKey, String date) {
        // A linear scan using matchesKey, which compares the same three fields as equals.
        return reportBeanSet.stream().filter(bean -> bean.matchesKey(fenceType, identifyKey, date)).findFirst();
    }

    /**
     * 上报数据到ha, 该接口对原始数据分类上报，内部不做任何聚合处理
     *
     * @param reportList 原始的上报数据
     */
    public void reportHaInfo(Collection<Map<String, String>> reportList) {
        Logger.debug(TAG, "report ha info");
        if (CollectionUtils.isEmpty(reportList)) {
            Logger.warn(TAG, "report ha raw data is empty");
            return;
        }
        if (instance == null) {
            Logger.warn(TAG, "instance is null");
            return;
        }
        // 根据事件id分类上报业务数据
        reportGroupByEventId(reportList);
    }

    /**
     * Wraps parsing so callers can filter out failures: empty input or a JSONException both give
     * an empty Optional after a logged warning.
     */
    private static Optional<JSONObject> getJSONObejct(String json) {
        if (TextUtils.isEmpty(json)) {
            Logger.warn(TAG, "value is empty, parse JSONObject failed");
            return Optional.empty();
        }
        try {
            return Optional.of(new JSONObject(json));
        } catch (JSONException e) {
            Logger.warn(TAG, "parse to JSONObject failed, detail: " + SensitiveUtil.getMessage(e));
            return Optional.empty();
        }
    }

    // 按事件id分组上报
    private void reportGroupByEventId(Collection<Map<String, String>> reportList) {
        // Maps that lack an eventId, or have an empty one, are skipped; the rest are grouped so
        // each event id is reported separately.
        reportList.stream()
            .filter(map -> map.containsKey(EVENT_ID) && !TextUtils.isEmpty(map.get(EVENT_ID)))
            .collect(Collectors.groupingBy(map -> map.get(EVENT_ID)))
            .forEach((eventId, data) -> {
                List<JSONObject> reportInfoJsonList = getReportInfoJSONList(data);
                report(eventId, reportInfoJsonList);
            });
    }

    // 获取业务数据列表，业务数据存储在键名为：extras
    private List<JSONObject> getReportInfoJSONList(List<Map<String, String>> datas) {
        // Only each map's extras string is sent; maps whose extras are missing or are not valid
        // JSON are dropped after a logged warning.
        return datas.stream()
            // 可根据业务需求，对不同事件上报是不同业务数据，需要业务方设计时保证
            .filter(Objects::nonNull)
            .map(map -> getJSONObejct(map.get(EXTRAS)))
            .filter(Optional::isPresent)
            .map(optional -> (JSONObject) optional.get())
            .collect(Collectors.toList());
    }

    private void report(String eventId, List<JSONObject> reportList) {
        if (TextUtils.isEmpty(eventId)) {
            Logger.warn(TAG, "eventId is empty");
            return;
        }
        if (CollectionUtils.isEmpty(reportList)) {
            Logger.warn(TAG, "report data is empty");
            return;
        }
        Logger.info(TAG, "HA report eventId: %s, size: %d", eventId, reportList.size());
        List<List<HaEvent>> listWrapper = generateHaEventList(eventId, reportList);
        // 根据operType分类上报，不同的operType，对应不同的上报方式
        listWrapper.forEach(item -> instance.onEvent(OPERATING_TYPE, item));
    }

    /**
     * Example: 250 objects give batches of 100, 100 and 50, while exactly 100 give one batch and
     * no empty trailing list.
     */
    private List<List<HaEvent>> generateHaEventList(String eventId, List<JSONObject> reportList) {
        List<List<HaEvent>> result = new ArrayList<>();
        List<HaEvent> singleList = new ArrayList<>();
        // 数据分页处理，每次上报不能超过100条
        for (JSONObject json : reportList) {
            singleList.add(HaEvent.create(eventId, json));
            if (singleList.size() == MAX_SIZE) {
                result.add(singleList);
                singleList = new ArrayList<>();
            }
        }
        if (!singleList.isEmpty()) {
            result.add(singleList);
        }
        return result;
    }

    /**
     * One aggregated fence key with its running count; all four fields are serialized under their
     * SerializedName keys for HiAnalytics.
     */
    private static class CaFenceReportBean {
        @SerializedName("fenceType")
        private String fenceType;
        @SerializedName("identifyKey")
        private String identifyKey;
        @SerializedName("date")
        private String date;
        @SerializedName("count")
        private volatile int count;

        public CaFenceReportBean(String fenceType, String identifyKey, String date, int count) {
            this.fenceType = fenceType;
            this.identifyKey = identifyKey;
            this.date = date;
            this.count = count;
        }

        /**
         * Synchronized so that concurrent increments are not lost; the volatile field also makes
         * reads see the latest count.
         */
        public synchronized void increaseCount() {
            count++;
        }

        boolean matchesKey(String fenceType, String identifyKey, String date) {
            return Objects.equals(fenceType, this.fenceType)
                && Objects.equals(identifyKey, this.identifyKey)
                && Objects.equals(date, this.date);
        }

        /**
         * Count is left out of equals and hashCode, so a bean keeps the same set identity while
         * its count changes inside the HashSet.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            CaFenceReportBean bean = (CaFenceReportBean) o;
            return Objects.equals(fenceType, bean.fenceType)
                && Objects.equals(identifyKey, bean.identifyKey)
                && Objects.equals(date, bean.date);
        }

        @Override
        public int hashCode() {
            return Objects.hash(fenceType, identifyKey, date);
        }
    }

    /**
     * 上报总线调用异常信息
     */
    public void reportBusCallInfo() {
        if (instance == null) {
            Logger.warn(TAG, "instance is null");
            return;
        }
        // The threshold query runs before deleteOldRecords, and the deletion happens even when
        // nothing is reported afterwards.
        List<BusCallInfoBean> todayReportList = BusCallInfoManager.queryGreaterThanThreshold(1000);
        long deleteCount = BusCallInfoManager.deleteOldRecords();
        Logger.info(TAG, "report num: %d, del num: %d", todayReportList.size(), deleteCount);
        if (todayReportList.isEmpty()) {
            Logger.info(TAG, "bus call info is empty, do not need report");
            return;
        }
        List<JSONObject> upload = todayReportList.stream()
            .map(bean -> getJSONObejct(JsonUtils.beanToJson(bean)))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toList());
        report(com.huawei.atom.decisionflow.datareporter.HaEvent.BUS_CALL_ABNORMAL.getCode(), upload);
    }

    /**
     * 上报意图请求信息，对数据不聚合
     */
    public void reportIntentRequestInfo() {
        if (instance == null) {
            Logger.warn(TAG, "instance is null");
            return;
        }
        // Records from reportAndCleanIntentRequests are sent without aggregation; null entries and
        // any that fail JSON conversion are left out.
        List<JSONObject> upload = ReportIntentDataUtils.reportAndCleanIntentRequests().stream()
            .filter(Objects::nonNull)
            .map(info -> getJSONObejct(JsonUtils.beanToJson(info)))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .collect(Collectors.toList());
        report(com.huawei.atom.decisionflow.datareporter.HaEvent.RECOMMEND_REQUEST_RESPONSE_EVENT.getCode(), upload);
    }

    /**
     * Keeps the maps whose eventId equals the given id; a map without an eventId is compared as an
     * empty string.
     */
    private Collection<Map<String, String>> filterReportList(Collection<Map<String, String>> reportList,
        String reportEventId) {
        return reportList.stream()
            .filter(item -> Objects.equals(item.getOrDefault(EVENT_ID, ""), reportEventId))
            .collect(Collectors.toList());
    }

    /**
     * Keeps the maps whose eventId, taken as an empty string when absent, is not in eventIds.
     */
    private Collection<Map<String, String>> filterExcludeReportList(Collection<Map<String, String>> reportList,
        Set<String> eventIds) {
        return reportList.stream()
            .filter(item -> !eventIds.contains(item.getOrDefault(EVENT_ID, "")))
            .collect(Collectors.toList());
    }
}
