/*
 * Bridges Java and the native recengine library. Native methods are declared here, and each has a
 * public wrapper that catches UnsatisfiedLinkError, logs it and returns a default: an empty
 * string, false or 1. A missing or partly linked library therefore surfaces to Java callers only
 * as these defaults. The remaining public methods do no native work: each gathers data from
 * Java-side utilities, DAOs and collectors and returns it, mostly as JSON, or forwards a report.
 * All access goes through one lazily created instance, and the library is loaded once, when the
 * class is initialized.
 */
package com.huawei.recengine;

import com.huawei.atom.awareness.ca.CaDataAccessHelper;
import com.huawei.atom.data.resultdata.EnteringScene;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.loader.DataLoader;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.recengine.caquery.FusionFeatureUtil;
import com.huawei.recengine.common.CaMessageElement;
import com.huawei.recengine.data.SceneIntentInfo;
import com.huawei.recengine.database.EntityStrategyConfigDao;
import com.huawei.recengine.database.UpLabelDao;
import com.huawei.recengine.event.EventEngine;
import com.huawei.recengine.hareport.RecHaReportManager;
import com.huawei.recengine.recall.SceneRecall;
import com.huawei.recengine.utils.LabelToIntentConfigUtil;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.rank.fallback.impl.AppFallbackService;
import com.huawei.recommendsystem.recall.collector.AppUsageCollector;
import com.huawei.recommendsystem.recall.collector.RecentlyUsedCollector;
import com.huawei.recommendsystem.utils.EncryptionUtils;
import com.huawei.recommendsystem.utils.RecommendUtils;
import com.huawei.schedule.Scheduler;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * native api
 */
public class RecEngineNativeApi {
    private static final String TAG = "RecEngineNativeApi";

    private RecEngineNativeApi() {

    }

    /**
     * load dynamic library while loading this class ,it will be called once
     */
    static {
        // Catches both Exception and UnsatisfiedLinkError, so a failed load is only logged. Class
        // initialization still succeeds, and the wrappers below absorb the link errors that later
        // calls raise.
        try {
            System.loadLibrary("recengine");
        } catch (Exception | UnsatisfiedLinkError exception) {
            Logger.error(TAG, "loadLibrary exception: %s, %s", exception.getClass().getName(), exception.getMessage());
        }
    }

    /**
     * Raw JNI entry points. A direct call throws UnsatisfiedLinkError when the library is not
     * linked, and the native* wrappers below catch it.
     */
    public native void init(Object assetManager, String path);

    public native void release();

    /**
     * Reached only through nativeIsRankModelReady.
     */
    public native boolean isRankModelReady();

    /**
     * The wrapper passes a JSON string as the second argument.
     */
    public native int sceneAdmit(String className, String sceneName);

    /**
     * Takes the id passed to nativeSolveEvent, which RecEventNotify.solveEvent calls after its
     * device check.
     */
    public native void solveEvent(int taskId);

    /**
     * Has no arguments and no result; RecEventNotify.syncEffectIntents reaches it through
     * nativeSyncEffectIntents.
     */
    public native void syncEffectIntents();

    /**
     * call c++ function
     *
     * @param sceneDataId data info
     * @return result json string
     */
    public native String sortIntents(String sceneDataId);

    /**
     * sort intents with top intent number
     *
     * @param jsonContent jsonContent
     * @param topIntentNumber topIntentNumber
     * @return intent info
     */
    public native String sortIntentsForInner(String jsonContent, int topIntentNumber);

    /**
     * call c++ function
     *
     * @param sceneDataId data info
     * @return result json string
     */
    public native String sortServices(String sceneDataId);

    /**
     * Takes the whole scene configuration as one JSON string; nativeUpdateSceneConfig is its
     * guarded wrapper.
     */
    public native void updateSceneConfig(String jsonString);

    /**
     * nativeInit nativeInit
     *
     * @param assetManager assetManager
     * @param userDir      userDir
     */
    public void nativeInit(Object assetManager, String userDir) {
        // Only UnsatisfiedLinkError is caught; a link failure is logged and the method returns
        // normally.
        try {
            init(assetManager, userDir);
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "nativeInit UnsatisfiedLinkError: %s", exception.getMessage());
        }
    }

    /**
     * whether the rank model is ready
     *
     * @return true or false
     */
    public boolean nativeIsRankModelReady() {
        // Returns false both when the model is not ready and when the library is not linked, so
        // callers cannot tell the two apart.
        try {
            return isRankModelReady();
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "nativeIsRankModelReady UnsatisfiedLinkError: %s", exception.getMessage());
        }
        return false;
    }

    /**
     * n nativeRelease
     */
    public void nativeRelease() {
        try {
            release();
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "nativeRelease UnsatisfiedLinkError: %s", exception.getMessage());
        }
    }

    /**
     * nativeSceneAdmit
     *
     * @param className sceneName
     * @param jsonStr   sceneName
     * @return int sceneAdmit
     */
    public int nativeSceneAdmit(String className, String jsonStr) {
        try {
            // Returns 1 on a link error; the caller gets no other sign of the failure.
            return sceneAdmit(className, jsonStr);
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "sceneAdmit UnsatisfiedLinkError: %s", exception.getMessage());
            return 1;
        }
    }

    /**
     * nativeSolveEvent nativeSolveEvent
     */
    public void nativeSolveEvent(int eventId) {
        try {
            // The id is forwarded unchanged; a link error is logged and the call returns normally.
            solveEvent(eventId);
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "nativeSolveEvent UnsatisfiedLinkError: %s", exception.getMessage());
        }
    }

    /**
     * nativeSortIntents nativeSortIntents
     *
     * @param jsonContent jsonContent
     */
    public String nativeSortIntents(String jsonContent) {
        try {
            // The empty-string default here matches what RecEngineModule.sortIntents returns when
            // the sender name is missing.
            return sortIntents(jsonContent);
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "nativeSortIntents UnsatisfiedLinkError: %s", exception.getMessage());
        }
        return "";
    }

    /**
     * nativeSortIntentsForInner
     *
     * @param userDir userDir
     * @param topNum  topNum
     * @return string nativeSortIntentsForInner
     */
    public String nativeSortIntentsForInner(String userDir, int topNum) {
        try {
            // The first parameter is forwarded as the native method's jsonContent argument; topNum
            // is passed unchanged.
            return sortIntentsForInner(userDir, topNum);
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "nativeSortIntentsForInner UnsatisfiedLinkError: %s", exception.getMessage());
        }
        return "";
    }

    /**
     * nativeSortServices
     *
     * @param sceneDataId sceneName
     * @return nativeSortServices
     */
    public String nativeSortServices(String sceneDataId) {
        try {
            // Uses the same empty-string default as the intent sorts.
            return sortServices(sceneDataId);
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "SortServices UnsatisfiedLinkError: %s", exception.getMessage());
        }
        return "";
    }

    /**
     * nativeSyncEffectIntents nativeSyncEffectIntents
     */
    public void nativeSyncEffectIntents() {
        try {
            // Has no result, so a link failure leaves only the error log behind.
            syncEffectIntents();
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "SyncEffectIntents UnsatisfiedLinkError: %s", exception.getMessage());
        }
    }

    /**
     * nativeUpdateSceneConfig nativeUpdateSceneConfig
     */
    public void nativeUpdateSceneConfig(String jsonString) {
        try {
            // The JSON string is forwarded unchanged and is not parsed or checked on the Java
            // side.
            updateSceneConfig(jsonString);
        } catch (UnsatisfiedLinkError exception) {
            Logger.error(TAG, "updateSceneConfig UnsatisfiedLinkError: %s", exception.getMessage());
        }
    }

    /**
     * doQueryClickInfoByV4
     *
     * @param begin       beginTime
     * @param end         endTime
     * @return uses info table
     */
    public String doQueryClickInfoByV4(long begin, long end) {
        Logger.debug(TAG, "in doQueryClickInfoByV4 java method");
        // Differs from doQueryTrainingData only in the endpoint string it passes and in its return
        // shape: a single string here, a list of maps there. begin and end are passed through
        // unchanged.
        return FusionFeatureUtil.queryUserOperationClicks(begin, end, "v4/get_correlation");
    }

    /**
     * doQueryTrainingData
     *
     * @param begin       beginTime
     * @param end         endTime
     * @return uses info table
     */
    public List<Map<String, String>> doQueryTrainingData(long begin, long end) {
        Logger.debug(TAG, "in doQueryTrainingData java method");
        return FusionFeatureUtil.queryRawItemList(begin, end, "v3/get_correlation");
    }

    /**
     * filter  recommendable Apps
     *
     * @param appsPackageName package names
     * @return recommended packageName list
     */
    public List<String> filterRecommendableApps(List<String> appsPackageName) {
        Logger.debug(TAG, "in filterRecommendableApps java method");
        // Keeps only the package names that RecommendUtils reports as installed.
        return RecommendUtils.filterInstalledPackages(appsPackageName);
    }

    /**
     * generate hash id
     *
     * @param appPackageName package name
     * @return hash id
     */
    public String generateServiceHashId(String appPackageName) {
        Logger.debug(TAG, "in GenerateHashId java method");
        // The package name is passed unchanged to EncryptionUtils, which produces the id.
        return EncryptionUtils.generateHashId(appPackageName);
    }

    /**
     * get model predict list
     *
     * @return predict top app packageName
     */
    public List<String> getPredictData() {
        Logger.debug(TAG, "in getPredictData java method");
        // Returns the device fusion features from FusionFeatureUtil as a list of strings.
        return FusionFeatureUtil.getDeviceFusionFeatures();
    }

    /**
     * getTopAppUsage
     *
     * @return packageName list
     */
    public Set<String> getTopAppUsage() {
        Logger.debug(TAG, "in getTopAppUsage java method");
        // Reads the top-app set held by FusionFeatureUtil; refreshTopAppUsage updates that source.
        return FusionFeatureUtil.getTopAppUsage();
    }

    /**
     * is user work day
     *
     * @return is work day, true or false
     */
    public boolean isWorkdayByUp() {
        Logger.debug(TAG, "in isWorkdayByUp java method");
        // Calling equals on the literal means a null or missing cache value yields false instead
        // of an exception.
        return "WeekDay".equals(DataLoader.getCacheData("Up.WorkDay",
            "{'timeInterval': 86400000}"));
    }

    /**
     * queryAllLabelToIntentConfig
     *
     * @return cache string
     */
    public String queryAllLabelToIntentConfig() {
        Logger.debug(TAG, "in queryAllLabelToIntentConfig java method");
        // Serializes the current label-to-intent mapping list to a JSON string.
        return JsonUtils.listToJson(LabelToIntentConfigUtil.getLabelToIntentMappings());
    }

    /**
     * queryAssetFile
     *
     * @return file content string
     */
    public String queryAssetFile(String filePath) {
        Logger.debug(TAG, "in queryAssetFile java method");
        // filePath is used as given and resolved by CommonUtil against the app assets.
        return CommonUtil.getFileContentOfAsset(filePath);
    }

    /**
     * queryCountOrState
     *
     * @param appPackageName appPackageName
     * @return count info
     */
    public String queryCountOrState(String appPackageName) {
        Logger.debug(TAG, "in queryCountOrState java method");
        // Delegates the per-package lookup to FusionFeatureUtil and returns its string unchanged.
        return FusionFeatureUtil.queryCountOrState(appPackageName);
    }

    /**
     * queryDefaultApps
     *
     * @return  default apps json string
     */
    public String queryDefaultApps() {
        // A new fallback service is created on each call. The white-listed services are logged by
        // count and returned as JSON.
        AppFallbackService appFallbackService = new AppFallbackService();
        List<ServiceInfo> defaultApps = appFallbackService.getWhiteListServices();
        Logger.debug(TAG, "Recommend DefaultApps size is %d", defaultApps.size());
        return JsonUtils.listToJson(defaultApps);
    }

    /**
     * queryGlobalSearchRoutineApps
     *
     * @return current routine apps json string
     */
    public String queryGlobalSearchRoutineApps() {
        Logger.debug(TAG, "in queryGlobalSearchRoutineApps java method");
        // Returns the usage JSON that AppUsageCollector builds, with no extra processing here.
        return AppUsageCollector.buildUsageJson();
    }

    /**
     * queryIntentEntityStrategy
     *
     * @return config json string
     */
    public String queryIntentEntityStrategy() {
        Logger.debug(TAG, "in queryIntentEntityStrategy java method");
        // Returns the entity strategy configuration as stored by its DAO, already in JSON form.
        return EntityStrategyConfigDao.getStrategyJson();
    }

    /**
     * queryIntentsByEnteringScenes
     *
     * @return Object[] Object[]
     */
    public Object[] queryIntentsByEnteringScenes() {
        List<EnteringScene> enteringScenes = SceneTimeDaoHelper.getEnteringScenes();
        // Scene ids are collected into a set, so duplicate entering-scene records give one lookup:
        // for example, ids A, A and B become {A, B} and the logged size is 2.
        Set<String> sceneIdsOrDomains = enteringScenes.stream().map(EnteringScene::getSceneId).collect(Collectors
            .toSet());

        Logger.info(TAG, "current entering scenes size is %d", sceneIdsOrDomains.size());
        // With no entering scenes, an empty SceneIntentInfo array is returned without calling
        // SceneRecall.
        if (sceneIdsOrDomains.size() == 0) {
            return new SceneIntentInfo[0];
        }
        return SceneRecall.getIntentsFromScenes(sceneIdsOrDomains);
    }

    /**
     * queryRecentlyUsedApps
     *
     * @return current intent json string
     */
    public String queryRecentlyUsedApps() {
        Logger.debug(TAG, "in queryRecentlyUsedApps java method");
        // Passes through the JSON that RecentlyUsedCollector builds.
        return RecentlyUsedCollector.getRecentlyUsedJson();
    }

    /**
     * queryUpLabelRecord
     *
     * @return up label record json string
     */
    public String queryUpLabelRecord() {
        Logger.debug(TAG, "in queryUpLabelRecord java method");
        // Every record returned by UpLabelDao.queryAll2 is serialized into one JSON string.
        return JsonUtils.listToJson(UpLabelDao.queryAll2());
    }

    /**
     * refreshTopAppUsage
     */
    public void refreshTopAppUsage() {
        Logger.debug(TAG, "in refreshTopAppUsage java method");
        // Has no result; later getTopAppUsage calls read what FusionFeatureUtil now holds.
        FusionFeatureUtil.refreshTopAppUsage();
    }

    /**
     * register event
     */
    public void registerEvent() {
        // The subscribe message is built now, but distribution to the decision flow is posted as a
        // delayed task on the decision-flow component's id. The subscription therefore has not
        // been distributed when this method returns.
        Map<String, Object> req = EventEngine.buildSubscribeMessage();
        Logger.debug(TAG, "in registerEvent java method req is %s ", req);
        Scheduler.getInstance().postHandlerTaskDelayed(Decisionflow.getInstance().getId(), () -> Executor.distribute(
            new DecisionflowDistributor(DfEventBuilder.buildEvent(req, null))), 300000L);
    }

    /**
     * ca api
     *
     * @param jsonString ca object json
     */
    public void reportCa(String jsonString) {
        Logger.debug(TAG, "in reportCa java method ");
        // When parsing gives an empty Optional, only an error log is written and nothing is sent
        // to context awareness.
        Optional<CaMessageElement> result = JsonUtils.jsonToBean(jsonString, CaMessageElement.class);
        if (result.isPresent()) {
            CaDataAccessHelper.reportDataToCa(result.get().toMessage());
        } else {
            Logger.error(TAG, "invalid ca data record");
        }
    }

    /**
     * api reportHa
     *
     * @param eventId  eventId
     * @param jsonData jsonData
     */
    public void reportHa(String eventId, String jsonData) {
        Logger.debug(TAG, "in reportHa java method eventId = " + eventId);
        // Unknown event codes stop here with an error log. Known codes outside the four cases
        // below fall to default and are dropped without a log. jsonData is passed to the report
        // manager unchanged.
        HaEvent event = HaEvent.getEventByCode(eventId);
        if (event == null) {
            Logger.error(TAG, "haEvent id missed " + eventId);
            return;
        }

        switch (event) {
            case REC_SCENE_ADMIT:
                Logger.debug(TAG, "in REC_SCENE_ADMIT");
                RecHaReportManager.reportSceneAdmit(jsonData);
                break;
            case REC_SCENE_TRAINING:
                Logger.debug(TAG, "in REC_SCENE_TRAINING");
                RecHaReportManager.reportSceneTraining(jsonData);
                break;
            case REC_ENGINE_DAILY_ACCURACY:
                Logger.debug(TAG, "in REC_ENGINE_DAILY_ACCURACY");
                RecHaReportManager.reportDailyAccuracy(jsonData);
                break;
            case REC_ENGINE_HOUR_INFERENCE:
                Logger.debug(TAG, "in REC_ENGINE_HOUR_INFERENCE");
                RecHaReportManager.reportHourInference(jsonData);
                break;
            default:
                break;
        }
    }

    /**
     * get instance
     *
     * @return obj
     */
    public static RecEngineNativeApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * singleton holder
     */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call. Native calls go through this one object, and the
         * static block has already run by then.
         */
        private static final RecEngineNativeApi INSTANCE = new RecEngineNativeApi();

        private SingletonHolder() {
        }
    }
}
