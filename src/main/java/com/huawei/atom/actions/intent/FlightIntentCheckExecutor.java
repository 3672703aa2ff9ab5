/*
 * Binds the shared intent storage to the FLIGHT_CHECK type: stored JSON is rebuilt as
 * FlightIntentCheckEntity, and the scene id and DataStore record name both come from
 * IntentUtil.IntentType.FLIGHT_CHECK.
 */
package com.huawei.atom.actions.intent;

import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.BaseIntentEntity;
import com.huawei.atom.actions.bean.FlightIntentCheckEntity;
import com.huawei.atom.utils.IntentUtil;

/**
 * 飞机意图直接查询时，创建飞机直接查询意图实体
 */
public class FlightIntentCheckExecutor extends AbstractIntentExecutor {
    @Override
    public BaseIntentEntity createEntity(JsonObject raw) {
        return new FlightIntentCheckEntity(raw);
    }

    @Override
    public String getSceneId() {
        return IntentUtil.IntentType.FLIGHT_CHECK.getSceneId();
    }

    @Override
    protected String getEntityName() {
        return IntentUtil.IntentType.FLIGHT_CHECK.getEntityName();
    }
}
