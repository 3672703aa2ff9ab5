/*
 * Recalls service recommendations from the user's learned routines. For each configured intent it
 * reads stored intent routines and keeps those that match today's weekday and the current minute,
 * or falls back to a backup time period. It keeps the first routine per package, queries their
 * content routines, and chooses at most one content by time-window tier, frequency and optional
 * playback progress. That content is turned into ServiceRecInfo entries through material lookups.
 * Results are cached in a DataStore fact with the minute of day, so a call in the same ten-minute
 * bucket reuses them, and the shared field resultPriority must be set by content selection before
 * buildServiceRecInfos reads it.
 */
package com.huawei.servicesrecommend.recall.intentrecall;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.servicesrecommend.awareness.MaterialInfoRetriever;
import com.huawei.servicesrecommend.common.InferenceCandidatePriority;
import com.huawei.servicesrecommend.common.Reasons;
import com.huawei.servicesrecommend.common.ServiceRecInfo;
import com.huawei.servicesrecommend.common.ServiceRecInfo.ServiceInfo;
import com.huawei.servicesrecommend.config.ConfigModule;
import com.huawei.servicesrecommend.config.IntentRecallParam.BackupTime;
import com.huawei.servicesrecommend.config.IntentRecallParam.Intent;
import com.huawei.servicesrecommend.config.IntentRecallParam.PlaybackProgress;
import com.huawei.servicesrecommend.data.ContentRoutineBean;
import com.huawei.servicesrecommend.data.IntentRecallParamBean;
import com.huawei.servicesrecommend.data.IntentRoutineBean;
import com.huawei.servicesrecommend.data.MaterialInfoBean;
import com.huawei.servicesrecommend.data.MaterialRawDataBean;
import com.huawei.servicesrecommend.database.ContentRoutineDao;
import com.huawei.servicesrecommend.database.IntentRoutineDao;
import com.huawei.servicesrecommend.recall.BaseRecall;
import com.huawei.servicesrecommend.recall.EntityInfoExtractor;
import com.huawei.servicesrecommend.recall.EntityStatusUtils;
import com.huawei.servicesrecommend.up.UpFreqLevel;
import com.huawei.servicesrecommend.up.UpLabelName.LevelFilter;
import com.huawei.servicesrecommend.up.UpLabelNameUtils;
import com.huawei.servicesrecommend.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 用户例行召回
 */
public class UserRoutineRecall extends BaseRecall {
    private static final String TAG = "UserRoutineRecall";

    /**
     * These keys identify the one DataStore fact that serves as the recall cache. FACT_TIME_KEY
     * holds the minute of day of the last computation and FACT_SERVICE_INFO_KEY the JSON list of
     * results; saveFact writes both and loadCachedRecalls reads them.
     */
    private static final String FACT_NAME = "UserRoutine";
    private static final String FACT_KEY = "ur_id";
    private static final String FACT_TIME_KEY = "fact_time";
    private static final String FACT_SERVICE_INFO_KEY = "fact_service_info";
    private static final String MODE_FULL = "full";// 查询模式为全量
    private static final String MODE_FILTER = "filter";// 查询模式为过滤

    // 仅按优先级选中记录场景、已优先级匹配的标志信息
    private static final String KEY_ONLY_PRIORITY_MATCHED = "RoutineMatchedOnlyPriority";

    /**
     * 分页大小
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 频次桶大小, 单位分钟
     */
    private static final int BUCKET_SIZE = 10;

    /**
     * Threshold used by isSameTimeBucket: bucket indexes must differ by less than this value, so
     * with 1 only identical buckets count as the same.
     */
    private static final int DEFAULT_VALUE = 1;
    
    /**
     * When no content routines exist and the randomly chosen intent routine has this app intent,
     * buildContentFromIntent turns it into content directly and the full content query is skipped.
     */
    private static final String APP_INTENT_VIEW_STORE_COUPON = "ViewStoreCoupon";

    /**
     * Per-intent configuration giving the domain id, intent id and Intent settings such as backup
     * times and playback progress; recall runs the whole pipeline once for each entry.
     */
    private final List<IntentRecallParamBean> intentRecallParamBeans;
    /**
     * Tier of the latest selection, written by determineContent and selectByPriority and stamped
     * onto every ServiceRecInfo that buildServiceRecInfos creates next. It keeps its previous
     * value when an intent has no routines, but then no entries are built for that intent.
     */
    private int resultPriority;
    
    /**
     * Shared source for the random picks in determineContent and pickContent.
     */
    private Random random = new Random();

    private final MaterialInfoRetriever materialInfoRetriever = new MaterialInfoRetriever();

    /**
     * Produces the current time as 24-hour "HH:mm:ss" text for comparison with configured backup
     * periods in filterSatisfiedTime.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    public UserRoutineRecall() {
        intentRecallParamBeans = ConfigModule.getInstance().getIntentRecallParamBeans();
    }

    /**
     * 例行召回的主函数
     *
     * @param serviceRecInfos 召回结果，例行召回的服务信息添加至该参数。
     */
    @Override
    public void recall(List<ServiceRecInfo> serviceRecInfos) {
        // Minutes since midnight, e.g. 8:20 gives 500; it serves as the cache time and as the
        // reference for content time windows.
        int currentMinutes = TimeUtils.getCurrentMinutesOfDay();
        Logger.debug(TAG, "Current time is: %s-%s", currentMinutes / 60, currentMinutes % 60);
        // When the cache is from the same ten-minute bucket, loadCachedRecalls has already
        // appended the cached entries, so returning here skips both recomputation and saveFact.
        if (!loadCachedRecalls(currentMinutes, serviceRecInfos)) {
            Logger.info(TAG, "Not satisfy frequency control.");
            return;
        }

        // 查询服务例行
        String currTime = timeFormat.format(new Date(System.currentTimeMillis()));
        // Kept as text so it can be compared with the comma-separated weekday lists stored on
        // intent routines.
        String weekday = String.valueOf(TimeUtil.getDayOfWeek());

        for (IntentRecallParamBean paramBean : intentRecallParamBeans) {
            String domainId = paramBean.getDomainId();
            String intentId = paramBean.getIntentId();
            Intent intent = paramBean.getIntent();

            // Each step narrows the previous one: stored routines, those valid now, first per
            // package, their frequency-filtered contents, then at most one chosen routine and its
            // service entries. buildServiceRoutineInfos must run before buildServiceRecInfos
            // because it sets resultPriority.
            List<IntentRoutineBean> intentRoutineBeans = queryIntentRoutines(domainId, intent);
            List<IntentRoutineBean> intentRoutineBeansSatisfied = filterSatisfiedTime(
                    intentRoutineBeans, intent, currTime, weekday);
            List<IntentRoutineBean> intentRoutineBeansDistinct =
                    distinctIntentRoutines(intentRoutineBeansSatisfied, intentId);
            List<ContentRoutineBean> contentRoutineBeans = queryContents(
                    intent, intentRoutineBeansDistinct, MODE_FILTER);
            List<ServiceRoutineInfo> serviceRoutineInfos =
                    buildServiceRoutineInfos(intent, contentRoutineBeans, intentRoutineBeansDistinct, currentMinutes);
            List<ServiceRecInfo> tempList = buildServiceRecInfos(serviceRoutineInfos);
            serviceRecInfos.addAll(tempList);
        }

        // Serializes the entire list, including any entries the caller placed in it before this
        // call, and stamps the current minute so later calls in this bucket reuse it.
        saveFact(currentMinutes, serviceRecInfos);
    }

    private List<IntentRoutineBean> queryIntentRoutines(String domainId, Intent intent) {
        List<IntentRoutineBean> intentRoutineBeans = IntentRoutineDao.queryByIntent(domainId, intent);
        Logger.debug(TAG, "intentRoutineBeans len: %d, intent: %s", intentRoutineBeans.size(), intent.getIntentId());

        return intentRoutineBeans;
    }

    /**
     * 筛选符合当前星期和时间段的意图例行, 均不符合时按备用时间段判断
     */
    private List<IntentRoutineBean> filterSatisfiedTime(List<IntentRoutineBean> intentRoutineBeans, Intent intent, String currTime,
            String weekday) {
        // Empty input returns a fresh mutable list; backup periods are not consulted in that case.
        if (intentRoutineBeans.isEmpty()) {
            return new ArrayList<>(0);
        }

        // Becomes true once any routine applies today with an end time above zero, whether or not
        // the current minute falls inside its window.
        boolean hasMain = false;
        List<IntentRoutineBean> intentRoutineBeansSatisfied = new ArrayList<>();
        for (IntentRoutineBean intentRoutineBean : intentRoutineBeans) {
            String weekdayOrg = intentRoutineBean.getWeekday();
            // An empty weekday string means the routine applies on every day; otherwise the comma
            // list must contain today's value exactly, so "1,3,5" matches "3" but not "2".
            if (!TextUtils.isEmpty(weekdayOrg)) {
                if (!Arrays.asList(weekdayOrg.split(",")).contains(weekday)) {
                    continue;
                }
            }

            int timeStart = intentRoutineBean.getTimeStart();
            int timeEnd = intentRoutineBean.getTimeEnd();
            // 当timeEnd <= 0时，则代表实际分钟都大于timeEnd，所以此条数据无效。
            if (timeEnd <= 0) {
                continue;
            }
            
            hasMain = true;
            int currTimeMinutes = TimeUtils.getCurrentMinutesOfDay();
            // The window is inclusive at both ends: with start 480 and end 540, minutes 480
            // through 540 pass and 541 does not.
            if (currTimeMinutes < timeStart || currTimeMinutes > timeEnd) {
                continue;
            }

            intentRoutineBeansSatisfied.add(intentRoutineBean);
        }

        // Backup periods apply only when no routine qualified by weekday and end time. If some did
        // but the current minute lies outside all their windows, the result is empty without
        // checking backups. A satisfied backup period returns the full unfiltered list, including
        // routines for other weekdays.
        if (!hasMain) {
            if (!intent.getBackupTimes().isEmpty()) {
                for (BackupTime backupTime : intent.getBackupTimes()) {
                    if (TimeUtil.isInTimePeriod(currTime, backupTime.getBackupStartTime(),
                            backupTime.getBackupEndTime())) {
                        Logger.debug(TAG, "intentRoutineBeans backupTime is satisfied, intent: %s", intent.getIntentId());
                        return intentRoutineBeans;
                    }
                }
            }

            return new ArrayList<>(0);
        }

        Logger.debug(TAG, "intentRoutineBeansSatisfied len: %d, intent: %s", intentRoutineBeansSatisfied.size(),
                intent.getIntentId());
        return intentRoutineBeansSatisfied;
    }

    /**
     * Builds a stateful predicate that passes an element only the first time its key is seen; a
     * new set is created per call, so each stream starts fresh.
     */
    private <T> Predicate<T> distinctByKey(Function<? super T, ?> packageNameGetter) {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> isFirstSeen(seen, packageNameGetter, t);
    }

    private List<IntentRoutineBean> distinctIntentRoutines(List<IntentRoutineBean> intentRoutineBeansSatisfied,
                                                           String intentId) {
        // Keeps the first routine for each package name in list order; later routines of the same
        // package are dropped even if their time windows differ.
        List<IntentRoutineBean> intentRoutineBeansDistinct = intentRoutineBeansSatisfied.stream()
                .filter(distinctByKey(IntentRoutineBean::getPackageName))
                .collect(Collectors.toList());

        Logger.info(TAG, "intentRoutineBeansDistinct len: %d, intent: %s",
                intentRoutineBeansDistinct.size(), intentId);
        return intentRoutineBeansDistinct;
    }

    private List<ContentRoutineBean> queryContents(Intent intent, List<IntentRoutineBean> intentRoutineBeans, String mode) {
        if (intentRoutineBeans.isEmpty()) {
            return Collections.emptyList();
        }

        // The frequency level filter is derived from the intent once and used only in filter mode.
        LevelFilter levelFilter = UpLabelNameUtils.getEntityFrequencyLevelFilter(intent);
        List<ContentRoutineBean> contentRoutineBeans = new ArrayList<>();
        for (IntentRoutineBean intentRoutineBean : intentRoutineBeans) {
            List<ContentRoutineBean> queryRes = new ArrayList<>();
            // Full mode returns every content routine for the routine's domain, app intent and
            // package, while filter mode also applies the level filter. An unknown mode breaks on
            // the first routine, so the result stays empty.
            if (mode.equals(MODE_FULL)) {
                queryRes = ContentRoutineDao.queryRoutines(intentRoutineBean.getDomainId(),
                        intentRoutineBean.getAppIntent(), intentRoutineBean.getPackageName());
            } else if (mode.equals(MODE_FILTER)) {
                queryRes = ContentRoutineDao.queryRoutinesByFrequency(intentRoutineBean.getDomainId(),
                        intentRoutineBean.getAppIntent(), intentRoutineBean.getPackageName(), levelFilter);
            } else {
                break;
            }
            contentRoutineBeans.addAll(queryRes);
        }
        Logger.info(TAG, "ContentRoutines len: %s", contentRoutineBeans.size());
        return contentRoutineBeans;
    }

    /**
     * 优先级一仅命中一条时, 结合连续命中的日期记录选取内容
     */
    private Optional<ContentRoutineBean> selectWithDateHistory(Intent intent,
                                                               List<ContentRoutineBean> priorityOneList,
                                                               List<ContentRoutineBean> priorityTwoList,
                                                               List<ContentRoutineBean> priorityThreeList) {
        // The candidate pool starts as the single priority-one content and widens only in the
        // three-day branch below.
        List<ContentRoutineBean> buffer = new ArrayList<>(priorityOneList);
        // History is kept per app intent inside one JSON object stored under
        // KEY_ONLY_PRIORITY_MATCHED, mapping each app intent to its list of yyyyMMdd dates.
        String appIntent = priorityOneList.get(0).getAppIntent();
        String status = DecisionflowKeyValueHelper.query(KEY_ONLY_PRIORITY_MATCHED);
        String curDate = TimeUtils.formatDateAfterDays("yyyyMMdd", 0);
        List<String> selectedPriorityOnceDays = new ArrayList<>();

        JsonObject statusObj = new JsonObject();
        // With nothing stored, the list starts at today and statusObj starts empty, so only this
        // app intent will be written.
        if (TextUtils.isEmpty(status)) {
            // 首次查询
            Logger.warn(TAG, "status is empty.");
            selectedPriorityOnceDays.add(curDate);
        } else {
            statusObj = JsonUtils.getJsonObject(status).orElse(new JsonObject());
            if (statusObj.has(appIntent)) {
                selectedPriorityOnceDays = JsonUtils.fromJsonArray(statusObj.get(appIntent).getAsString(), String.class);
            }

            if (selectedPriorityOnceDays.isEmpty()) {
                // 最新选中优先级一命中日期列表缺省，重新记录历史数据
                Logger.warn(TAG, "dateList is empty.");
                selectedPriorityOnceDays.add(curDate);
            } else {
                // The list holds consecutive days on which priority one had a single hit. Example:
                // [D-2, D-1] on day D becomes [D-2, D-1, D]. On D+1 it holds three dates with
                // yesterday last, so it is cleared and priority two and three contents join the
                // pool. On D+2 the empty list restarts as [D+2], and a gap restarts it at today.
                String preDate = TimeUtils.formatDateAfterDays("yyyyMMdd", -1);
                String lastDate = selectedPriorityOnceDays.get(selectedPriorityOnceDays.size() - 1);
                int lenLimit = 3;
                // Repeated calls on the same day leave the list unchanged, so each day is counted
                // once.
                if (curDate.equals(lastDate)) {
                    // 当天已记录, 保持历史日期不变
                    Logger.debug(TAG, "current date already recorded.");
                } else if (selectedPriorityOnceDays.size() < lenLimit) {
                    if (!preDate.equals(lastDate)) {
                        // 前一天无命中数据
                        selectedPriorityOnceDays.clear();
                    }
                    selectedPriorityOnceDays.add(curDate);
                } else {
                    // 缓存日期数已达3
                    Logger.info(TAG, "selected priority one with size one by three days");
                    // 重置当次缓存日期
                    selectedPriorityOnceDays.clear();
                    if (preDate.equals(lastDate)) {
                        // 前一天仍命中, 将优先级二、三内容一并加入候选
                        buffer.addAll(priorityTwoList);
                        buffer.addAll(priorityThreeList);
                    } else {
                        // 前一天未命中, 重新记录当天日期
                        selectedPriorityOnceDays.add(curDate);
                    }
                }
            }
        }

        // The history is written back only when a content is picked; if pickContent returns empty,
        // the stored record stays as it was.
        Optional<ContentRoutineBean> selectBeanOpt = pickContent(intent, buffer, appIntent);
        if (selectBeanOpt.isPresent()) {
            // Replaces only this app intent's entry; entries for other app intents read from the
            // stored object are kept in the rewritten value.
            statusObj.addProperty(appIntent, selectedPriorityOnceDays.toString());
            DecisionflowKeyValueHelper.insertOrUpdate(KEY_ONLY_PRIORITY_MATCHED, statusObj.toString());
        }

        return selectBeanOpt;
    }

    // 按三天频次及七天/30天频次选取内容
    private Optional<ContentRoutineBean> selectByFrequency(Intent intent,
                                                           List<ContentRoutineBean> contentCandidates, int priority) {
        if (contentCandidates.isEmpty()) {
            return Optional.empty();
        }

        // 三天频次P1, 七天频次/30天频次最大值
        List<ContentRoutineBean> threeDayFreqP1 = new ArrayList<>();
        List<ContentRoutineBean> someDayFreqTop = new ArrayList<>();

        // 获取三天频次为P1, 七天频次/30天频次为最高频
        // 1.优先满足三天频次P1
        // 2.如果没有三天频次P1，取七天频次/30天频次最高, 再在该结果内选取一个
        int freqMax = Integer.MIN_VALUE;
        // Example for priority two: A has three-day level P1, B and C have seven-day count 5 and D
        // has 3, so A is chosen. Without A, B and C tie at 5 and one of them is picked.
        for (ContentRoutineBean contentRoutineBean : contentCandidates) {
            if (contentRoutineBean.getThreeDayFreq() == UpFreqLevel.P1.getPriority()) {
                threeDayFreqP1.add(contentRoutineBean);
            } else {
                int freqNum;
                // Only priority two ranks by the seven-day count; every other priority value
                // passed here, including three and four, ranks by the thirty-day count.
                if (priority == InferenceCandidatePriority.PRIORITY_TWO.intValue()) {
                    freqNum = contentRoutineBean.getSevenDayFreq();
                    if (freqNum > freqMax) {
                        // A new maximum discards earlier ties, while equal counts are kept so
                        // pickContent chooses among all of them.
                        someDayFreqTop.clear();
                        someDayFreqTop.add(contentRoutineBean);
                        freqMax = freqNum;
                    } else if (freqNum == freqMax) {
                        someDayFreqTop.add(contentRoutineBean);
                    }
                } else {
                    freqNum = contentRoutineBean.getThirtyDayFreq();
                    if (freqNum > freqMax) {
                        someDayFreqTop.clear();
                        someDayFreqTop.add(contentRoutineBean);
                        freqMax = freqNum;
                    } else if (freqNum == freqMax) {
                        someDayFreqTop.add(contentRoutineBean);
                    }
                }
            }
        }

        // The first candidate's app intent is passed on for playback matching of whichever group
        // is chosen.
        String appIntent = contentCandidates.get(0).getAppIntent();
        // The three-day P1 group wins outright, whatever the seven- or thirty-day counts of other
        // candidates are.
        if (!threeDayFreqP1.isEmpty()) {
            // 选择三天频次为P1的内容
            return pickContent(intent, threeDayFreqP1, appIntent);
        } else if (!someDayFreqTop.isEmpty()) {
            // 选择某天频次最高的内容
            return pickContent(intent, someDayFreqTop, appIntent);
        } else {
            Logger.warn(TAG, "threeDayFreqP1 and someDayFreqTop are empty.");
            return Optional.empty();
        }
    }

    // 按优先级一、二、三依次选取内容
    private Optional<ContentRoutineBean> selectByPriority(Intent intent,
                                                          List<ContentRoutineBean> priorityOneList,
                                                          List<ContentRoutineBean> priorityTwoList,
                                                          List<ContentRoutineBean> priorityThreeList) {
        // Exactly one priority-one hit goes through the date history, which may widen the pool;
        // more than one is picked among directly, with no history update.
        if (priorityOneList.size() == 1) {
            Logger.debug(TAG, "selected priorityOneList with size one.");
            // The tier is assigned before selection, so it keeps this value even when the
            // selection returns empty.
            resultPriority = InferenceCandidatePriority.PRIORITY_ONE.intValue();
            return selectWithDateHistory(intent, priorityOneList, priorityTwoList, priorityThreeList);
        }
        if (priorityOneList.size() > 1) {
            Logger.debug(TAG, "selected priorityOneList with size more than one.");
            String appIntent = priorityOneList.get(0).getAppIntent();
            resultPriority = InferenceCandidatePriority.PRIORITY_ONE.intValue();
            return pickContent(intent, priorityOneList, appIntent);
        }
        // Priority two and three are reached only when no content's window contains the current
        // minute, and both are ranked by frequency.
        if (!priorityTwoList.isEmpty()) {
            Logger.debug(TAG, "selected priorityTwoList.");
            resultPriority = InferenceCandidatePriority.PRIORITY_TWO.intValue();
            return selectByFrequency(intent, priorityTwoList, InferenceCandidatePriority.PRIORITY_TWO.intValue());
        }
        if (!priorityThreeList.isEmpty()) {
            Logger.debug(TAG, "selected priorityThreeList.");
            resultPriority = InferenceCandidatePriority.PRIORITY_THREE.intValue();
            return selectByFrequency(intent, priorityThreeList, InferenceCandidatePriority.PRIORITY_THREE.intValue());
        }
        Logger.warn(TAG, "select priorityList is empty.");
        return Optional.empty();
    }

    /**
     * Buckets are ten minutes wide by integer division: 485 and 489 both fall in bucket 48 and
     * match, while 489 and 490 fall in 48 and 49 and do not. Buckets do not wrap at midnight, and
     * a negative stored time never matches.
     */
    private boolean isSameTimeBucket(int startTime, int currTime) {
        if (startTime < 0) {
            return false;
        }
        return Math.abs(currTime / BUCKET_SIZE - startTime / BUCKET_SIZE) < DEFAULT_VALUE;
    }

    /**
     * 加载缓存记录
     *
     * @param currTime           当前时间
     * @param serviceRecInfoList 召回结果
     * @return true: 需要执行本次召回; false: 已使用缓存结果
     */
    private boolean loadCachedRecalls(int currTime, List<ServiceRecInfo> serviceRecInfoList) {
        BaseFact fact = DataStore.queryOrCreate(FACT_NAME, FACT_KEY);
        // A stored time of -1 is the default for a missing value, meaning no cache yet, so recall
        // must run.
        if (fact.getInt(FACT_TIME_KEY, -1) == -1) {
            Logger.warn(TAG, "Fact data empty.");
            return true;
        }
        if (isSameTimeBucket(fact.getInt(FACT_TIME_KEY, -1), currTime)) {
            // 频控逻辑中判断currTime与缓存的时间为同一时间频次, 则直接使用缓存中的召回结果
            JsonArray jsonArray = JsonUtils.getJsonArray(fact.getString(FACT_SERVICE_INFO_KEY));
            // Each cached element is converted back to a ServiceRecInfo; elements that fail
            // conversion are skipped without error.
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonUtils.jsonToBean(String.valueOf(jsonArray.get(i)), ServiceRecInfo.class)
                        .ifPresent(serviceRecInfoList::add);
            }
            // Rewriting the time with the current minute keeps it in the same bucket, so the cache
            // is reused until the bucket changes.
            fact.set(FACT_TIME_KEY, currTime);
            DataStore.store(fact);
            return false;
        }
        return true;
    }

    private void saveFact(int currTime, List<ServiceRecInfo> serviceRecInfoList) {
        Logger.debug(TAG, "Update DataStore.");
        // Fetches the fact again and overwrites both the time and the serialized result list.
        BaseFact fact = DataStore.queryOrCreate(FACT_NAME, FACT_KEY);
        fact.set(FACT_TIME_KEY, currTime);
        fact.set(FACT_SERVICE_INFO_KEY, JsonUtils.listToJson(serviceRecInfoList));
        DataStore.store(fact);
    }

    private List<ServiceRoutineInfo> buildServiceRoutineInfos(Intent intent,
                                                              List<ContentRoutineBean> contentRoutineBeans,
                                                              List<IntentRoutineBean> intentRoutineBeans,
                                                              int currentMinutes) {
        // With no intent routines there is nothing to choose from, and resultPriority is left
        // untouched.
        if (intentRoutineBeans.isEmpty()) {
            return Collections.emptyList();
        }

        // ServiceRoutineInfo一定是单个元素的列表.
        Optional<ContentRoutineBean> determinedContentOpt =
                determineContent(intent, contentRoutineBeans, intentRoutineBeans, currentMinutes);
        // determineContent can come back empty, for example when playback matching finds no
        // entity; this intent then contributes nothing.
        if (!determinedContentOpt.isPresent()) {
            Logger.warn(TAG, "determinedContentOpt is not present");
            return new ArrayList<>(0);
        }

        ContentRoutineBean determinedContent = determinedContentOpt.get();
        List<ServiceRoutineInfo> serviceRoutineInfos = new ArrayList<>();
        // Only identity fields of the chosen content are carried forward; this single entry is
        // what buildServiceRecInfos hands to the material lookup.
        serviceRoutineInfos.add(
                ServiceRoutineInfo.builder()
                        .appIntent(determinedContent.getAppIntent())
                        .packageName(determinedContent.getPackageName())
                        .learningKey(determinedContent.getLearningKey())
                        .labelName(determinedContent.getLabelName())
                        .domainId(determinedContent.getDomainId())
                        .build());

        Logger.info(TAG, "ServiceRoutineInfo len: %s", serviceRoutineInfos.size());
        return serviceRoutineInfos;
    }

    private Optional<ContentRoutineBean> determineContent(Intent intent,
                                                          List<ContentRoutineBean> contentRoutineBeans,
                                                          List<IntentRoutineBean> intentRoutineBeans,
                                                          int currentMinutes) {
        // Priority four: no content routine passed the frequency-filtered query for these intent
        // routines.
        if (contentRoutineBeans.isEmpty()) {
            // 无内容例行时, 按优先级四随机选取一条意图例行
            resultPriority = InferenceCandidatePriority.PRIORITY_FOUR.intValue();
            // The random routine decides only whether the coupon path is taken. For any other app
            // intent, contents are queried again in full mode for all routines, not just the
            // chosen one, and ranked by thirty-day count.
            IntentRoutineBean randomIntentRoutineBean =
                    intentRoutineBeans.get(random.nextInt(intentRoutineBeans.size()));
            if (APP_INTENT_VIEW_STORE_COUPON.equals(randomIntentRoutineBean.getAppIntent())) {
                return buildContentFromIntent(randomIntentRoutineBean);
            }
            List<ContentRoutineBean> filterCandidates =
                    queryContents(intent, intentRoutineBeans, MODE_FULL);
            return selectByFrequency(intent, filterCandidates, InferenceCandidatePriority.PRIORITY_FOUR.intValue());
        }

        // 按时间段分层
        List<ContentRoutineBean> priorityOneList = new ArrayList<>();
        List<ContentRoutineBean> priorityTwoList = new ArrayList<>();
        List<ContentRoutineBean> priorityThreeList = new ArrayList<>();

        // Example with current minute 500: window 480–540 is priority one, 600–660 is priority
        // two, and 0–0 is priority three. Bounds are inclusive, and only both values being zero
        // means no window, so 0–30 is a real window.
        for (ContentRoutineBean contentRoutineBean : contentRoutineBeans) {
            int timeStart = contentRoutineBean.getTimeStart();
            int timeEnd = contentRoutineBean.getTimeEnd();
            if (timeStart == 0 && timeEnd == 0) {
                priorityThreeList.add(contentRoutineBean);
                continue;
            }
            if (currentMinutes <= timeEnd && currentMinutes >= timeStart) {
                priorityOneList.add(contentRoutineBean);
            } else {
                priorityTwoList.add(contentRoutineBean);
            }
        }
        return selectByPriority(intent, priorityOneList, priorityTwoList, priorityThreeList);
    }

    private Optional<ContentRoutineBean> buildContentFromIntent(IntentRoutineBean intentRoutineBean) {
        // Copies the routine's identity fields into a content bean with an empty learning key; a
        // null routine yields empty.
        if (intentRoutineBean == null) {
            return Optional.empty();
        }
        return Optional.of(ContentRoutineBean.builder()
                .appIntent(intentRoutineBean.getAppIntent())
                .packageName(intentRoutineBean.getPackageName())
                .domainId(intentRoutineBean.getDomainId())
                .labelName(intentRoutineBean.getLabelName())
                .learningKey("")
                .build());
    }

    private Optional<ContentRoutineBean> pickContent(Intent intent,
                                                     List<ContentRoutineBean> contentRoutineBeans,
                                                     String appIntent) {
        PlaybackProgress playbackProgress = intent.getPlaybackProgress();
        // Without playback progress config, the pick is uniformly random. Every caller passes a
        // non-empty list, which Random.nextInt needs because it throws for a bound of zero.
        if (playbackProgress == null) {
            // 无播放进度配置时，进行随机选中。
            return Optional.of(contentRoutineBeans.get(random.nextInt(contentRoutineBeans.size())));
        }

        // Works on a copy so the caller's list stays intact. Duplicates by (learningKey,
        // packageName) pair keep the first occurrence, because HashSet.add returns false for a
        // pair already present.
        List<ContentRoutineBean> buffer = new ArrayList<>(contentRoutineBeans);
        // 按learningKey和packageName去重
        HashSet<List<String>> learningKeysSet = new HashSet<>();
        buffer.removeIf(item -> isDuplicate(learningKeysSet, item));
        // With playback config the result may be empty when no entity matches; there is no random
        // fallback here.
        return selectByPlayback(playbackProgress, buffer, appIntent);
    }

    /**
     * Set.add returns true only for a key not yet present, so the predicate passes just the first
     * element with each key.
     */
    private static <T> boolean isFirstSeen(Set<Object> seen, Function<? super T, ?> packageNameGetter, T t) {
        return seen.add(packageNameGetter.apply(t));
    }

    private static boolean isDuplicate(HashSet<List<String>> learningKeysSet, ContentRoutineBean item) {
        return !learningKeysSet.add(Arrays.asList(item.getLearningKey(), item.getPackageName()));
    }

    private Optional<ContentRoutineBean> selectByPlayback(PlaybackProgress playbackProgress,
                                                          List<ContentRoutineBean> contentRoutineBeans,
                                                          String appIntent) {
        String progress = playbackProgress.getProgress();
        List<String> supportPackages = playbackProgress.getSupportPackages();
        // Packages are visited in the order they first appear among the candidates, limited to the
        // configured supported packages; candidates of other packages are never returned.
        List<String> intersectPackages = intersectPackages(supportPackages, contentRoutineBeans);
        for (String packageName : intersectPackages) {
            // Learning keys of this package's candidates, in candidate order and already free of
            // duplicate pairs.
            List<String> learningKeyList = collectLearningKeys(contentRoutineBeans, packageName);
            int fromIndex = 0;
            while (fromIndex < learningKeyList.size()) {
                // 按PAGE_SIZE分页查询
                int toIndex = Math.min(fromIndex + PAGE_SIZE, learningKeyList.size());
                String[] idArray = learningKeyList.subList(fromIndex, toIndex).toArray(new String[0]);
                Optional<ContentRoutineBean> bean =
                        matchEntityContent(progress, appIntent, packageName, idArray, contentRoutineBeans);
                if (bean.isPresent()) {
                    return bean;
                }
                fromIndex += PAGE_SIZE;
            }
        }
        return Optional.empty();
    }

    private List<String> intersectPackages(List<String> supportPackages,
                                           List<ContentRoutineBean> contentRoutineBeans) {
        return contentRoutineBeans.stream()
                .map(ContentRoutineBean::getPackageName)
                .distinct()
                .filter(supportPackages::contains)
                .collect(Collectors.toList());
    }

    private List<String> collectLearningKeys(List<ContentRoutineBean> contentRoutineBeans, String packageName) {
        return contentRoutineBeans.stream()
                .filter(contentRoutineBean -> hasPackage(packageName, contentRoutineBean))
                .map(ContentRoutineBean::getLearningKey)
                .collect(Collectors.toList());
    }

    private static boolean matchesKeyAndPackage(String learningKey, String packageName,
                                                ContentRoutineBean contentRoutineBean) {
        // Both the learning key and the package must match, since the same learning key may occur
        // under different packages.
        return contentRoutineBean.getLearningKey().equals(learningKey)
                && contentRoutineBean.getPackageName().equals(packageName);
    }

    private static boolean hasPackage(String packageName, ContentRoutineBean contentRoutineBean) {
        return contentRoutineBean.getPackageName().equals(packageName);
    }

    private Optional<ContentRoutineBean> matchEntityContent(String progress,
                                                            String appIntent,
                                                            String packageName,
                                                            String[] ids,
                                                            List<ContentRoutineBean> candidateRoutines) {
        // Entity data is queried only for this page's ids; an empty result ends this page and
        // selectByPlayback moves to the next.
        List<JsonElement> entityElements = EntityStatusUtils.queryEntities(appIntent, packageName, ids);
        if (CollectionUtils.isEmpty(entityElements)) {
            Logger.warn(TAG, "Query Content Entity Data is empty.");
            return Optional.empty();
        }
        EntityInfoExtractor extractor = new EntityInfoExtractor(entityElements);
        // The extractor returns at most one entity for the configured progress and app intent. Its
        // id is mapped back to a candidate with the same learning key and package, and an id
        // outside the candidates also yields empty.
        Optional<JsonObject> optional = extractor.findEntity(progress, appIntent);
        if (!optional.isPresent()) {
            return Optional.empty();
        }
        JsonObject desJsonObj = optional.get();
        String learningKey = EntityStatusUtils.getEntityId(desJsonObj);
        return candidateRoutines.stream()
                .filter(candidateItem -> matchesKeyAndPackage(learningKey, packageName, candidateItem))
                .findFirst();
    }

    private List<MaterialInfoBean> queryMaterialInfos(List<ServiceRoutineInfo> serviceRoutineInfos) {
        // Empty input returns without a lookup, which makes buildServiceRecInfos return an empty
        // list too.
        if (serviceRoutineInfos.isEmpty()) {
            Logger.warn(TAG, "Service routine info empty.");
            return Collections.emptyList();
        }
        return materialInfoRetriever.queryMaterialInfos(serviceRoutineInfos);
    }

    private List<ServiceRecInfo> buildServiceRecInfos(List<ServiceRoutineInfo> serviceRoutineInfos) {
        List<MaterialInfoBean> materialInfos = queryMaterialInfos(serviceRoutineInfos);
        if (materialInfos.isEmpty()) {
            Logger.warn(TAG, "materialInfos list is empty.");
            return Collections.emptyList();
        }
        Logger.debug(TAG, "MaterialInfo len: %s", materialInfos.size());

        List<ServiceRecInfo> result = new ArrayList<>();
        // Each material becomes at most one ServiceRecInfo; materials whose content cannot be
        // parsed are skipped, and all entries share the current resultPriority.
        for (MaterialInfoBean item : materialInfos) {
            ServiceInfo serviceInfo = buildServiceInfo(item);
            if (!Optional.ofNullable(serviceInfo).isPresent()) {
                continue;
            }
            Reasons reasons = buildReasons();
            result.add(ServiceRecInfo.builder()
                    .serviceInfo(serviceInfo)
                    .reasons(reasons)
                    .resultMatchPriority(resultPriority)
                    .build());
        }

        Logger.info(TAG, "ServiceRecInfo len: %s", result.size());
        return result;
    }

    private Reasons buildReasons() {
        // Each call builds a new Reasons holding one recall entry of type "userRoutine" with a
        // default-constructed parameter object.
        Reasons.Recall.RecallParam recallParam = new Reasons.Recall.RecallParam();

        Reasons.Recall recall =
                new Reasons.Recall();
        recall.setRecallType("userRoutine");
        recall.setRecallParam(recallParam);

        Reasons reasons = new Reasons();
        reasons.getRecall().add(recall);

        return reasons;
    }

    private ServiceInfo buildServiceInfo(MaterialInfoBean materialInfo) {
        if (!Optional.ofNullable(materialInfo).isPresent()) {
            Logger.warn(TAG, "Material info is empty.");
            return null;
        }

        // The content must parse both as a JSON object and as a MaterialRawDataBean; if either
        // fails, null is returned and the caller skips this material.
        String content = materialInfo.getContent();
        JsonObject contentJson = JsonUtils.getJsonObject(content).orElse(null);
        Optional<MaterialRawDataBean> rawDataBeanOpt = JsonUtils.jsonToBean(content, MaterialRawDataBean.class);
        if (!rawDataBeanOpt.isPresent() || contentJson == null) {
            Logger.warn(TAG, "Material content is empty.");
            return null;
        }
        MaterialRawDataBean rawDataBean = rawDataBeanOpt.get();
        // build ServiceInfo
        List<MaterialRawDataBean> materialRawDataBeans = new ArrayList<>();
        materialRawDataBeans.add(rawDataBean);

        // Null string fields become "", so none of these string fields of the built ServiceInfo is
        // null. The raw bean and the parsed JSON are each wrapped as single-element lists.
        return ServiceInfo.builder()
                .packageName(Optional.ofNullable(materialInfo.getPackageName()).orElse(""))
                .appIntent(Optional.ofNullable(materialInfo.getAppIntent()).orElse(""))
                .materialType(Optional.ofNullable(rawDataBean.getMaterialType()).orElse(""))
                .materialName(Optional.ofNullable(rawDataBean.getMaterialName()).orElse(""))
                .moduleName(Optional.ofNullable(materialInfo.getModuleName()).orElse(""))
                .abilityName(Optional.ofNullable(materialInfo.getAbilityName()).orElse(""))
                .formName(Optional.ofNullable(materialInfo.getFormName()).orElse(""))
                .bundleName(Optional.ofNullable(materialInfo.getBundleName()).orElse(""))
                .materialProcData(materialRawDataBeans)
                .contentInfo(Collections.singletonList(contentJson))
                .appType(Optional.ofNullable(materialInfo.getAppType()).orElse(""))
                .build();
    }

}
