/*
 * Builds a list of intent results for the scenes that are currently active and stores it in the
 * decision-flow context. doExecute first needs a non-empty value under the configured business-id
 * key; without one it posts a failure callback and throws. It then reads the current scene ids and
 * loads the intents grouped by scene id. buildIntentResults turns each distinct intent into one
 * result that carries every loaded scene whose intent list contains it, and the list is written
 * under the configured output key.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import android.text.TextUtils;

import com.huawei.atom.data.Intent;
import com.huawei.atom.data.Scene;
import com.huawei.atom.data.resultdata.IntentResult;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;

public class QueryIntentsAction extends AbstractAction {
    private static final int ERROR_CODE = 200;

    private static final String LOG_TAG = "QueryScenesAction";

    private static final long serialVersionUID = 1L;

    /**
     * Name of the context entry that holds the business id, not the id itself; doExecute reads the
     * value through this key.
     */
    private String businessId = "";

    /**
     * Context key under which doExecute stores the built result list.
     */
    private String outputKey = "";

    private List<IntentResult> buildIntentResults(Map<String, List<Intent>> intents) {
        // A null or empty map gives an empty list rather than null, so the output key always
        // receives a list.
        if (intents == null || intents.isEmpty()) {
            return new ArrayList<>(0);
        }

        // Each scene is looked up once per scene id here and reused for every intent. Ids with no
        // stored scene become null entries, which collectMatchingScene skips.
        List<Scene> scenes = intents.keySet()
                .stream()
                .map(QueryIntentsAction::getSceneById)
                .collect(Collectors.toList());

        // Flattening all lists into a set merges an intent that appears under several scenes, so
        // equal intents yield one result. Result order follows set iteration, not the map.
        // Example: scene A with intents x and y, and scene B with y, give two results: x with [A],
        // and y with A and B.
        return intents.values()
                .stream()
                .flatMap(List::stream)
                .collect(Collectors.toSet())
                .stream()
                .map(intent -> buildIntentResult(scenes, intents, intent))
                .collect(Collectors.toList());
    }

    private static Scene getSceneById(String sceneId) {
        return SearchIntentDatabaseHelper.getSceneBySceneId(sceneId).orElse(null);
    }

    private static void collectMatchingScene(Map<String, List<Intent>> intents,
                                             Intent intent,
                                             List<Scene> matchedScenes,
                                             Scene scene) {
        if (scene == null) {
            return;
        }
        // The list is fetched by the scene's own id, which is the same key the scene was loaded
        // from in buildIntentResults.
        List<Intent> intentList = intents.get(scene.getSceneId());
        if (intentList.stream().anyMatch(intent::equals)) {
            matchedScenes.add(scene);
        }
    }

    private static IntentResult buildIntentResult(List<Scene> scenes,
                                                  Map<String, List<Intent>> intents,
                                                  Intent intent) {
        List<Scene> matchedScenes = new ArrayList<>();
        scenes.forEach(scene -> collectMatchingScene(intents, intent, matchedScenes, scene));
        return IntentResult.builder()
                .intentId(intent.getIntentId())
                .intentName(intent.getIntentName())
                .intentType(intent.getIntentType())
                .scenes(matchedScenes)
                .build();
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
        // An empty or missing value posts a failure callback with code 200 and then throws, so
        // nothing is stored under outputKey.
        if (TextUtils.isEmpty(businessIdValue)) {
            String error = "the businessId is invalid, no businessId found";
            CallbackUtil.postCallbackFailure(LOG_TAG, context, error, null, ERROR_CODE);
            throw new DecisionflowException(error);
        }

        // The scene ids come from the scene-time table, and the intents are loaded for exactly
        // that set.
        List<String> currentScenes = SceneTimeDaoHelper.findCurrentSceneFromTable();
        Logger.debug(LOG_TAG, "current scenes.size = %d", currentScenes.size());
        Map<String, List<Intent>> intentsByScene = SearchIntentDatabaseHelper.getIntentBySceneUsual(currentScenes);
        List<IntentResult> results = buildIntentResults(intentsByScene);
        context.put(outputKey, results);
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

}
