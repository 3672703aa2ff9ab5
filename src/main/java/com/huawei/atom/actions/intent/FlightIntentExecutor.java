/*
 * Binds the shared intent storage to the FLIGHT type: stored JSON becomes FlightIntentEntity, and
 * the scene id and DataStore record name both come from IntentUtil.IntentType.FLIGHT.
 */
package com.huawei.atom.actions.intent;

import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.BaseIntentEntity;
import com.huawei.atom.actions.bean.FlightIntentEntity;
import com.huawei.atom.utils.IntentUtil;

public class FlightIntentExecutor extends AbstractIntentExecutor {
    @Override
    public BaseIntentEntity createEntity(JsonObject raw) {
        return new FlightIntentEntity(raw);
    }

    @Override
    public String getSceneId() {
        return IntentUtil.IntentType.FLIGHT.getSceneId();
    }

    @Override
    protected String getEntityName() {
        return IntentUtil.IntentType.FLIGHT.getEntityName();
    }
}
