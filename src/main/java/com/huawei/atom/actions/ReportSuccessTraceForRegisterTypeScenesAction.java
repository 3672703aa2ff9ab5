/*
 * Reports a successful trace for a scene that has a "register" subscription record, and keeps the
 * scene's trace id. doExecute resolves the scene id from the context and queries the subscription
 * records. Only if a record exists and a trace report is in the context does it mark all traces as
 * succeeded, send the report and save the trace id.
 */
package com.huawei.atom.actions;

import android.text.TextUtils;

import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

/**
 * 为已注册的场景上报成功trace并保存traceId
 *
 */
public class ReportSuccessTraceForRegisterTypeScenesAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String TAG = "ReportSuccessTraceForRegisterTypeScenesAction";

    /**
     * Context key under which the scene id string is read, not the scene id itself.
     */
    private String sceneName = "";

    /**
     * The report is logged and sent before the trace id is looked up; a missing id becomes "",
     * which storeTraceId skips.
     */
    private void reportAndStoreTraceId(String sceneId, TraceReport traceReport) {
        traceReport.logForAllTrace(TraceReportCode.SUCCEED);
        traceReport.report();
        storeTraceId(sceneId, traceReport.getTraceId(sceneId).orElse(""));
    }

    private void storeTraceId(String sceneId, String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            Logger.warn(TAG, "traceId is empty, sceneId is %s", sceneId);
            return;
        }
        Logger.debug(TAG, "sceneId: %s, traceId: %s", sceneId, traceId);
        // Trace ids for all scenes share the "RegisterSceneTraceIds" fact, one field per scene id,
        // so a later report for the same scene overwrites its stored id.
        BaseFact sceneFact = DataStore.queryOrCreate("RegisterSceneTraceIds", null);
        sceneFact.set(sceneId, traceId);
        DataStore.store(sceneFact);
    }

    private void reportTrace(Optional<TraceReport> traceReport, String sceneId) {
        traceReport.ifPresent(value -> reportAndStoreTraceId(sceneId, value));
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("sceneName", sceneName);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // The trace report comes from the fixed key "traceReport"; when it is absent, the record
        // check still runs but nothing is reported.
        final Optional<TraceReport> traceReport = Optional.ofNullable((TraceReport) context.get("traceReport"));
        final Object sceneNameObj = context.get(sceneName);
        if (!(sceneNameObj instanceof String)) {
            Logger.warn(TAG, "sceneNameObj is not String type");
            return;
        }
        String sceneId = (String) sceneNameObj;
        Logger.info(TAG, "sceneId: %s", sceneId);
        // An empty first argument and the "register" type restrict the query to register records
        // for this scene id.
        List<SceneRegisterBean> records = SceneRegisterDao.querySubscribeScene("", sceneId, "register");
        if ((records == null) || records.isEmpty()) {
            Logger.warn(TAG, "not has register record");
            return;
        }
        reportTrace(traceReport, sceneId);
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
}
