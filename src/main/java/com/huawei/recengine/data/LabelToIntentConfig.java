/*
 * Describes a versioned set of label mappings that plugs into the resource-config interfaces:
 * verifyConfig accepts every config, and getResourceUpdater hands this object to a
 * LabelIntentConfigUpdater. Each Mapping links a label name to a domain, sub-domain, intent,
 * profile type, type and a JSON keyToIntent object. It flattens into a ContentValues row keyed by
 * the Constants column names. Lombok generates getters and setters for the outer fields and a
 * builder for Mapping.
 */
package com.huawei.recengine.data;

import android.content.ContentValues;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.decision.interfaces.IResourceConfig;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
import com.huawei.recengine.common.Constants;
import com.huawei.recengine.ids.LabelIntentConfigUpdater;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class LabelToIntentConfig implements IResourceConfig {
    private static final String TAG = "LabelToIntentMapping";

    @SerializedName("version")
    private String version;

    @SerializedName("mappings")
    private List<Mapping> mappings;

    /**
     * Verify the validity of the configuration content.
     *
     * @return true
     */
    @Override
    public boolean verifyConfig() {
        return true;
    }

    /**
     * Get the updater interface object.
     *
     * @return updater
     */
    @Override
    public IResourceUpdate getResourceUpdater(String lastVersion) {
        // lastVersion is not consulted; the updater receives this whole config.
        return new LabelIntentConfigUpdater(this);
    }

    /**
     * get int version
     *
     * @return int version
     */
    public int getIntVersion() {
        // version is held as a string, so this passes -1 as the fallback value to
        // CommonUtil.getInteger.
        return CommonUtil.getInteger(version, -1);
    }

    /**
     * detail info
     */
    @Getter
    @Builder
    public static class Mapping {
        @SerializedName("labelName")
        private String labelName;

        @SerializedName("domain")
        private String domain;

        @SerializedName("subDomain")
        private String subDomain;

        @SerializedName("intent")
        private String intent;

        /**
         * Kept as a raw Gson JsonObject, so any key layout is accepted, and it is only turned into
         * text in toContentValues.
         */
        @SerializedName("keyToIntent")
        private JsonObject keyToIntent;

        @SerializedName("profileType")
        private String profileType;

        @SerializedName("type")
        private String type;

        /**
         * to content value
         *
         * @return content value
         */
        public ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Constants.LABEL_NAME, labelName);
            contentValues.put(Constants.DOMAIN, domain);
            contentValues.put(Constants.SUB_DOMAIN, subDomain);
            contentValues.put(Constants.INTENT, intent);
            contentValues.put(Constants.PROFILE_TYPE, profileType);
            contentValues.put(Constants.TYPE, type);
            // keyToIntent is written as its JSON text; a null object becomes an empty string
            // rather than a null column value.
            contentValues.put(Constants.KEY_TO_INTENT, keyToIntent != null ? JsonUtils.beanToJson(keyToIntent) : "");
            return contentValues;
        }
    }
}
