/*
 * Reads lists of recently used map or audio app package names and picks one of them against a set
 * of installed apps. getLatestUsedMapApps and getLatestUsedAudioApps go through
 * getSnapshotLabelApps. That method puts the label key in a map, sends it to DataLoader.getData
 * under SNAPSHOT_DATA_ID, and parses one JSON object whose labelValue string holds an AppLabels
 * object. queryLabelApps first checks its content type and keys, then calls ShortMemoryLoader with
 * get_label. Its reply is a JSON array whose first element carries labelValue. Bad input or failed
 * parsing gives an empty list, never null.
 */
package com.huawei.atom.loader;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.loader.data.AppLabels;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Parsing snapshot return values and local snapshots
 *
 */
public class AppLabelsUtil {
    private static final String TAG = AppLabelsUtil.class.getSimpleName();

    private static final String GET_LABEL = "get_label";

    private static final String LABELS = "labels";

    private static final String CONTENT_TYPE = "contentType";

    private static final String ARGS = "args";

    private static final String LATEST_USED_MAP_APPS = "latestUsedMapApps";

    private static final String LATEST_USED_AUDIO_APPS = "latestUsedAudioApps";

    private static final String LABEL_VALUE = "labelValue";

    /**
     * DataLoader splits this id at the dot: the prefix names the loader class (CaLoader) and the
     * rest becomes its data key.
     */
    private static final String SNAPSHOT_DATA_ID = "Ca.100000449";

    private static final String LABEL = "label";

    private static final String DURATION = "duration";

    /**
     * isValidContentType accepts only CONTENT_TYPE_ZERO and CONTENT_TYPE_THREE.
     */
    private static final int CONTENT_TYPE_ZERO = 0;

    private static final int CONTENT_TYPE_ONE = 1;

    private static final int CONTENT_TYPE_TWO = 2;

    private static final int CONTENT_TYPE_THREE = 3;

    /**
     * Expects a JSON array. Its first element must be an object with a labelValue string, and that
     * string is parsed again as a JSON object and mapped to AppLabels. One package name is
     * collected per ValueBean, in list order.
     */
    private static List<String> parseAppPackages(String queryData) {
        Logger.debug(
                TAG,
                "print labelValue = %s",
                queryData);
        // Collections.emptyList is immutable, so callers must not add to any empty result from
        // this method.
        if (TextUtils.isEmpty(queryData)) {
            Logger.info(TAG, "query data is null");
            return Collections.emptyList();
        }
        // If labelValue is not a JSON object string, the chain yields an empty Optional and an
        // empty list is returned.
        Optional<JsonObject> data = Optional.ofNullable(JsonUtils.getJsonArray(queryData))
                .filter(jsonArray -> jsonArray.size() > 0).map(jsonElements -> jsonElements.get(0))
                .map(JsonElement::getAsJsonObject).filter(jsonObject -> jsonObject.has(LABEL_VALUE))
                .map(jsonObject -> jsonObject.get(LABEL_VALUE))
                .flatMap(jsonElement -> JsonUtils.getJsonObject(jsonElement.getAsString()));
        if (!data.isPresent()) {
            return Collections.emptyList();
        }
        Optional<AppLabels> labels = JsonUtils.jsonToBean(data.get(), AppLabels.class);
        if (!labels.isPresent()) {
            Logger.info(TAG, "no apps data");
            return Collections.emptyList();
        }
        List<AppLabels.ValueBean> apps = labels.get().getValue();
        if (apps == null || apps.isEmpty()) {
            Logger.info(TAG, "no apps list");
            return Collections.emptyList();
        }
        // Keeps the order of the AppLabels value list, which findLastMatchingApp relies on when it
        // scans from the end.
        List<String> packages = new ArrayList<>(apps.size());
        apps.forEach(value -> packages.add(value.getApp().getPackageName()));
        Logger.debug(TAG, "Last used app list is %s", packages.toString());
        return packages;
    }

    /**
     * Get latest used audio apps
     *
     * @return audio apps
     */
    public static List<String> getLatestUsedAudioApps() {
        return getSnapshotLabelApps(LATEST_USED_AUDIO_APPS);
    }

    /**
     * Find the last matching app package
     *
     * @param installedApps installed apps
     * @param lastUsedApps latest used apps
     * @return the last matching app
     */
    public static String findLastMatchingApp(LinkedHashSet<String> installedApps, List<String> lastUsedApps) {
        // Scans from the end, so the latest matching entry wins. For example, installed {a, b} and
        // last used [a, c, b] gives "b" at index 2. An empty list or no match returns "", not
        // null.
        for (int index = lastUsedApps.size() - 1; index >= 0; index--) {
            String app = lastUsedApps.get(index);
            if (installedApps.contains(app)) {
                return app;
            }
        }
        return "";
    }

    /**
     * Get latest used map apps from awareness
     *
     * @return latest used map apps
     */
    public static List<String> getLatestUsedMapApps() {
        return getSnapshotLabelApps(LATEST_USED_MAP_APPS);
    }

    /**
     * Unlike parseAppPackages, the input here is a single JSON object rather than an array. Its
     * labelValue string goes straight to jsonToBean, and every exit returns a mutable ArrayList.
     */
    private static List<String> parseSnapshotLabelApps(String getLabels) {
        Logger.debug(
                TAG,
                "print getSnapshotLabels = %s",
                getLabels);
        if (TextUtils.isEmpty(getLabels)) {
            Logger.warn(TAG, "SnapshotLabelsValue data is null");
            return new ArrayList<>();
        }
        List<String> appPackages = new ArrayList<>();
        // Input that is not a JSON object, or that has no labelValue, leaves appPackages empty.
        JsonUtils.getJsonObject(getLabels).ifPresent(jsonObject -> {
            if (!jsonObject.has(LABEL_VALUE)) {
                return;
            }
            String labelValue = jsonObject.get(LABEL_VALUE).getAsString();
            Optional<AppLabels> optional = JsonUtils.jsonToBean(labelValue, AppLabels.class);
            optional.ifPresent(labels -> {
                List<AppLabels.ValueBean> apps = labels.getValue();
                // A null value list yields no packages, as in parseAppPackages.
                if (apps == null) {
                    return;
                }
                apps.forEach(value -> {
                    appPackages.add(value.getApp().getPackageName());
                });
            });
        });
        return appPackages;
    }

    private static boolean isValidLabelKey(String labelKey) {
        if (TextUtils.isEmpty(labelKey)) {
            return false;
        }
        // Only the two exact, case-sensitive constants are accepted.
        return LATEST_USED_MAP_APPS.equals(labelKey) || LATEST_USED_AUDIO_APPS.equals(labelKey);
    }

    private static boolean isValidContentType(int contentType) {
        return contentType == CONTENT_TYPE_ZERO || contentType == CONTENT_TYPE_THREE;
    }

    private static boolean isValidMainKeys(String[] mainKeys) {
        if (mainKeys == null) {
            return false;
        }
        // A single key must be one of the two labels; two keys must be both of them. So [map, map]
        // fails, and an empty array or one with three or more keys is rejected.
        switch (mainKeys.length) {
            case 1:
                return Arrays.asList(mainKeys).contains(LATEST_USED_MAP_APPS)
                        || Arrays.asList(mainKeys).contains(LATEST_USED_AUDIO_APPS);
            case 2:
                return Arrays.asList(mainKeys).contains(LATEST_USED_MAP_APPS)
                        && Arrays.asList(mainKeys).contains(LATEST_USED_AUDIO_APPS);
            default:
                return false;
        }
    }

    /**
     * Query label apps
     *
     * @param contentType content type
     * @param mainKeys main keys
     * @param args args
     * @return the app list
     */
    public static List<String> queryLabelApps(int contentType, String[] mainKeys, String[] args) {
        Logger.debug(
                TAG,
                "contentType = %s, mainKeys = %s",
                contentType,
                Arrays.toString(mainKeys));
        if (isValidContentType(contentType) && isValidMainKeys(mainKeys)) {
            // mainKeys and args are stored as String arrays, and args may be null. The map is sent
            // as the arguments of the get_label call.
            Map<String, Object> params = new HashMap<>(3);
            params.put(LABELS, mainKeys);
            params.put(CONTENT_TYPE, contentType);
            params.put(ARGS, args);
            String data = new ShortMemoryLoader().getWithMapArgs(GET_LABEL, params);
            // Whatever string the loader returns, including an empty one, goes through
            // parseAppPackages.
            return parseAppPackages(data);
        }
        Logger.warn(TAG, "get data param is invalid");
        return Collections.emptyList();
    }
    /**
     * Get snapshot label apps
     *
     * @param labelKey label key
     * @return app list
     */
    public static List<String> getSnapshotLabelApps(String labelKey) {
        // This restricts the query to the map and audio label keys, so no other label reaches
        // DataLoader.
        if (!isValidLabelKey(labelKey)) {
            Logger.warn(TAG, "get snapshot label data, param is invalid.");
            return new ArrayList<>();
        }
        Map<String, String> params = new HashMap<>();
        params.put(LABEL, labelKey);
        // The label key travels in a Map, so DataLoader treats it as map arguments rather than
        // string arguments.
        return parseSnapshotLabelApps(DataLoader.getData(SNAPSHOT_DATA_ID, params));
    }
}
