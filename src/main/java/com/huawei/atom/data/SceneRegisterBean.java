/*
 * Holds a scene registration: scene ID, business ID, notify parameters, registration type and
 * trace ID. Lombok generates the getters, setters and builder, and the bean converts itself to
 * ContentValues for a database row.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 场景注册配置数据类
 *
 */
@Getter
@Setter
@Builder
@DecisionflowImportable
public class SceneRegisterBean implements Serializable {
    /**
     * Included in Gson mapping and the builder, but left out of toContentValues.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("scene_id")
    private String sceneId;

    @SerializedName("business_id")
    private String businessId;

    @SerializedName("notify_params")
    private String notifyParams;

    @SerializedName("reg_type")
    private String regType;

    @SerializedName("trace_id")
    private String traceId;

    /**
     * 获取ContentValues用于db操作
     *
     * @return ContentValues对象
     */
    public ContentValues toContentValues() {
        // id is not written. Only the five other fields go in, under keys equal to their
        // @SerializedName names.
        ContentValues contentValues = new ContentValues();
        contentValues.put("scene_id", sceneId);
        contentValues.put("business_id", businessId);
        contentValues.put("notify_params", notifyParams);
        contentValues.put("reg_type", regType);
        contentValues.put("trace_id", traceId);
        return contentValues;
    }
}
