/*
 * Models a versioned list of domain id to domain name pairs read from JSON by Gson.
 * isSatisfyVersion compares the incoming version with the one stored locally under the
 * domainIdToNameConfig key. Each Mapping turns into a ContentValues row with domainId and
 * domainName columns.
 */
package com.huawei.recengine.data;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.Logger;
import com.huawei.recengine.common.Constants;

import lombok.Builder;
import lombok.Getter;

import java.util.List;

public class DomainMapping {
    private static final String TAG = "DomainMapping";

    @SerializedName("version")
    private int version;

    @SerializedName("mappings")
    private List<Mapping> mappings;

    public List<Mapping> getMappings() {
        return mappings;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Compare local version and incoming version
     *
     * @return Is the incoming version larger than the local version
     */
    public boolean isSatisfyVersion() {
        // A null or non-numeric stored value makes parseInt throw NumberFormatException, which
        // sets the local version to -1, so any incoming version of 0 or more is accepted; e.g.
        // stored "3" with incoming 4 returns true, and incoming 3 returns false.
        String localVersion = DecisionflowKeyValueHelper.query(Constants.DOMAIN_ID_TO_NAME_CONFIG);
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
     * Domain id to domain name mapping
     */
    @Getter
    @Builder
    public static class Mapping {
        @SerializedName("domainId")
        private String domainId;

        @SerializedName("domainName")
        private String domainName;

        /**
         * to content value
         *
         * @return content value
         */
        public ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Constants.DOMAIN_ID, domainId);
            contentValues.put(Constants.DOMAIN_NAME, domainName);
            return contentValues;
        }
    }
}
