/*
 * Enumerates recommendation engine events, each carrying a fixed integer id read through getId.
 * The four scene and app events are marked DecisionflowImportable, while the offline and online
 * engine events are not.
 */
package com.huawei.recengine.utils;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 引擎事件枚举类
 *
 */
@DecisionflowImportable
public enum RecEngineEvent {
    /**
     * 息屏充电事件取值为1000
     */
    @DecisionflowImportable
    OFF_SCREEN_CHARGING_EVENT(1000),

    /**
     * 应用切换事件取值为1001
     */
    @DecisionflowImportable
    APP_SWITCH_EVENT(1001),

    /**
     * POI公共场景事件取值为1002
     */
    @DecisionflowImportable
    POI_COMMON_EVENT(1002),

    /**
     * 通用场景事件取值为1004
     */
    @DecisionflowImportable
    COMMON_SCENE_EVENT(1004),

    /**
     * 离线引擎事件取值为2000
     */
    OFFLINE_REC_ENGINE_EVENT(2000),

    /**
     * 在线引擎事件取值为2001
     */
    ONLINE_REC_ENGINE_EVENT(2001);

    private int id;

    RecEngineEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
