/*
 * Looks up the scenes registered for a business and stores a summary of each in the decision-flow
 * context. doExecute reads the business id from the context entry named by businessId; when it is
 * empty, it posts a failure callback and throws. Otherwise it queries the registrations for that
 * id. buildSceneResults maps each registration through toSceneResult, which joins it with the
 * stored scene by id, and the resulting list goes under outputKey.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import android.text.TextUtils;

import com.huawei.atom.data.Scene;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.resultdata.QueryScenesResult;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

public class QueryScenesAction extends AbstractAction {
    private static final int ERROR_CODE = 200;

    private static final String LOG_TAG = "QueryScenesAction";

    private static final long serialVersionUID = 1L;

    /**
     * Name of the context entry holding the business id; the id itself is read from the context at
     * execution time.
     */
    private String businessId = "";

    /**
     * Context key where doExecute puts the scene summaries.
     */
    private String outputKey = "";

    private List<QueryScenesResult> buildSceneResults(List<SceneRegisterBean> registries) {
        // A null registration list gives an empty list, so the output key still receives a list.
        if (registries == null) {
            return Collections.emptyList();
        }
        // A registration whose scene id has no stored scene maps to null and is dropped by the
        // filter, so the output can be shorter than the input. For three registrations with one
        // unknown scene, two results remain.
        return registries.stream()
            .map(QueryScenesAction::toSceneResult)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    /**
     * Name and type come from the stored scene, and the register type comes from the registration
     * record.
     */
    private static QueryScenesResult buildSceneResult(String sceneId, SceneRegisterBean registryInfo, Scene scene) {
        return QueryScenesResult.builder()
            .sceneId(sceneId)
            .sceneName(scene.getSceneName())
            .sceneType(scene.getSceneType())
            .registerType(registryInfo.getRegType())
            .build();
    }

    private static QueryScenesResult toSceneResult(SceneRegisterBean registryInfo) {
        String sceneId = registryInfo.getSceneId();
        return SearchIntentDatabaseHelper.getSceneBySceneId(sceneId)
            .map(scene -> buildSceneResult(sceneId, registryInfo, scene))
            .orElse(null);
    }

    @Override
    public void checkSanity() {
        expectNonEmptyOf("businessId", businessId);
        expectNonEmptyOf("outputKey", outputKey);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        if (context == null) {
            throw new NullPointerException("context is marked non-null but is null");
        }
        String businessIdValue = context.getString(businessId, "");
        // An empty or missing business id posts a failure callback with code 200 and throws, so
        // the output key is left unset.
        if (TextUtils.isEmpty(businessIdValue)) {
            String error = "the businessId is invalid, no businessId found";
            CallbackUtil.postCallbackFailure(LOG_TAG, context, error, null, ERROR_CODE);
            throw new DecisionflowException(error);
        }
        List<SceneRegisterBean> scenes = SceneRegisterDao.queryRegisterScene(businessIdValue, "");
        List<QueryScenesResult> sceneResults = buildSceneResults(scenes);
        context.put(outputKey, sceneResults);
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

}
