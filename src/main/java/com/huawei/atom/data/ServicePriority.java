/*
 * Links a service id to a scene id and an intent id with a priority string, under one record id.
 * Gson maps the fields to JSON, and toContentValues writes a row using the same five keys.
 * Equality and hashing depend on the record id alone. The no-arg constructor starts every field as
 * an empty string.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class ServicePriority {
    @SerializedName("id")
    private String id;

    @SerializedName("scene_id")
    private String sceneId;

    @SerializedName("intent_id")
    private String intentId;

    @SerializedName("service_id")
    private String serviceId;

    @SerializedName("priority")
    private String priority;

    /**
     * 构造函数
     *
     * id        id
     * sceneId   sceneId
     * intentId  intentId
     * serviceId serviceId
     * priority  priority
     */
    public ServicePriority(String id, String sceneId, String intentId, String serviceId, String priority) {
        this.id = id;
        this.sceneId = sceneId;
        this.intentId = intentId;
        this.serviceId = serviceId;
        this.priority = priority;
    }

    /**
     * Only the record id is compared. Two entries for different services that share an id are
     * equal, and a null id is equal to nothing.
     */
    @Override
    public boolean equals(Object servicePriority) {
        if (!(servicePriority instanceof ServicePriority)) {
            return false;
        } else {
            return id != null && id.equals(((ServicePriority) servicePriority).getId());
        }
    }

    public String getId() {
        return id;
    }

    public String getIntentId() {
        return intentId;
    }

    public String getPriority() {
        return priority;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * A null id hashes as the string "null" rather than throwing.
     */
    @Override
    public int hashCode() {
        return String.valueOf(getId()).hashCode();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("scene_id", sceneId);
        values.put("intent_id", intentId);
        values.put("service_id", serviceId);
        values.put("priority", priority);
        return values;
    }

    /**
     * Leaves out sceneId and priority.
     */
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "serviceId: %s, id: %s, intentId: %s", serviceId, id, intentId);
    }

    public ServicePriority() {
        this.id = "";
        this.sceneId = "";
        this.intentId = "";
        this.serviceId = "";
        this.priority = "";
    }
}
