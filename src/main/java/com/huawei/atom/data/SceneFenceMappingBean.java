/*
 * Links a scene ID to a fence key and a task ID. isValid checks all three strings, and
 * toContentValues maps them to snake_case keys that match the Gson names.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import jakarta.validation.constraints.NotNull;

/**
 * 这个类用做场景 - 围栏的数据结构定义
 *
 */
public class SceneFenceMappingBean {
    private static final String TAG = "SceneFenceMappingBean";

    @SerializedName("scene_id")
    @NotNull
    private String sceneId;

    @SerializedName("fence_key")
    @NotNull
    private String fenceKey;

    @SerializedName("task_id")
    @NotNull
    private String taskId;

    /**
     * Stores the three values as given; checks happen only when isValid is called.
     */
    public SceneFenceMappingBean(String sceneId, String fenceKey, String taskId) {
        this.sceneId = sceneId;
        this.fenceKey = fenceKey;
        this.taskId = taskId;
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * 数据是否合法
     *
     * @return 是否合法
     */
    public boolean isValid() {
        // Checks run in the order sceneId, fenceKey, taskId. A check that throws
        // IntelligenceRuntimeException skips the rest, so only the first failing field is logged
        // and false is returned. Other exception types are not caught here.
        try {
            ConfigVerifyUtils.checkString(sceneId, "SceneFenceMappingBean.sceneId is missing");
            ConfigVerifyUtils.checkString(fenceKey, "SceneFenceMappingBean.fenceKey is missing");
            ConfigVerifyUtils.checkString(taskId, "SceneFenceMappingBean.taskId is missing");
            return true;
        } catch (IntelligenceRuntimeException e) {
            // The message passes through SensitiveUtil.getMessage before it is logged.
            Logger.error(TAG, SensitiveUtil.getMessage(e));
        }
        return false;
    }

    public void setFenceKey(String fenceKey) {
        this.fenceKey = fenceKey;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * get contentValues
     *
     * @return contentValues
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("scene_id", sceneId);
        contentValues.put("fence_key", fenceKey);
        contentValues.put("task_id", taskId);
        return contentValues;
    }
}
