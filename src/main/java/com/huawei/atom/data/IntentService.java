/*
 * Holds one service-to-intent pairing as a data bean whose snake_case keys serve both Gson field
 * mapping and the ContentValues built for a database row. Identity is the pair of serviceId and
 * intentId. equals and hashCode use only those two, so id and the two names never affect set or
 * map membership. The explicit setters for serviceId and intentId reject null, while the other
 * fields take any value.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import lombok.NonNull;

/**
 * 意图服务配置数据类
 *
 */
public class IntentService {
    @SerializedName("id")
    private int id;

    @SerializedName("service_id")
    @NonNull
    private String serviceId;

    @SerializedName("intent_id")
    @NonNull
    private String intentId;

    @SerializedName("service_name")
    private String serviceName;

    @SerializedName("intent_name")
    private String intentName;

    /**
     * Two instances are equal only when both IDs match. If this instance's serviceId or intentId
     * is null, the result is false whatever obj holds.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IntentService)) {
            return false;
        }
        return (serviceId != null && serviceId.equals(((IntentService) obj).getServiceId()) &&
                intentId != null && intentId.equals(((IntentService) obj).getIntentId()));
    }

    /**
     * 获取一个IntentService的id
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * 获取一个IntentService的intentId
     *
     * @return intentId
     */
    @NonNull
    public String getIntentId() {
        return intentId;
    }

    /**
     * 获取一个IntentService的IntentName
     *
     * @return intentName
     */
    public String getIntentName() {
        return intentName;
    }

    /**
     * 获取一个IntentService的serviceId
     *
     * @return serviceId
     */
    @NonNull
    public String getServiceId() {
        return serviceId;
    }

    /**
     * 获取一个IntentService的ServiceName
     *
     * @return serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * String.valueOf turns a null ID into the text "null", so nothing throws. The two hashes are
     * added, and int overflow wraps. Example: serviceId "a" and intentId "b" give 97 + 98 = 195,
     * and the swapped pair gives the same sum.
     */
    @Override
    public int hashCode() {
        return String.valueOf(getServiceId()).hashCode() + String.valueOf(getIntentId()).hashCode();
    }

    /**
     * 设置id
     *
     * @param id 待设置id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 设置intentId
     *
     * @param intentId 待设置的intentId
     */
    public void setIntentId(@NonNull String intentId) {
        // A null argument throws before assignment, so the previous intentId stays in place.
        if (intentId == null) {
            throw new NullPointerException("intentId is marked non-null but is null");
        } else {
            this.intentId = intentId;
        }
    }

    /**
     * 设置intentName
     *
     * @param intentName 待设置的intentName
     */
    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    /**
     * 设置serviceId
     *
     * @param serviceId 待设置的serviceId
     */
    public void setServiceId(@NonNull String serviceId) {
        // Same rule as setIntentId: on null the earlier serviceId is kept and a
        // NullPointerException is thrown.
        if (serviceId == null) {
            throw new NullPointerException("serviceId is marked non-null but is null");
        } else {
            this.serviceId = serviceId;
        }
    }

    /**
     * 设置serviceName
     *
     * @param serviceName 待设置的serviceName
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * 获取ContentValues用于db操作
     *
     * @return ContentValues对象
     */
    public ContentValues toContentValues() {
        // Keys are the same strings as the @SerializedName values, and id is written even while it
        // still holds the default 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("service_id", serviceId);
        contentValues.put("intent_id", intentId);
        contentValues.put("service_name", serviceName);
        contentValues.put("intent_name", intentName);
        return contentValues;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "id: %s, serviceId: %s, intentId: %s", id, serviceId, intentId);
    }
}
