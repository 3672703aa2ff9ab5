/*
 * Models a versioned list of scene mappings read from JSON by Gson, each tying a scene id to a
 * domain, sub-domain and list of intents. isSatisfyVersion checks the incoming version against the
 * one stored under the sceneRecallConfig key. Each Mapping flattens into a ContentValues row.
 */
package com.huawei.recengine.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.Logger;
import com.huawei.recengine.common.Constants;

import lombok.Builder;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

@Getter
public class SceneIntentMapping {
    private static final String TAG = "SceneIntentMapping";

    @SerializedName("version")
    private int version;

    @SerializedName("mappings")
    private List<Mapping> mappings;

    /**
     * Compare local version and incoming version
     *
     * @return Is the incoming version larger than the local version
     */
    public boolean isSatisfyVersion() {
        // A null or non-numeric stored value falls to -1, so any incoming version of 0 or more
        // wins; an absent JSON version stays 0.
        String localVersion = DecisionflowKeyValueHelper.query(Constants.SCENE_RECALL_CONFIG);
        int localIntVersion;
        try {
            localIntVersion = Integer.parseInt(localVersion);
        } catch (NumberFormatException e) {
            Logger.warn(TAG, " local version convert version to int ");
            localIntVersion = -1;
        }
        return version > localIntVersion;
    }

    /**
     * scene intent
     */
    @Getter
    @Builder
    public static class Mapping {
        @SerializedName("sceneId")
        private String sceneId;

        @SerializedName("domain")
        private String domain;

        @SerializedName("subDomain")
        private String subDomain;

        @SerializedName("intents")
        @Builder.Default
        private List<String> intents = new ArrayList<>(0);

        /**
         * transfer to contentvalues
         *
         * @return content values
         */
        public ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Constants.SCENE_ID, sceneId);
            contentValues.put(Constants.DOMAIN, domain);
            contentValues.put(Constants.SUB_DOMAIN, subDomain);
            // Intents are stored as one comma-joined string, e.g. [a, b] gives a,b and an empty
            // list gives an empty string; the null check covers instances not made through the
            // builder, where the builder default does not apply.
            contentValues.put(Constants.INTENTS, intents == null ? "" : String.join(Constants.SEPARATOR, intents));
            return contentValues;
        }
    }
}
