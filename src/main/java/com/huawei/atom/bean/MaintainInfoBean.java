/*
 * Holds one maintenance-info record (key, type, creation time and optional message), built through
 * Lombok's builder or the create factories and written out as ContentValues for a database insert.
 * For the keys in MSG_TIMES_KEY_LIST, addCurrentTime2Msg keeps message as a JSON array of the
 * newest timestamps, so callers append a time before persisting the record.
 */
package com.huawei.atom.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * 维护信息表实体类
 */
@Setter
@Builder
@DecisionflowImportable
public class MaintainInfoBean {
    /**
     * Upper bound on how many timestamps addCurrentTime2Msg leaves in message.
     */
    private static final int DEFAULT_TIME_SIZE = 5;

    // message中记录时间戳列表的key
    private static final List<String> MSG_TIMES_KEY_LIST = new ArrayList<String>(2) {
        {
            // Only records whose key equals one of these two strings get a timestamp list in
            // message; every other key leaves message untouched.
            add("mainProcessStartTime");
            add("bindCaTime");
        }
    };

    @Getter
    @SerializedName("key")
    @NonNull
    private String key;

    @Getter
    @SerializedName("timestamp")
    private long timestamp;

    @Getter
    @SerializedName("message")
    private String message;

    @Getter
    @SerializedName("type")
    @NonNull
    private String type;

    /**
     * 省去builder直接创建实例
     *
     * @param key 存储的key
     * @param type 维护信息的类型
     * @return builder后的实例
     */
    public static MaintainInfoBean create(String key, String type) {
        // The timestamp is taken at creation, and message stays null.
        return builder().key(key).timestamp(System.currentTimeMillis()).type(type).build();
    }

    /**
     * 省去builder直接创建实例
     *
     * @param key 存储的key
     * @param message 存储的信息
     * @param type 维护信息的类型
     * @return builder后的实例
     */
    @DecisionflowImportable
    public static MaintainInfoBean create(String key, String type, String message) {
        return builder().key(key).timestamp(System.currentTimeMillis()).type(type).message(message).build();
    }

    /**
     * 转换为ContentValues对象
     *
     * @return ContentValues对象
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // The column names are literals here, not shared constants. A null message is put into
        // ContentValues as a null value.
        contentValues.put("key", key);
        contentValues.put("timestamp", timestamp);
        contentValues.put("type", type);
        contentValues.put("message", message);
        return contentValues;
    }

    /**
     * 将时间戳追加进message中，并且只保留最近的5个
     */
    public void addCurrentTime2Msg() {
        // An empty key or a key outside the list returns without changing message.
        if (TextUtils.isEmpty(key) || !MSG_TIMES_KEY_LIST.contains(key)) {
            return;
        }
        // Wrapping the parsed list in a new ArrayList gives a modifiable list whatever type
        // fromJsonArray returns.
        List<Long> timeList = new ArrayList<>(JsonUtils.fromJsonArray(message, Long.class));
        // After now is added, the list is sorted newest first and cut to five. For example, five
        // stored times plus now drop the oldest one.
        timeList.add(System.currentTimeMillis());

        // 只保留最新的5个时间戳
        this.message =
            JsonUtils.beanToJson(
                timeList.stream().sorted((i, j) -> Long.compare(j, i)).limit(DEFAULT_TIME_SIZE)
                    .collect(Collectors.toList()));
    }

    @Override
    public String toString() {
        // An empty message is left out, giving e.g. "[k, t, 100]" instead of "[k, t, 100, [..]]".
        String messageStr = TextUtils.isEmpty(message) ? "" : ", " + message;
        return String.format(Locale.ENGLISH, "[%s, %s, %d%s]", key, type, timestamp, messageStr);
    }
}
