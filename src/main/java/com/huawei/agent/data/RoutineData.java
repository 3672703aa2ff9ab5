/*
 * Holds the app and time window of a routine query and turns them into an argument map.
 */
package com.huawei.agent.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Arguments of a routine query: the app and the time window asked about.
 */
@Getter
@Setter
public class RoutineData {
    private String packageName;

    private String timeWindow;

    /**
     * The set fields as query arguments.
     *
     * @return map from field name to value
     */
    public Map<String, Object> changeDataToMap() {
        // Only non-empty fields are added, so null and "" both leave the key out. For example,
        // packageName "x" with timeWindow null gives {packageName=x}. The keys are the field names
        // written as literals, so renaming a field does not change them.
        Map<String, Object> map = new HashMap<>(2);
        if (!TextUtils.isEmpty(packageName)) {
            map.put("packageName", packageName);
        }
        if (!TextUtils.isEmpty(timeWindow)) {
            map.put("timeWindow", timeWindow);
        }
        return map;
    }
}
