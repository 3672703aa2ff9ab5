/*
 * Mutable holder for one short-memory record: the repository fills it column by column through the
 * setters, and consumers read it through the ShortMemoryFeatureItem getters. Most getters just
 * return the stored value, which stays null (or 0 for the timestamp) when its column was absent
 * from the reply. getIntents is the exception: it looks up intents through the cached intent DAO,
 * preferring matches for the recorded activity names and falling back to the package name.
 */
package com.huawei.estimator.kernel.data.feature;

import android.text.TextUtils;

import com.huawei.atom.database.IntentWithCacheDao;
import com.huawei.atom.database.IntentWithCacheHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.estimator.kernel.generator.rawitems.ShortMemoryFeatureItem;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Conjunction Intent 实现类
 */
public class ShortMemoryImpl implements ShortMemoryFeatureItem {
    private String btConnect;

    private String btStatus;

    private String wifiStatus;

    private String wifiConnect;

    /**
     * Filled from field 0 of the service-usage record and also returned as the service name.
     */
    private String packageName;

    /**
     * Holds JSON array text in which '#' stands where the array's commas belong; getIntents
     * rewrites this field in place to the comma form before parsing it.
     */
    private String activityNames;

    private String powerStatus;

    private String brandCategory;

    private String locationSemantics;

    private List<String> scenes;

    private long timestamp;

    @Override
    public String getBrandCategory() {
        return brandCategory;
    }

    @Override
    public String getBtConnect() {
        return btConnect;
    }

    @Override
    public String getBtStatus() {
        return btStatus;
    }

    @Override
    public Set<String> getIntents() {
        IntentWithCacheDao intentWithCacheDao = IntentWithCacheHelper.getCurrentIntentWithCacheDao();
        List<String> activityNameList = Collections.emptyList();

        if (!TextUtils.isEmpty(activityNames)) {
            // The replacement is written back to the field, so later calls find no '#' left and
            // parse the same comma form.
            activityNames = activityNames.replace('#', ',');
            activityNameList = JsonUtils.fromJsonArray(activityNames, String.class);
        }

        // The activity lookup runs even with an empty name list; only an empty result from it
        // triggers the package fallback.
        Set<String> activityResultSet = intentWithCacheDao.queryIntentsByActivityWithCache(activityNameList);
        if (!activityResultSet.isEmpty()) {
            return activityResultSet;
        }

        // Fallback lookup keyed by the single package name recorded for this record.
        return intentWithCacheDao.queryIntentsByPackageWithCache(Collections.singletonList(packageName));
    }

    @Override
    public String getLocationSemantics() {
        return locationSemantics;
    }

    @Override
    public String getPowerStatus() {
        return powerStatus;
    }

    @Override
    public List<String> getScenes() {
        return scenes;
    }

    @Override
    public String getServiceName() {
        return packageName;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getWifiConnect() {
        return wifiConnect;
    }

    @Override
    public String getWifiStatus() {
        return wifiStatus;
    }

    public void setActivityNames(String activityNames) {
        this.activityNames = activityNames;
    }

    public void setBrandCategory(String brandCategory) {
        this.brandCategory = brandCategory;
    }

    public void setBtConnect(String btConnect) {
        this.btConnect = btConnect;
    }

    public void setBtStatus(String btStatus) {
        this.btStatus = btStatus;
    }

    public void setLocationSemantics(String locationSemantics) {
        this.locationSemantics = locationSemantics;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    public void setScenes(List<String> scenes) {
        this.scenes = scenes;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setWifiConnect(String wifiConnect) {
        this.wifiConnect = wifiConnect;
    }

    public void setWifiStatus(String wifiStatus) {
        this.wifiStatus = wifiStatus;
    }
}
