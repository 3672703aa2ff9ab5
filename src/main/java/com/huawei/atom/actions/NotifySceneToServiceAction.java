/*
 * Handles a scene event in a decision flow. It reads the scene location and a list of register
 * beans from the Context under configured keys, then lets the rank engine's scene model veto "in"
 * events. If the event passes, it sends one triggerScene message to each registered service.
 * buildTriggerSceneMessage assembles a DsMessage whose single DsContext payload mixes database
 * lookups with the SceneNotifyInfo, and notifyTriggerScene sends it and reports the outcome to the
 * optional TraceReport. After each send, rule state goes to the HA reporter inherited from
 * NotifyServiceAction, once per scene id in the context list if that list is non-empty.
 * checkSanity passes only sceneRegisterInfo and sceneName to expectNonEmptyOf; sceneNotifyKey is
 * not checked there.
 */
package com.huawei.atom.actions;

import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.PoiExtraBean;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.SceneTimeBean;
import com.huawei.atom.data.jsondata.NotifyParams;
import com.huawei.atom.data.resultdata.SceneNotifyInfo;
import com.huawei.atom.data.resultdata.SceneNotifyServicePayload;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.atom.model.SceneModelManager;
import com.huawei.common.data.DsContext;
import com.huawei.common.data.DsMessage;
import com.huawei.common.data.Header;
import com.huawei.common.data.Session;
import com.huawei.common.service.NotifyService;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.recengine.RecEventNotify;
import com.huawei.recengine.database.RecEngineConfigDao;
import com.huawei.recengine.utils.RecEngineEvent;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.servicesrecommend.QueryIntentServicesModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public class NotifySceneToServiceAction extends NotifyServiceAction {
    private static final String TAG = "NotifySceneToServiceAction";

    private static final long serialVersionUID = 1L;

    /**
     * Context key, not the data: doExecute reads the List of SceneRegisterBean stored under this
     * name.
     */
    private String sceneRegisterInfo = "";

    /**
     * Context key whose value must be the location String; any other type ends doExecute with
     * INVALID_NOTIFY_PARAM.
     */
    private String sceneName = "";

    /**
     * Context key for a prebuilt SceneNotifyInfo; when it is unset or maps to another type,
     * getSceneNotifyInfo builds one from the location instead.
     */
    private String sceneNotifyKey = "";

    /**
     * The code is logged even when there is no TraceReport, but a report is sent only when the
     * Optional holds one.
     */
    private static void reportTrace(Optional<TraceReport> traceReport, TraceReportCode traceReportCode) {
        Logger.debug(TAG, "reporting trace: %s", traceReportCode);
        traceReport.ifPresent(report -> logAndReport(traceReportCode, report));
    }

    /**
     * Returns the JSON string of one triggerScene DsMessage. Trace info is attached to
     * sceneNotifyInfo first, so the serialized payload carries it; the location is what
     * attachTraceInfo receives as its rule id. Each call draws a new random session id and the
     * current timestamp, so doExecute calls it once per registered bean rather than reusing one
     * message. modelReady arrives as 1 or 0 from doExecute.
     */
    private String buildTriggerSceneMessage(String location, SceneNotifyInfo sceneNotifyInfo, int modelReady,
        Optional<TraceReport> traceReportOpt) {
        Header contextHeader = Header.builder()
            .name("TriggerScene")
            .namespace("Scene")
            .build();

        Session notifyServiceSession = Session.builder()
            .messageName("triggerScene")
            .sender("NativeIntentAnalysis")
            .receiver("HiSuggestionHm")
            .sessionId(SystemUtil.getRandomUuid())
            .version("1.0.0")
            .build();

        // attachTraceInfo mutates sceneNotifyInfo, so it must run before the payload bean is
        // serialized below.
        if (sceneNotifyInfo != null) {
            traceReportOpt.ifPresent(traceReport -> attachTraceInfo(location, sceneNotifyInfo, traceReport));
        }

        // The payload bean is serialized to JSON and parsed back into a JsonObject, the form
        // DsContext holds as its payload.
        JsonObject sceneNotifyPayload = JsonUtil.parseJson(
            JsonUtils.beanToJson(SceneNotifyServicePayload.builder()
                .sceneNotifyIntent(SearchIntentDatabaseHelper.getIntentBySceneUsual(location))
                .scenes(SceneTimeDaoHelper.getEnteringScenes())
                .sceneNotify(sceneNotifyInfo)
                .timestamp(System.currentTimeMillis())
                .intents(QueryIntentServicesModule.sortIntents("HiSuggestionHm"))
                .modelReady(modelReady)
                .build()
            )
        ).getAsJsonObject();

        DsContext scenesTriggerContext = DsContext.builder()
            .header(contextHeader)
            .payload(sceneNotifyPayload)
            .build();

        DsMessage sceneNotifyMessage = DsMessage.builder()
            .session(notifyServiceSession)
            .context(Arrays.asList(scenesTriggerContext))
            .build();

        return JsonUtils.beanToJson(sceneNotifyMessage);
    }

    /**
     * Only the first SceneTimeBean of the rule is consulted; no records, or an extra that does not
     * convert, gives an empty set.
     */
    private Set<String> collectEnterPoiTypesOfRule(String ruleId) {
        Set<String> enterPoiTypes = new HashSet<>(0);
        List<SceneTimeBean> sceneTimeBeanList = SceneTimeDaoHelper.getAllSceneTimeRecordOfRule(ruleId);
        if (sceneTimeBeanList == null || sceneTimeBeanList.isEmpty()) {
            return enterPoiTypes;
        }
        return sceneTimeBeanList.stream()
            .findFirst()
            .map(NotifySceneToServiceAction::extractEnterPoiTypes)
            .orElse(new HashSet<>());
    }

    /**
     * Any non-List value, including an absent key, yields an empty list; a List is returned as is,
     * with an unchecked cast to List of String.
     */
    private List<String> getReportHaSceneIdList(Context context) {
        Object reportHaRuleIdsObj = context.get("reportHaSceneIdList");
        if (!(reportHaRuleIdsObj instanceof List)) {
            return new ArrayList<>(0);
        }
        return (List<String>) reportHaRuleIdsObj;
    }

    /**
     * In both branches assignStateIfEmpty is called with the location before returning, so
     * doExecute reads getState on the result directly.
     */
    private SceneNotifyInfo getSceneNotifyInfo(Context context, String sceneNotifyKey, String location) {
        Object sceneNotifyObj = context.get(sceneNotifyKey);
        SceneNotifyInfo sceneNotifyInfo;
        if (sceneNotifyObj instanceof SceneNotifyInfo) {
            sceneNotifyInfo = (SceneNotifyInfo) sceneNotifyObj;
        } else {
            sceneNotifyInfo = SceneNotifyInfo.builder().sceneId(location).build();
        }
        sceneNotifyInfo.assignStateIfEmpty(location);
        return sceneNotifyInfo;
    }

    /**
     * Only this one rule id has POI types gathered into the trace info; every other id gets an
     * empty set.
     */
    private boolean needsPoiTypes(String ruleId) {
        return "1683881120000".equals(ruleId);
    }

    private static void logAndReport(TraceReportCode traceCode, TraceReport traceReport) {
        traceReport.logForAllTrace(traceCode);
        traceReport.report();
    }

    /**
     * Stores on notifyInfo the trace info generated from the POI types, which stay empty unless
     * needsPoiTypes matches the id.
     */
    private void attachTraceInfo(String ruleId, SceneNotifyInfo notifyInfo, TraceReport traceReport) {
        Set<String> enterPoiTypes = needsPoiTypes(ruleId) ? collectEnterPoiTypesOfRule(ruleId) : new HashSet<>();
        notifyInfo.setTraceInfo(traceReport.genTraceInfoForSuggestion(enterPoiTypes));
    }

    /**
     * Converts the bean's extra JSON to PoiExtraBean and returns its enter POI types, or an empty
     * set when the conversion yields nothing.
     */
    private static Set extractEnterPoiTypes(SceneTimeBean sceneTimeBean) {
        return JsonUtils.jsonToBean(sceneTimeBean.getExtra(), PoiExtraBean.class)
            .map(PoiExtraBean::getEnterPoiTypes)
            .orElse(new HashSet<>(0));
    }

    private void reportRuleStateForBean(Context context, SceneNotifyInfo info, SceneRegisterBean bean) {
        reportSceneState(context, info, bean.getBusinessId());
    }

    /**
     * Sends triggerMsg to the named package and service under a fixed action string; the boolean
     * result alone picks SUCCEED or NOTIFY_FAILED.
     */
    private void notifyTriggerScene(String packageName, String serviceName, String triggerMsg,
        Optional<TraceReport> traceReportOpt) {
        boolean notifyRst = new NotifyService().onNotifyToZ(
            HwRecSysApp.getInstance(),
            packageName,
            serviceName,
            "huawei.decision.scene.triggerScene",
            triggerMsg);
        if (notifyRst) {
            reportTrace(traceReportOpt, TraceReportCode.SUCCEED);
        } else {
            reportTrace(traceReportOpt, TraceReportCode.NOTIFY_FAILED);
        }
    }

    /**
     * Reached when the context register list is empty. It queries stored register records for the
     * location and reports HA rule state once per record, using each record's business id, and
     * sends no trigger message on this path. With no records, it traces NOT_REGISTERED instead.
     */
    private void notifySubscribedScenes(Context context, String location, SceneNotifyInfo sceneNotifyInfo,
        Optional<TraceReport> traceReportOpt) {
        List<SceneRegisterBean> beanList = SceneRegisterDao.querySubscribeScene("", location, "register");
        if (beanList == null || beanList.isEmpty()) {
            Logger.warn(TAG, "not has register record");
            reportTrace(traceReportOpt, TraceReportCode.NOT_REGISTERED);
            return;
        }
        beanList.forEach(bean -> reportRuleStateForBean(context, sceneNotifyInfo, bean));
    }

    /**
     * A null info reports an empty scene id and an empty state instead of failing.
     */
    private void reportSceneState(Context context, SceneNotifyInfo sceneNotifyInfo, String businessId) {
        reportHaRuleState(context, sceneNotifyInfo != null ? sceneNotifyInfo.getSceneId() : "",
            sceneNotifyInfo != null ? sceneNotifyInfo.getState() : "", businessId);
    }

    /**
     * With no ids in the context list, it reports once under the info's own scene id. Otherwise it
     * reports once per id, with the scene id and that id joined by an underscore: rule R with ids
     * a and b reports R_a and R_b, both with the same state.
     */
    private void reportStateForEachScene(Context context, SceneNotifyInfo sceneNotifyInfo, String businessId) {
        List<String> reportHaSceneIdList = getReportHaSceneIdList(context);
        if (reportHaSceneIdList.isEmpty()) {
            reportSceneState(context, sceneNotifyInfo, businessId);
            return;
        }
        String ruleState = sceneNotifyInfo != null ? sceneNotifyInfo.getState() : "";
        String ruleId = sceneNotifyInfo != null ? sceneNotifyInfo.getSceneId() : "";
        Logger.info(TAG, "reportHaSceneIdList: " + reportHaSceneIdList);
        for (String sceneId : reportHaSceneIdList) {
            reportHaRuleState(context, ruleId + "_" + sceneId, ruleState, businessId);
        }
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("sceneRegisterInfo", sceneRegisterInfo);
        expectNonEmptyOf("sceneName", sceneName);
    }

    /**
     * The steps run in a fixed order, and each early return skips the rest: location check, model
     * gate, engine event, register list check, then one notify per bean.
     */
    @Override
    protected void doExecute(@NonNull Context context) {
        Logger.info(TAG, "NotifySceneToServiceAction start");

        // The value under traceReport must be a TraceReport or absent; an absent key gives an
        // empty Optional, while any other type makes the cast throw.
        Optional<TraceReport> traceReportOpt = Optional.ofNullable((TraceReport) context.get("traceReport"));

        Object locationObj = context.get(sceneName);
        if (!(locationObj instanceof String)) {
            Logger.warn(TAG, "locationObj is not String type");
            reportTrace(traceReportOpt, TraceReportCode.INVALID_NOTIFY_PARAM);
            return;
        }

        String location = (String) locationObj;
        SceneNotifyInfo sceneNotifyInfo = getSceneNotifyInfo(context, sceneNotifyKey, location);
        boolean isEngineOn = RecEngineConfigDao.isEngineOn();
        // The model gate applies only when the state is "in" and the engine is on. A rejection
        // traces MODEL_REJECT_REC, and nothing is sent or reported.
        if ("in".equals(sceneNotifyInfo.getState()) && isEngineOn
            && !SceneModelManager.checkSceneEnter(location, getReportHaSceneIdList(context))) {
            reportTrace(traceReportOpt, TraceReportCode.MODEL_REJECT_REC);
            return;
        }
        // The engine event is raised only in the main process, after the gate passes but before
        // the register info is validated.
        if (HwRecSysApp.getInstance().isMainProcess()) {
            RecEventNotify.solveEvent(RecEngineEvent.COMMON_SCENE_EVENT.getId());
        }

        Object registerInfoObj = context.get(sceneRegisterInfo);
        if (!(registerInfoObj instanceof List)) {
            Logger.warn(TAG, "registerInfo is not List type");
            reportTrace(traceReportOpt, TraceReportCode.INVALID_NOTIFY_PARAM);
            return;
        }

        List<SceneRegisterBean> registerInfo = (List) registerInfoObj;
        // An empty list falls back to stored subscriptions, which reports state only.
        if (registerInfo.isEmpty()) {
            notifySubscribedScenes(context, location, sceneNotifyInfo, traceReportOpt);
            return;
        }

        // Computed once for the whole loop: 1 only when the engine is on and the rank model is
        // ready, otherwise 0.
        int modelReady = isEngineOn && QueryIntentServicesModule.isRankModelReady() ? 1 : 0;
        for (SceneRegisterBean bean : registerInfo) {
            Optional<NotifyParams> notifyParamsOpt = JsonUtils.jsonToBean(bean.getNotifyParams(), NotifyParams.class);
            // Beans whose notify params do not convert are skipped without any trace report or
            // state report.
            if (!notifyParamsOpt.isPresent()) {
                continue;
            }
            NotifyParams notifyParams = notifyParamsOpt.get();
            String packageName = notifyParams.getPackageName();
            String triggerSceneMessage = buildTriggerSceneMessage(location, sceneNotifyInfo, modelReady, traceReportOpt);
            notifyTriggerScene(packageName, notifyParams.getServiceName(), triggerSceneMessage, traceReportOpt);
            // The package name serves as the business id in the HA reports.
            reportStateForEachScene(context, sceneNotifyInfo, packageName);
            Logger.info(TAG, "PackageName:%s, ServiceName:%s", packageName, notifyParams.getServiceName());
        }
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setSceneNotifyKey(String sceneNotifyKey) {
        this.sceneNotifyKey = sceneNotifyKey;
    }

    public void setSceneRegisterInfo(String sceneRegisterInfo) {
        this.sceneRegisterInfo = sceneRegisterInfo;
    }
}
