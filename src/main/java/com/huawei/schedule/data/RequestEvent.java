/*
 * Carries a request's category, id and an extras map of arguments, plus an optional callback for
 * sending results back. The constructors set category and id directly. build instead reads both
 * from the extras map and wraps the callback in ExecuteCallback. Handlers read arguments through
 * getArg or getOrDefault, add them with putArg, and report results through hasPosted.
 */
package com.huawei.schedule.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.common.service.IDecisionCallback;
import com.huawei.common.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 执行事件
 *
 */
public class RequestEvent {
    private static final String TAG = "RequestEvent";

    private String category;

    private String id;

    private Map<String, Object> extras;

    private ExecuteCallback executeCallback;

    /**
     * 创建方法
     *
     * @param category 类型
     */
    public RequestEvent(String category) {
        // An event created with only a category gets the id "generalEventType", which is the value
        // isGeneralEvent tests for.
        this(category, "generalEventType");
    }

    /**
     * 创建方法2
     *
     * @param category 类型
     * @param id 名称
     */
    public RequestEvent(String category, String id) {
        this.category = category;
        this.id = id;
    }

    /**
     * Only build uses this constructor, and every field stays null until build fills it.
     */
    private RequestEvent() {
    }

    /**
     * 创建请求
     *
     * @param extras extras
     * @param callback callback
     * @return RequestEvent
     */
    public static RequestEvent build(Map<String, Object> extras, IDecisionCallback callback) {
        RequestEvent event = new RequestEvent();
        if (extras == null) {
            // A null map yields an event whose category, id, extras and callback are all null.
            return event;
        }

        Optional<Map<String, Object>> extrasOptional = Optional.of(extras);
        // A missing or non-String value becomes an empty string, so {"category": 5} gives category
        // "". On this path category and id are therefore never null.
        String category = extrasOptional
                .map(data -> data.get("category"))
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .orElse("");
        event.category = category;

        String id = extrasOptional.map(data -> data.get("id"))
                .filter(String.class::isInstance)
                .map(String.class::cast)
                .orElse("");
        event.setId(id);

        // The caller's map is kept by reference, so later putArg calls write into that same map.
        event.extras = extras;
        if (callback != null) {
            event.executeCallback = new ExecuteCallback(callback);
        } else {
            Logger.info(TAG, "callback is null");
        }
        return event;

    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * 将结果返回给请求方
     *
     * @param results 执行结果
     * @return 是否成功
     */
    public boolean hasPosted(Map<String, Object> results) {
        // Without a callback the result is false, the same as a failed post.
        boolean flag = false;
        if (executeCallback != null) {
            flag = executeCallback.hasPosted(results);
        }
        return flag;
    }

    /**
     * 获取参数
     *
     * @param argKey key值
     * @return 参数
     */
    public Optional<Object> getArg(String argKey) {
        // A key mapped to null also gives an empty Optional, because ofNullable is used.
        if (!TextUtils.isEmpty(argKey) && null != extras && extras.containsKey(argKey)) {
            return Optional.ofNullable(extras.get(argKey));
        }
        return Optional.empty();
    }

    /**
     * 添加参数
     *
     * @param argKey 键值
     * @param argValue 参数
     */
    public void putArg(String argKey, Object argValue) {
        // Null values are refused, so no entry added here can later read back as absent.
        if (TextUtils.isEmpty(argKey) || null == argValue) {
            Logger.warn(TAG, "ArgKey or argValue should not be null");
            return;
        }

        if (this.extras == null) {
            this.extras = new HashMap<>(1);
        }
        extras.put(argKey, argValue);
    }


    /**
     * 获取参数，没有的时候，返回默认值
     *
     * @param argKey 键值
     * @param defaultValue 默认返回值
     * @param argClass argClass
     * @param <T> T
     * @return 参数
     */
    public <T> T getOrDefault(String argKey, T defaultValue, @NonNull Class<T> argClass) {
        Optional<Object> argOp = getArg(argKey);
        if (!argOp.isPresent()) {
            Logger.warn(TAG, "not exist extras param %s", argKey);
            return defaultValue;
        }
        Object value = argOp.get();
        // A value of the wrong type falls back to defaultValue. For example, an Integer stored
        // under the key and read with String.class logs an error and returns defaultValue.
        try {
            defaultValue = argClass.cast(value);
        } catch (ClassCastException e) {
            Logger.error(TAG, "getOrDefault value cast to class %s error.", argClass.getSimpleName());
        }

        return defaultValue;
    }

    /**
     * 是否是默认的名称
     *
     * @return 是否默认
     */
    public boolean isGeneralEvent() {
        // Events from build take their id from extras or get "", so they match only when extras
        // carried "generalEventType" as the id.
        return "generalEventType".equals(id);
    }

    public void setId(String id) {
        this.id = id;
    }

}
