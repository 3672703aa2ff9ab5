/*
 * Decision-flow action that lists the scenes currently being entered that the caller's businessId
 * registered, as AbilityKitRules with the scene id as rule id and the scene name as rule name.
 * Registered ids come from SceneRegisterDao and entering scenes from SceneTimeDaoHelper. The two
 * are joined by a plain id lookup.
 */
package com.huawei.atom.abilitykit.actions;

import android.text.TextUtils;

import com.huawei.atom.abilitykit.data.AbilityKitRules;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.data.resultdata.EnteringScene;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class QueryAbilityKitRulesAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "QueryAbilityKitRulesAction";
    private String outputKey = "";

    @Override
    protected void doExecute(Context context) {
        String businessId = context.getString("businessId", "");
        if (TextUtils.isEmpty(businessId)) {
            Logger.warn(TAG, "businessId is null");
            // An empty businessId still writes an empty list, so the output key is always set.
            context.put(outputKey, new ArrayList<>(0));
            return;
        }
        List<AbilityKitRules> abilityKitRulesList = new ArrayList<>();
        List<String> registeredSceneIds = SceneRegisterDao.queryRegisterScene(businessId, "")
                .stream().map(SceneRegisterBean::getSceneId).collect(Collectors.toList());
        // Skips the entering-scene query when nothing is registered; the output is again an empty
        // list.
        if (registeredSceneIds.isEmpty()) {
            Logger.warn(TAG, "no rule registered by %s", businessId);
            context.put(outputKey, new ArrayList<>(0));
            return;
        }
        // Output order follows getEnteringScenes; e.g. registered [A, B] with entering [B, C]
        // gives one rule, for B.
        SceneTimeDaoHelper.getEnteringScenes().stream()
            .filter(enteringScene -> isRegisteredScene(registeredSceneIds, enteringScene))
            .forEach(enteringScene -> addMatchedRule(abilityKitRulesList, enteringScene));
        context.put(outputKey, abilityKitRulesList);
    }

    private static boolean isRegisteredScene(List registeredSceneIds, EnteringScene enteringScene) {
        // Linear List.contains per scene, so cost grows with the registered count times the
        // entering count.
        return registeredSceneIds.contains(enteringScene.getSceneId());
    }

    private static void addMatchedRule(List abilityKitRulesList, EnteringScene enteringScene) {
        abilityKitRulesList.add(
            AbilityKitRules.builder()
                .ruleId(enteringScene.getSceneId())
                .ruleName(enteringScene.getSceneName())
                .build());
    }

    public void setOutputKey(String key) {
        this.outputKey = key;
    }
}
