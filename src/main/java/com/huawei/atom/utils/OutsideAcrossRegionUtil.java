/*
 * Collects the cities tied to the user's Home and Workplace labels. getCitiesOfHomeWorkplace asks
 * a new UpAbilityPhone for each label's value with timeout argument 3000, and getCities parses
 * each value as a JSON array and takes the "city" string from its first element only. Results
 * merge into one set, so a shared home and work city appears once. A value that fails to parse
 * contributes no city instead of throwing, and city names are logged only through
 * CommonUtil.anonymous.
 */
package com.huawei.atom.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.huawei.atom.loader.up.UpAbilityPhone;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * outside across region util
 *
 */
@DecisionflowImportable
public class OutsideAcrossRegionUtil {

    private static final String TAG = "OutsideAcrossRegionUtil";

    private static final String LABEL_HOME = "Home";

    private static final String LABEL_WORKPLACE = "Workplace";

    /**
     * Keep-length argument passed to CommonUtil.anonymous for every logged city name.
     */
    private static final int CITY_KEEP_LENGTH = 1;

    private static final int DEFAULT_TIMEOUT = 3000;

    private OutsideAcrossRegionUtil() {

    }

    /**
     * 获取固定城市
     *
     * @param cityStayJson 逗留点json串
     * @param label        label
     * @return 城市集合
     */
    private static Set<String> getCities(String cityStayJson, String label) {
        Logger.info(TAG, "filter UP label: " + label);
        Set<String> cities = new HashSet<>();
        try {
            JsonArray citiesJsonArray = JsonUtils.getJsonArray(cityStayJson);
            if (citiesJsonArray.size() <= 0) {
                return cities;
            }
            // Only index 0 is read and later entries are ignored; a missing city key ends the
            // chain empty, while a non-object element or non-string city throws into the catch
            // below.
            Optional.ofNullable(citiesJsonArray.get(0))
                    .map(JsonElement::getAsJsonObject)
                    .map(jsonObj -> jsonObj.get("city"))
                    .map(JsonElement::getAsString)
                    .ifPresent(city -> {
                        Logger.info(TAG, "add city: " + CommonUtil.anonymous(city, CITY_KEEP_LENGTH));
                        cities.add(city);
                    });
        } catch (Exception e) {
            // Any exception from parsing or the chain lands here; since adding is the chain's last
            // step, the set returned is then empty.
            Logger.error(TAG, "invalid cityStayJson");
        }
        return cities;
    }

    /**
     * 获取家/公司符合条件的城市
     *
     * @return 城市集合
     */
    @DecisionflowImportable
    public static Set<String> getCitiesOfHomeWorkplace() {
        Set<String> cities = new HashSet<>();
        UpAbilityPhone upAbilityPhone = new UpAbilityPhone();

        cities.addAll(getCities(upAbilityPhone.getLabelValue(LABEL_HOME, DEFAULT_TIMEOUT), LABEL_HOME));
        cities.addAll(getCities(upAbilityPhone.getLabelValue(LABEL_WORKPLACE, DEFAULT_TIMEOUT), LABEL_WORKPLACE));

        // The merged set is logged as a JSON list of anonymized names, never the raw cities.
        Logger.info(TAG, JsonUtils.beanToJson(cities.stream()
                .map(city -> CommonUtil.anonymous(city, CITY_KEEP_LENGTH))
                .collect(Collectors.toList())));
        return cities;
    }
}
