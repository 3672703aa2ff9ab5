/*
 * Queries the UP labels Home, Workplace and, when filtering applies, CityStayDuration. It collects
 * the city names they contain into a set and stores it as residentCity on the "ExcludeRegion" fact
 * in DataStore. labelLevelName and labelLevels are context keys, and their resolved values decide
 * both whether CityStayDuration is requested and which of its levels count. A failed query flags
 * the fact and stores an empty set. A successful one also stamps the update time.
 */
package com.huawei.atom.actions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.huawei.atom.loader.up.UpAbilityPhone;
import com.huawei.atom.utils.ActionUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.Setter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询UP标签中的常驻城市, 存入ExcludeRegion
 */
@Setter
public class GetUpRegionAction extends AbstractAction {
    private static final long serialVersionUID = -1792614115365194513L;
    private static final String logTag = "GetUpRegionAction";
    private static final String cityStayDurationLabel = "CityStayDuration";
    private static final String homeLabel = "Home";
    private static final String workplaceLabel = "Workplace";
    /**
     * Passed to queryLabels; 10000 ms is 10 seconds.
     */
    private static final long queryTimeoutMillis = 10000;
    /**
     * Passed to CommonUtil.anonymous so that city names are logged only in anonymized form.
     */
    private static final int anonymizeKeepChars = 1;

    private String labelLevelName = "";
    private String labelLevels = "";

    /**
     * Reads CityStayDuration as a JSON array. An entry is added when the value of its
     * labelLevelName field occurs in labelLevels as a substring. For example, with levels "1,2",
     * an entry at level "2" is added; level "12" would match a value "12,3" but not "1,2". A
     * missing field or malformed entry ends the loop through the catch, and cities added before it
     * remain.
     */
    private void addCitiesByLevel(Set<String> cities, String citiesStr, String labelLevelName,
        String labelLevels, boolean needFilter) {
        if (!needFilter) {
            Logger.warn(logTag, "not need filter UP label " + cityStayDurationLabel);
            return;
        }
        if (TextUtils.isEmpty(citiesStr)) {
            Logger.warn(logTag, cityStayDurationLabel + " content empty");
            return;
        }
        Logger.info(logTag, "levelName: " + labelLevelName + ", levels: " + labelLevels);
        try {
            JSONArray cityArray = new JSONArray(citiesStr);
            for (int i = 0; i < cityArray.length(); i++) {
                JSONObject city = cityArray.getJSONObject(i);
                String level = city.getString(labelLevelName);
                if (labelLevels.contains(level)) {
                    String name = city.getString("learning_key");
                    Logger.info(logTag, "add city: %s, satisfy level: %s", CommonUtil.anonymous(name, anonymizeKeepChars), level);
                    cities.add(name);
                }
            }
        } catch (Exception ex) {
            Logger.error(logTag, "invalid cityStayJson");
        }
    }

    /**
     * Used for Home and Workplace. Each array element that is an object with a non-empty "city"
     * string is added. Parse errors are logged, and cities added before the error stay in the set.
     */
    private void filterLabelCities(Set<String> cities, String resultStr, String label) {
        if (TextUtils.isEmpty(resultStr)) {
            Logger.warn(logTag, "content empty, label:" + label);
            return;
        }
        Logger.info(logTag, "filter UP label: " + label);
        try {
            JsonArray cityArray = JsonUtils.getJsonArray(resultStr);
            if (cityArray.size() <= 0) {
                return;
            }
            cityArray.forEach(item -> this.addCity(cities, item));
        } catch (Exception ex) {
            Logger.error(logTag, "invalid cityStayJson");
        }
    }

    private void addCity(Set cities, JsonElement item) {
        String city = extractCity(item);
        if (!TextUtils.isEmpty(city)) {
            Logger.info(logTag, "add city: " + CommonUtil.anonymous(city, anonymizeKeepChars));
            cities.add(city);
        }
    }

    /**
     * needFilter false requests only Home and Workplace; true appends CityStayDuration.
     */
    private String[] buildLabelNames(boolean needFilter) {
        List<String> dimensions = new ArrayList<>();
        dimensions.add(homeLabel);
        dimensions.add(workplaceLabel);
        if (needFilter) {
            dimensions.add(cityStayDurationLabel);
        }
        return dimensions.toArray(new String[]{});
    }

    private String extractCity(JsonElement city) {
        if (!city.isJsonObject()) {
            return "";
        }
        return JsonUtils.getStringElement(city.getAsJsonObject(), "city");
    }

    @Override
    public void doExecute(@NonNull Context context) {
        // This checks that the keys themselves are configured; their context values are checked
        // below.
        if (TextUtils.isEmpty(labelLevelName) || TextUtils.isEmpty(labelLevels)) {
            Logger.warn(logTag, "context or labelLevelName or labelLevels should not be null");
            return;
        }

        String levelName;
        String levels;
        try {
            // A resolution failure logs and returns before any query, leaving the stored fact
            // untouched.
            levelName = ActionUtil.getStringValueSafely(context, labelLevelName);
            levels = ActionUtil.getStringValueSafely(context, labelLevels);
        } catch (DecisionflowException e) {
            Logger.error(logTag, SensitiveUtil.getMessage(e));
            return;
        }

        UpAbilityPhone upAbilityPhone = new UpAbilityPhone();
        // CityStayDuration is requested and used only when both resolved values are non-empty.
        boolean needFilter = !TextUtils.isEmpty(levelName) && !TextUtils.isEmpty(levels);
        Optional<Map<String, String>> upResult = upAbilityPhone.queryLabels(buildLabelNames(needFilter), queryTimeoutMillis);
        // An empty Optional becomes null, which selects the failure branch below.
        Map<String, String> upResultMap = upResult.orElse(null);

        BaseFact upFact = DataStore.queryOrCreate("ExcludeRegion", null);
        Set<String> cities = new HashSet<>();

        // up查询异常, 清空缓存
        if (upResultMap == null) {
            Logger.warn(logTag, "query exception, clear cache");
            // updatedTimeMillis keeps its earlier value on failure.
            upFact.set("isQueryUpLabelException", Boolean.TRUE);
        } else {
            String cityStayResult = upResultMap.get(cityStayDurationLabel);
            // Filtering is skipped inside addCitiesByLevel when needFilter is false, so no
            // CityStayDuration cities are added.
            addCitiesByLevel(cities, cityStayResult, levelName, levels, needFilter);

            String homeLabelResult = upResultMap.get(homeLabel);
            filterLabelCities(cities, homeLabelResult, homeLabel);

            String workLabelResult = upResultMap.get(workplaceLabel);
            filterLabelCities(cities, workLabelResult, workplaceLabel);

            Logger.info(logTag, "query residentCity, size is %d", cities.size());
            upFact.set("updatedTimeMillis", System.currentTimeMillis());
            upFact.set("isQueryUpLabelException", Boolean.FALSE);
        }

        // Runs in both branches, so after a failed query residentCity is replaced with the empty
        // set before the fact is stored.
        upFact.set("residentCity", cities);
        DataStore.store(upFact);
    }
}
