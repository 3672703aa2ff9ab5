/*
 * Binds the shared intent storage to the TRAIN type: stored JSON becomes TrainIntentEntity, and
 * the scene id and DataStore record name both come from IntentUtil.IntentType.TRAIN.
 */
package com.huawei.atom.actions.intent;

import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.BaseIntentEntity;
import com.huawei.atom.actions.bean.TrainIntentEntity;
import com.huawei.atom.utils.IntentUtil;

public class TrainIntentExecutor extends AbstractIntentExecutor {
    @Override
    public BaseIntentEntity createEntity(JsonObject raw) {
        return new TrainIntentEntity(raw);
    }

    @Override
    public String getSceneId() {
        return IntentUtil.IntentType.TRAIN.getSceneId();
    }

    @Override
    protected String getEntityName() {
        return IntentUtil.IntentType.TRAIN.getEntityName();
    }
}
