/*
 * Holds the settings for one CA fence and turns them into an AwarenessFence for registration: its
 * type, optional identifier, event category, extra arguments and two force flags. Callers fill it
 * through the setters and putArg, then call getAwarenessFence(). getFenceKey() gives the key under
 * which AwarenessRecordHelper records which tasks use the fence. The force flags are only stored
 * here for callers to read.
 */
package com.huawei.atom.awareness.ca;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.hiai.awareness.client.AwarenessFence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class AwarenessFenceFactory implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Extra fence arguments, kept by key. Only non-null Serializable values reach the built fence.
     */
    private Map<String, Object> fenceData = new HashMap<>(0);
    private String fenceType;
    private String eventCategory;
    private String identifier;
    private boolean isForceRegister;
    private boolean isForceUnRegister;

    public AwarenessFenceFactory(@NonNull String fenceType) {
        this.fenceType = fenceType;
    }

    /**
     * 注册 ca 时的栅栏对象
     *
     * @return AwarenessFence
     */
    public AwarenessFence getAwarenessFence() {
        AwarenessFence fence = AwarenessFence.create(fenceType);
        // A null or empty identifier is left unset on the fence, but getFenceKey() still appends
        // it.
        if (!TextUtils.isEmpty(identifier)) {
            fence.setIdentifier(identifier);
        }
        fence.putArg("eventCategory", eventCategory);
        fence.putArg("initBundle", 0);
        // Copies each non-null Serializable value from fenceData into the fence's argument bundle
        // under its own key. Null and non-Serializable values are dropped without a log.
        for (Map.Entry<String, Object> entry : fenceData.entrySet()) {
            Optional.ofNullable(entry.getValue())
                .filter(value -> value instanceof Serializable)
                .ifPresent(value -> fence.getArgs().putSerializable(entry.getKey(), (Serializable) value));
        }
        return fence;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public Map<String, Object> getFenceData() {
        return fenceData;
    }

    /**
     * 获取栅栏数据表中的 key 值
     *
     * @return key 值
     */
    public String getFenceKey() {
        // Uses the same "type_identifier" format that AwarenessRecordHelper.isFenceRegistered
        // builds, e.g. "geo" and "home" give "geo_home". A null identifier becomes the text
        // "null".
        return fenceType + "_" + identifier;
    }

    public String getFenceType() {
        return fenceType;
    }

    /**
     * 获取栅栏数据表中的 id
     *
     * @return id 值
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * 给 fenceData 中添加一条 kv。如果 key 已存在，则覆盖原有的值
     *
     * @param key 键
     * @param value 值
     */
    public void putArg(@NonNull String key, Object value) {
        fenceData.put(key, value);
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isForceRegister() {
        return isForceRegister;
    }

    /**
     * 设置是否强制注册：为 true 时即使该栅栏已被其他任务注册也向 CA 注册
     *
     * @param isForceRegister 是否强制注册
     */
    public void setForceRegister(boolean isForceRegister) {
        this.isForceRegister = isForceRegister;
    }

    public boolean isForceUnRegister() {
        return isForceUnRegister;
    }

    /**
     * 设置是否强制取消注册：为 true 时即使该栅栏仍有其他任务使用也向 CA 取消注册
     *
     * @param isForceUnRegister 是否强制取消注册
     */
    public void setForceUnRegister(boolean isForceUnRegister) {
        this.isForceUnRegister = isForceUnRegister;
    }
}
