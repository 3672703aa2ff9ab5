/*
 * Fetches user-profile label values for every label schema from the context-awareness service and
 * replaces the locally stored label table with them. syncPpsUpData is the entry point: when the
 * local ad switch is off it only clears stored data; otherwise refreshLabels builds a key list per
 * schema, calls queryUpLabels (which blocks up to 5 seconds) and parseLabelBySchema, then deletes
 * and reinserts all labels. When no label is gathered, retrySyncRoutineData posts a delayed
 * decision-flow event, skipping it when the last recorded retry falls on the same day. Statistics
 * are reported after query failures and after each refresh.
 */
package com.huawei.ppsrecommend.up;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.hiai.awareness.client.ProfileLabel;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.ppsrecommend.config.PpsAdsConfig;
import com.huawei.ppsrecommend.data.UpLabelValue;
import com.huawei.ppsrecommend.database.ModelInfoDao;
import com.huawei.ppsrecommend.database.PpsTagsSimilarityDao;
import com.huawei.ppsrecommend.database.UpLabelValueDao;
import com.huawei.ppsrecommend.hareportor.PpsRerankReporterManager;
import com.huawei.schedule.Scheduler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * pps广告数据loader
 *
 */
@DecisionflowImportable
public class PpsAdsUpLoaderHelper {
    /**
     * Profile label type sent with every label query.
     */
    private static final int UP_TYPE = 300000001;
    private static final String UP_LABELS = "labels";
    /**
     * Bundle keys of the query result: an integer result code and UTF-8 encoded JSON bytes.
     */
    private static final String ERROR_CODE = "Code";
    private static final String CONTENT = "Content";
    private static final String TAG = "PpsAdsUpLoaderHelper";
    private static final String DELAYED_SYNC_PPS_DATA = "delayedSyncPpsData";
    /**
     * Zero placeholders passed to reportUpStats when no labels were obtained.
     */
    private static final int UP_DEFAULT_NUM = 0;
    private static final int UP_ERROR_CODE = 0;
    private static final int SUCCESS_CODE = 10000;
    /**
     * Result code meaning the profile privacy switch is closed; on it the stored labels are
     * deleted.
     */
    private static final int UP_PRIVACY_SWITCH_CLOSE_CODE = 7;
    /**
     * Retry delay in milliseconds: 300000 ms is 5 minutes.
     */
    private static final int RETRY_DELAYED_TIME = 300000;

    private  PpsAdsUpLoaderHelper() {
    }

    /**
     * Clears stored label values and the model info cache; syncPpsUpData calls it when the ad
     * switch is off.
     */
    @DecisionflowImportable
    public static void deletePpsRoutineData() {
        UpLabelValueDao.deleteAllIfMainProcess();
        ModelInfoDao.clearCacheIfMainProcess();
    }

    /**
     * Reads the element as a string and parses that string as a JSON array of beans; null or JSON
     * null gives an empty mutable list.
     */
    private static <T> List<T> getBeansArray(JsonElement jsonElement, Class<T> beanClass) {
        if (jsonElement == null || jsonElement.isJsonNull()) {
            return new ArrayList<>(0);
        }
        return JsonUtils.fromJsonArray(jsonElement.getAsString(), beanClass);
    }

    /**
     * parse json by different schema
     *
     * @param jsonArray json array
     * @param schema upLabelSchema
     * @param queryUpKeys query up keys
     * @return list
     */
    private static List<UpLabelValue> parseLabelBySchema(JsonArray jsonArray, String schema, String[] queryUpKeys) {
        List<UpLabelValue> upLabelValues = new ArrayList<>();
        // Schema "1": the array position matches the key at the same index, and the raw string
        // becomes the level, e.g. keys [a, b] and reply ["x", null] give one value a/x; indexing
        // needs the reply to be at least as long as the key array, which refreshLabels checks.
        if (UpLabelSchema.ONE.getSchema().equals(schema)) {
            for (int index = 0;index < queryUpKeys.length; index++) {
                String key = queryUpKeys[index];
                JsonElement jsonElement = jsonArray.get(index);
                if (jsonElement == null || jsonElement.isJsonNull()) {
                    continue;
                }
                String label = jsonElement.getAsString();
                UpLabelValue upLabelValue = UpLabelValue.builder().learningKey(key).level(label)
                        .schema(UpLabelSchema.ONE.getSchema()).build();
                upLabelValues.add(upLabelValue);
            }
        } else if (UpLabelSchema.SEVENTEEN.getSchema().equals(schema)) {
            for (int index = 0;index < queryUpKeys.length; index++) {
                String key = queryUpKeys[index];
                JsonElement jsonElement = jsonArray.get(index);
                if (jsonElement == null || jsonElement.isJsonNull()) {
                    continue;
                }
                Optional<UpLabelValue> beanOpt = JsonUtils.jsonToBean(jsonElement.getAsString(), UpLabelValue.class);
                if (beanOpt.isPresent()) {
                    UpLabelValue upLabelValue = beanOpt.get();
                    upLabelValue.setLearningKey(key);
                    upLabelValue.setSchema(UpLabelSchema.SEVENTEEN.getSchema());
                    upLabelValues.add(upLabelValue);
                }
            }
        } else {
            for (JsonElement element : jsonArray) {
                List<UpLabelValue> upLabelValue = getBeansArray(element, UpLabelValue.class);
                upLabelValue.forEach(label -> label.setSchema(UpLabelSchema.TWENTY_FIVE.getSchema()));
                upLabelValues.addAll(upLabelValue);
            }
        }
        return upLabelValues;
    }

    /**
     * Returns an empty array on a null bundle, a non-success code, a timeout after 5000 ms,
     * interruption or an execution failure, so callers treat an empty array as failure; missing
     * content bytes are parsed from an empty string.
     */
    private static JsonArray queryUpLabels(String[] labels) {
        ProfileLabel profileLabel = ProfileLabel.create(UP_TYPE).putArg(UP_LABELS, labels);
        CompletableFuture<Bundle> queryByCa = ContextAwarenessImpl.getInstance().queryUpByCa(profileLabel);
        try {
            Bundle bundle = queryByCa.get(5000, TimeUnit.MILLISECONDS);
            if (bundle == null) {
                Logger.warn(TAG, "query labels from up result is null");
                PpsRerankReporterManager.reportUpStats(UP_DEFAULT_NUM, UP_ERROR_CODE, UP_ERROR_CODE);
                return new JsonArray();
            }
            int resultCode = bundle.getInt(ERROR_CODE);
            // Deleting here means a closed privacy switch removes all stored labels, while later
            // schemas in refreshLabels are still queried.
            if (resultCode == UP_PRIVACY_SWITCH_CLOSE_CODE) {
                PpsRerankReporterManager.reportUpStats(UP_DEFAULT_NUM, UP_PRIVACY_SWITCH_CLOSE_CODE, UP_ERROR_CODE);
                Logger.warn(TAG, "up privacy switch close, need delete all");
                UpLabelValueDao.deleteAllIfMainProcess();
                return new JsonArray();
            }
            if (resultCode != SUCCESS_CODE) {
                Logger.warn(TAG, "query labels from up failed, resultCode: %d", resultCode);
                PpsRerankReporterManager.reportUpStats(UP_DEFAULT_NUM, UP_ERROR_CODE, UP_ERROR_CODE);
                return new JsonArray();
            }
            byte[] byteData = bundle.getByteArray(CONTENT);
            String data = byteData != null ? new String(byteData, StandardCharsets.UTF_8) : "";

            return JsonUtils.getJsonArray(data);
        } catch (ExecutionException | TimeoutException | InterruptedException e) {
            Logger.error(TAG,
                    "query labels from up exception: %s, %s", e.getClass().getName(), e.getMessage());
            return new JsonArray();
        }
    }

    /**
     * Schema "25" uses three fixed category keys; the others use distinct labels from the
     * similarity table, with two extra keys for schema "1". Returns true only if at least one
     * label was parsed, and only then is the stored table replaced.
     */
    private static boolean refreshLabels() {
        List<UpLabelValue> upLabelValues = new ArrayList<>();
        for (UpLabelSchema upSchema : UpLabelSchema.values()) {
            String schema = upSchema.getSchema();
            String[] queryUpKeys;
            if (UpLabelSchema.TWENTY_FIVE.getSchema().equals(schema)) {
                queryUpKeys = new String[]{"ProductsInterest1stDegreeCategories",
                    "ProductsInterest2stDegreeCategories", "ProductsInterest3stDegreeCategories"};
            } else {
                List<String> schemaList = PpsTagsSimilarityDao.queryDistinctUpLabelsBySchema(schema);
                if (UpLabelSchema.ONE.getSchema().equals(schema)) {
                    // Needs the list returned by the DAO to be mutable.
                    schemaList.add("gendernewdev_wisedata");
                    schemaList.add("forecastagedev_wisedata");
                }
                queryUpKeys = schemaList.toArray(new String[schemaList.size()]);
            }
            Logger.info(TAG, "up schema: %s, labels size: %d", schema, queryUpKeys.length);
            // Schemas without keys are skipped rather than sent as empty queries.
            if (queryUpKeys.length == 0) {
                Logger.warn(TAG, "queryUpKeys size is zero for schema: %s", schema);
                continue;
            }
            JsonArray jsonArray = queryUpLabels(queryUpKeys);
            if (jsonArray.size() == 0) {
                Logger.warn(TAG, "query up label value size is zero");
                continue;
            }
            // Needed because parseLabelBySchema indexes the reply by key position; e.g. three keys
            // and a two-element reply drop the whole schema.
            if (jsonArray.size() != queryUpKeys.length) {
                Logger.warn(TAG, "upJsonArray size not match queryUpKeys");
                continue;
            }
            List<UpLabelValue> labelValueList = parseLabelBySchema(jsonArray, schema, queryUpKeys);
            upLabelValues.addAll(labelValueList);
        }

        // With nothing gathered, stored labels stay untouched, a zero count is reported with the
        // success code, and false triggers the retry in syncPpsUpData.
        if (upLabelValues.size() == 0) {
            PpsRerankReporterManager.reportUpStats(UP_DEFAULT_NUM, SUCCESS_CODE, UP_ERROR_CODE);
            return false;
        }else {
            // Delete before insert so labels from the previous sync that no longer appear do not
            // survive; the insert result is reported with the count.
            UpLabelValueDao.deleteAllIfMainProcess();
            int result = UpLabelValueDao.insertOrUpdateAll(upLabelValues);
            PpsRerankReporterManager.reportUpStats(upLabelValues.size(), SUCCESS_CODE, result);
            return true;
        }
    }

    @DecisionflowImportable
    public static void retrySyncRoutineData() {
        // A missing or unparseable stored time (parseLong throws NumberFormatException on null
        // too) leaves this at 0.
        long syncRetryTime = 0L;
        try {
            String syncPpsRetryTime = DecisionflowKeyValueHelper.query("syncPpsRoutineDataRetryTime");
            syncRetryTime = Long.parseLong(syncPpsRetryTime);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "can not get syncPpsRoutineDataRetryTime from decisionflowKeyValue");
        }
        long currentTime = System.currentTimeMillis();
        if (TimeUtil.isSameDay(syncRetryTime, currentTime)) {
            Logger.info(TAG, "syncPpsRoutineDataRetryTime in same day");
            return;
        }
        Logger.info(TAG, "syncPpsRoutineDataRetryTime after %d", RETRY_DELAYED_TIME);
        sendSyncDataEventAfter(RETRY_DELAYED_TIME);
        // Recorded after scheduling, so a second call on the same day returns early and at most
        // one retry is posted per day.
        DecisionflowKeyValueHelper.insertOrUpdate("syncPpsRoutineDataRetryTime",
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The posted task runs on the decision flow's handler after delayTime and distributes an event
     * with category "delayedSyncPpsData", which is how a retry re-enters the flow.
     */
    private static void sendSyncDataEventAfter(int delayTime) {
        int id = Decisionflow.getInstance().getId();
        Scheduler.getInstance().postHandlerTaskDelayed(id, () -> {
            Map<String, Object> rawValues = new HashMap<>(1);
            rawValues.put("category", DELAYED_SYNC_PPS_DATA);
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildEvent(rawValues, null)));
        }, delayTime);
    }

    /**
     * ModelInfoDao.updateIfNeeded runs whether or not the refresh succeeded, but not when the ad
     * switch is off.
     */
    @DecisionflowImportable
    public static void syncPpsUpData() {
        if (PpsAdsConfig.isLocalSwitchOff()) {
            deletePpsRoutineData();
            Logger.warn(TAG, "ad switch off, delete sync pps up data");
            return;
        }
        boolean result = refreshLabels();
        if (!result) {
            Logger.warn(TAG, "sync pps updata failed");
            retrySyncRoutineData();
        }
        ModelInfoDao.updateIfNeeded();
    }
}
