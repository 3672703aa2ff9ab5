/*
 * Extracts the set of distinct app names from a JSON table of service usage records. The JSON
 * holds a "columns" list of names and a "data" list of rows. The code first finds the column named
 * "serviceUsage", then splits each row's value in that column on commas and takes the first field.
 * Input that is empty, lacks the two lists or has no such column yields an empty set.
 */
package com.huawei.memory.data;

import android.text.TextUtils;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ServiceUsageData {
    private static final int INVALID_INDEX = -1;
    private static final String TAG = "ServiceUsageData";

    /**
     * Records with fewer than 12 comma-separated fields are rejected. Because split drops trailing
     * empty strings, a single name followed by eleven commas counts as one field and is also
     * rejected.
     */
    private static String extractAppName(String usingAppList) {
        if (TextUtils.isEmpty(usingAppList)) {
            Logger.warn(TAG, "usingApp is empty or type is empty");
            return "";
        } else {
            String[] usingAppStrList = usingAppList.split(",");
            if (usingAppStrList.length < 12) {
                Logger.warn(TAG, "usingAppList length is invalid");
                return "";
            }
            return usingAppStrList[0];
        }
    }

    /**
     * Example: columns ["id","serviceUsage"] and a row [7, "mail,x,x,x,x,x,x,x,x,x,x,x"] give
     * index 1 and a two-entry row that matches the column count, so the name is "mail". Failure
     * paths return the unmodifiable Collections.emptySet(), while success returns a new HashSet.
     */
    public static Set<String> parseServiceUsage(String intentData) {
        if (TextUtils.isEmpty(intentData)) {
            Logger.warn(TAG, "intentData is null");
            return Collections.emptySet();
        }
        final Optional<Map> intentDataOpt = JsonUtils.jsonToBean(intentData, Map.class);
        if (!intentDataOpt.isPresent()) {
            Logger.warn(TAG, "intentDataOpt is not");
            return Collections.emptySet();
        }
        Object dataObj = ((Map) intentDataOpt.get()).get("data");
        Object keyObj = ((Map) intentDataOpt.get()).get("columns");
        if ((dataObj instanceof List) && (keyObj instanceof List)) {
            List dataList = (List) dataObj;
            List keyList = (List) keyObj;
            Set<String> appNames = new HashSet<>();
            int columnIndex = findColumnIndex(keyList);
            if (columnIndex == -1) {
                Logger.warn(TAG, "not have column name using_app");
                return Collections.emptySet();
            }
            int columnCount = keyList.size();
            // A row that fails any check gives an empty name and is skipped without stopping the
            // loop; duplicate names collapse in the set.
            for (Object element : dataList) {
                // Each row must be a list with one value per column; the usage column holds a comma-separated record.
                String appName = Optional.of(element).filter(item -> isList(item)).map(item -> toList(item))
                        .filter(row -> hasColumnCount(columnCount, row)).map(row -> getColumn(columnIndex, row))
                        .filter(value -> isString(value)).map(value -> toText(value))
                        .map(usingApp -> extractAppName(usingApp)).orElse("");
                if (!TextUtils.isEmpty(appName)) {
                    appNames.add(appName);
                }
            }
            return appNames;
        }
        Logger.warn(TAG, "dataObj or keyObj is not list");
        return Collections.emptySet();
    }

    private static int findColumnIndex(List keyList) {
        if (keyList == null || keyList.isEmpty()) {
            Logger.warn(TAG, "keyList is null or empty");
            return -1;
        }
        for (int i = 0; i < keyList.size(); i++) {
            // The first matching column wins, and equals on a string literal never matches a
            // non-string or null column name.
            if ("serviceUsage".equals(keyList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isList(Object item) {
        return item instanceof List;
    }

    private static List toList(Object item) {
        return (List) item;
    }

    private static boolean hasColumnCount(int columnCount, List row) {
        return row.size() == columnCount;
    }

    private static Object getColumn(int columnIndex, List row) {
        return row.get(columnIndex);
    }

    private static boolean isString(Object value) {
        return value instanceof String;
    }

    private static String toText(Object value) {
        return (String) value;
    }
}
