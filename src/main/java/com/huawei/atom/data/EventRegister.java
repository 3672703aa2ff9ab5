/*
 * Holds one event registration as six strings, filled by Lombok's builder or by Gson through the
 * @SerializedName keys, and turned into ContentValues under column names from
 * DecisionIntentConstants. The @NotNull marks only take effect when a Jakarta validator checks the
 * object, and nothing in this class runs one. NotifyParams is a separate plain holder for a
 * package name, a service name and a flag; nothing here converts between it and the notifyParams
 * string.
 */
package com.huawei.atom.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import jakarta.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 事件注册信息
 */
@Builder
@DecisionflowImportable
@Getter
@Setter
public class EventRegister {
    /**
     * 事件类型
     */
    @NotNull
    @SerializedName(value = "event_name")
    @DecisionflowImportable
    private String eventName;

    /**
     * 业务id
     */
    @NotNull
    @SerializedName(value = "business_id")
    @DecisionflowImportable
    private String businessId;

    /**
     * 广播通知参数
     */
    @NotNull
    @SerializedName(value = "notify_params")
    @DecisionflowImportable
    private String notifyParams;

    /**
     * 事件参数
     */
    @NotNull
    @SerializedName(value = "event_extras")
    @DecisionflowImportable
    private String eventExtras;

    /**
     * 会话
     */
    @NotNull
    @SerializedName(value = "session")
    private String session;

    /**
     *  版本号
     */
    @NotNull
    @SerializedName(value = "contentVersion")
    private String contentVersion;

    /**
     * 转换为ContentValues对象
     *
     * @return ContentValues对象
     */
    public ContentValues toContentValues() {
        // Each column key equals the field's @SerializedName value, so the same names serve as
        // JSON fields and database columns. A renamed constant must match the annotation to keep
        // that pairing.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DecisionIntentConstants.EVENT_NAME_COLUMNS, eventName);
        contentValues.put(DecisionIntentConstants.BUSINESS_ID_COLUMNS, businessId);
        contentValues.put(DecisionIntentConstants.NOTIFY_PARAMS_COLUMNS, notifyParams);
        contentValues.put(DecisionIntentConstants.EVENT_EXTRAS_COLUMNS, eventExtras);
        contentValues.put(DecisionIntentConstants.SESSION_COLUMNS, session);
        contentValues.put(DecisionIntentConstants.CONTENT_VERSION_COLUMNS, contentVersion);
        return contentValues;
    }

    /**
     * 广播通知参数
     */
    public static class NotifyParams {
        /**
         * These fields have no Gson annotations, so any JSON mapping of them uses the Java field
         * names, e.g. "isOhService".
         */
        private String packageName;

        private String serviceName;

        /**
         * A primitive boolean, so it reads false until it is set.
         */
        private boolean isOhService;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public boolean isOhService() {
            return isOhService;
        }

        /**
         * The accessor pair isOhService/setOhService is written by hand rather than generated.
         */
        public void setOhService(boolean isOhService) {
            this.isOhService = isOhService;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
    }

}
