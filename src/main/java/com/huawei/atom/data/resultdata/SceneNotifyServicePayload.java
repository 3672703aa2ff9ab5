/*
 * Immutable, builder-built carrier for a scene notification: the changed intents, every entered
 * scene, the event change, a timestamp, a model-ready flag and raw intent JSON.
 */
package com.huawei.atom.data.resultdata;

import com.google.gson.JsonArray;
import com.huawei.atom.data.Intent;

import lombok.Builder;
import lombok.Getter;

import java.util.List;

@Getter
@Builder
public class SceneNotifyServicePayload {

    /**
     * 状态变化
     */
    private List<Intent> sceneNotifyIntent;
    /**
     * 进入的所有状态
     */
    private List<EnteringScene> scenes;
    /**
     * 事件变化
     */
    private SceneNotifyInfo sceneNotify;

    // 精确时间点
    private long timestamp;
    /**
     * A plain int, so it reads 0 when the builder never sets it.
     */
    private int modelReady;

    private JsonArray intents;
}
