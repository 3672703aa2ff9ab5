/*
 * Pulls user-profile label data and turns it into stored intent and content routines.
 * syncRoutineData checks the smart assistant switch and loads the intent recall parameters from
 * ConfigModule. doSyncData then queries profile labels for each intent through context awareness,
 * builds beans with UpLabelObject, refreshes both routine DAOs and hands the content routines to
 * MaterialInfoRetriever. When a query fails, a retry is scheduled at most once per day, as an
 * event posted into the decision flow after a delay. The class is static-only; the other public
 * methods clear the stored data or delete flagged material.
 */
package com.huawei.servicesrecommend.up;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.huawei.agent.SwitchAgent;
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
import com.huawei.schedule.Scheduler;
import com.huawei.servicesrecommend.awareness.MaterialInfoRetriever;
import com.huawei.servicesrecommend.config.ConfigModule;
import com.huawei.servicesrecommend.config.IntentRecallParam;
import com.huawei.servicesrecommend.data.ContentRoutineBean;
import com.huawei.servicesrecommend.data.IntentRecallParamBean;
import com.huawei.servicesrecommend.data.IntentRoutineBean;
import com.huawei.servicesrecommend.data.MaterialDetailBean;
import com.huawei.servicesrecommend.database.ContentRoutineDao;
import com.huawei.servicesrecommend.database.IntentRoutineDao;
import com.huawei.servicesrecommend.database.MaterialInfoDao;
import com.huawei.servicesrecommend.hareporter.SyncDataReportingInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 用户画像-日常处理工具
 *
 */
@DecisionflowImportable
public class RoutineDataHelper {
    private static final String TAG = "RoutineDataHelper";

    private static final String SYNC_ROUTINE_DATA_EVENT = "syncRoutineDataEvent";

    /**
     * Five minutes in milliseconds (300000), the delay passed to sendSyncDataEventAfter when a
     * retry is scheduled.
     */
    private static final int RETRY_DELAYED_TIME = 5 * 60 * 1000;

    /**
     * Label type given to ProfileLabel.create; the requested label names go under the UP_LABELS
     * argument.
     */
    private static final int UP_TYPE = 300000001;

    private static final String UP_LABELS = "labels";

    /**
     * Bundle keys read from the profile query result: the payload bytes and the result code that
     * must equal SUCCESS_CODE.
     */
    private static final String CONTENT = "Content";

    private static final String ERROR_CODE = "Code";

    private static final int SUCCESS_CODE = 10000;

    private RoutineDataHelper() {

    }

    /**
     * Builds a UpLabelObject from the entity label names of the intent and the query result, and
     * appends its content routines to the shared list unless it has no frequency data.
     */
    private static void buildContentBeans(List<ContentRoutineBean> contentRoutineList, String domainId,
                                          IntentRecallParam.Intent intentParam, JsonArray resultArray) {
        String[] entityLabels = UpLabelNameUtils.getEntityLabelNames(intentParam);
        UpLabelObject upLabelObject = new UpLabelObject(resultArray, entityLabels, domainId, intentParam);
        if (upLabelObject.isFrequencyEmpty()) {
            Logger.info(TAG, "buildContentBeans freqBeans is empty");
            return;
        }
        upLabelObject.collectContentRoutines(contentRoutineList);
    }

    /**
     * Both lists are handed to buildRoutines, so this step may add content routines as well as
     * intent routines; an object with no frequency data leaves both lists untouched.
     */
    private static void buildIntentBeans(List<IntentRoutineBean> intentRoutineList, String domainId,
                                         IntentRecallParam.Intent intentParam, JsonArray resultArray,
                                         List<ContentRoutineBean> contentRoutineList) {
        String[] intentLabels = UpLabelNameUtils.getIntentLabelNames(intentParam);
        UpLabelObject upLabelObject = new UpLabelObject(resultArray, intentLabels, domainId, intentParam);
        if (upLabelObject.isFrequencyEmpty()) {
            Logger.info(TAG, "buildIntentBeans freqBeans is empty");
            return;
        }
        upLabelObject.buildRoutines(intentRoutineList, contentRoutineList);
    }

    /**
     * delete materialInfo
     *
     * @param detailContent materialDetails JsonString
     */
    @DecisionflowImportable
    public static void delMaterialFromDetail(String detailContent) {
        List<MaterialDetailBean> materialDetails = JsonUtils.fromJsonArray(detailContent, MaterialDetailBean.class);
        if (materialDetails.isEmpty()) {
            Logger.info(TAG, "delMaterialFromDetail MaterialDetailBean list is empty");
            return;
        }
        // Only the beans whose shouldDelete returns true are passed to deleteMaterialInfo; the
        // others are left in the store.
        materialDetails.stream().filter(MaterialDetailBean::shouldDelete).forEach(MaterialInfoDao::deleteMaterialInfo);
    }

    @DecisionflowImportable
    public static void deleteRoutineData() {
        // Clears content routines, intent routines and material info unconditionally, in that
        // order.
        ContentRoutineDao.deleteAll();
        IntentRoutineDao.deleteAllRoutines();
        MaterialInfoDao.deleteAllMaterialInfo();
    }

    /**
     * The lists are shared across all intents. materialTotalAmount counts the labels of every
     * query that succeeded: for example, an intent with 2 intent labels and 3 entity labels whose
     * queries both succeed adds 5.
     */
    private static void doSyncData(List<IntentRecallParamBean> intentRecallParamBeanList) {
        List<IntentRoutineBean> intentRoutineList = new ArrayList<>();
        List<ContentRoutineBean> contentRoutineList = new ArrayList<>();
        boolean shouldRetry = false;
        int materialTotalAmount = 0;
        for (IntentRecallParamBean intentRecallParamBean : intentRecallParamBeanList) {
            String domainId = intentRecallParamBean.getDomainId();
            String intentId = intentRecallParamBean.getIntentId();
            IntentRecallParam.Intent intent = intentRecallParamBean.getIntent();
            String[] intentLabels = UpLabelNameUtils.getIntentLabelNames(intent);
            JsonArray intentLabelResult = getUpLabelsResultArray(intentLabels);
            // A usable result holds exactly one element per requested label. For example, 3 labels
            // answered with 2 elements counts as a failure, so this intent is skipped, including
            // its entity query.
            if (intentLabelResult.size() == 0 || intentLabelResult.size() != intentLabels.length) {
                Logger.warn(TAG, "query intent: %s label failed", intentId);
                shouldRetry = true;
                continue;
            }
            materialTotalAmount += intentLabels.length;
            buildIntentBeans(intentRoutineList, domainId, intent, intentLabelResult, contentRoutineList);

            String[] entityLabels = UpLabelNameUtils.getEntityLabelNames(intent);
            JsonArray entityLabelResult = getUpLabelsResultArray(entityLabels);
            // When only the entity query fails, the intent routines already built for this intent
            // stay in the list.
            if (entityLabelResult.size() == 0 || entityLabelResult.size() != entityLabels.length) {
                Logger.warn(TAG, "query intent: %s label failed", intentId);
                shouldRetry = true;
                continue;
            }
            materialTotalAmount += entityLabels.length;
            buildContentBeans(contentRoutineList, domainId, intent, entityLabelResult);
        }
        // Scheduling a retry does not stop this run; the stores below are still refreshed.
        if (shouldRetry) {
            retrySyncRoutineData();
        }
        // The DAOs receive only the beans from intents whose queries succeeded in this run.
        IntentRoutineDao.refreshRoutines(intentRoutineList);
        ContentRoutineDao.refreshRoutines(contentRoutineList);
        // The reporting info carries the label count gathered above; material sync works from the
        // content routines just stored.
        new MaterialInfoRetriever(SyncDataReportingInfo.builder().materialTotalAmount(materialTotalAmount).build())
                .syncMaterialInfo(contentRoutineList);
    }

    private static JsonArray getUpLabelsResultArray(String[] labels) {
        String upResult = queryUpLabelsData(labels);
        return JsonUtils.getJsonArray(upResult);
    }

    /**
     * query Up data
     *
     * @param requiredLabels LearningKey
     * @return labels value
     */
    private static String queryUpLabelsData(String[] requiredLabels) {
        // Waits at most 3000 ms for the profile result. It returns an empty string on a null
        // bundle, a code other than SUCCESS_CODE, a missing payload or any caught exception, so
        // callers cannot tell these cases apart.
        Logger.info(TAG, "start queryUpLabelsData, labels: %s", Arrays.toString(requiredLabels));
        ProfileLabel label = ProfileLabel.create(UP_TYPE).putArg(UP_LABELS, requiredLabels);
        CompletableFuture<Bundle> userPortraitFuture = ContextAwarenessImpl.getInstance().queryUpByCa(label);
        try {
            Bundle upResultBundle = userPortraitFuture.get(3000, TimeUnit.MILLISECONDS);
            if (upResultBundle == null) {
                Logger.warn(TAG, "query %s from up exception", Arrays.toString(requiredLabels));
                return "";
            }
            int resultCode = upResultBundle.getInt(ERROR_CODE);
            if (resultCode != SUCCESS_CODE) {
                Logger.warn(TAG, "query %s from up failed", Arrays.toString(requiredLabels));
                return "";
            }
            byte[] result = upResultBundle.getByteArray(CONTENT);
            // The payload is raw bytes and is decoded as UTF-8 JSON text.
            return result == null ? "" : new String(result, StandardCharsets.UTF_8);
        } catch (ExecutionException | InterruptedException | ArrayIndexOutOfBoundsException | TimeoutException e) {
            Logger.error(TAG, "queryUpLabelsData failed to get result");
        }
        return "";
    }

    private static void retrySyncRoutineData() {
        // Stays 0 when the stored value cannot be parsed; Long.parseLong also throws
        // NumberFormatException for null.
        long preRetryTime = 0;
        try {
            preRetryTime = Long.parseLong(DecisionflowKeyValueHelper.query("syncRoutineDataRetryTime"));
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "can not get syncRoutineDataRetryTime from decisionflowKeyValue");
        }
        // Limits retries to one per calendar day, as judged by TimeUtil.isSameDay against the last
        // stored retry time.
        if (TimeUtil.isSameDay(preRetryTime, System.currentTimeMillis())) {
            Logger.info(TAG, "syncRoutineDataRetryTime in same day");
            return;
        }
        Logger.info(TAG, "syncRoutineDataRetry after %d", RETRY_DELAYED_TIME);
        sendSyncDataEventAfter(RETRY_DELAYED_TIME);
        // The retry time is recorded only after a retry has actually been scheduled.
        DecisionflowKeyValueHelper.insertOrUpdate("syncRoutineDataRetryTime",
                String.valueOf(System.currentTimeMillis()));
    }

    /**
     * sendSyncDataEventAfter
     *
     * @param delayTime 执行推送消息的延迟时间
     */
    @DecisionflowImportable
    public static void sendSyncDataEventAfter(long delayTime) {
        // The task is posted under the decision flow's id and runs after delayTime milliseconds.
        // It then distributes an event whose category is SYNC_ROUTINE_DATA_EVENT, which is how a
        // retry re-enters the sync flow.
        Scheduler.getInstance().postHandlerTaskDelayed(Decisionflow.getInstance().getId(), () -> {
            Map<String, Object> params = new HashMap<>(1);
            params.put("category", SYNC_ROUTINE_DATA_EVENT);
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildEvent(params, null)));
        }, delayTime);
    }

    /**
     * syncRoutineData
     */
    @DecisionflowImportable
    public static void syncRoutineData() {
        // With the switch off nothing is queried and no retry is scheduled.
        if (!SwitchAgent.isSmartAssistantSwitchOn()) {
            Logger.info(TAG, "personalized recommendation switch is off, can not sync up data");
            return;
        }
        List<IntentRecallParamBean> paramBeanList = ConfigModule.getInstance().getIntentRecallParamBeans();
        doSyncData(paramBeanList);
    }
}
