/*
 * Turns a JSON rule string into rule groups for DeviceAbilityFilterRule. The string must hold a
 * "filters" array, and each element becomes one group. A group is built from the entries of its
 * "commonFilter" object first and then its "serviceFilter" object, with each key and value passed
 * to RuleBuilder.getRule together with the group's list. QueryDpParamsManager is cleared before
 * parsing begins.
 */
package com.huawei.hosp.sift;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.QueryDpParamsManager;
import com.huawei.hosp.sift.base.SiftRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse filter rules
 *
 */
public class HospRuleParse {

    private static final String TAG = "HospRuleParse";

    private static final int DEFAULT_SIZE = 10;

    private void parseCommonFilter(JSONObject jsonObject, ArrayList<SiftRule> singleFilterList)
            throws JSONException {
        // A missing section adds no rules. If both sections are missing the group is empty, and an
        // empty group accepts every device during filtering.
        if (!jsonObject.has("commonFilter")) {
            Logger.info(TAG, "parseCommonFilter has not commonFilter");
            return;
        }
        // getJSONObject throws JSONException when the value is not an object, which aborts the
        // whole parse.
        JSONObject commonFilterJsonOb = jsonObject.getJSONObject("commonFilter");
        Iterator iterator = commonFilterJsonOb.keys();
        if (iterator == null) {
            Logger.warn(TAG, "parseCommonFilter commonFilterJsonOb is null");
            return;
        }
        while (iterator.hasNext()) {
            String currentKey = (String) iterator.next();
            RuleBuilder.getRule(currentKey, commonFilterJsonOb.get(currentKey), singleFilterList);
        }
    }

    private void parseServiceFilter(JSONObject jsonObject, ArrayList<SiftRule> singleFilterList)
            throws JSONException {
        if (!jsonObject.has("serviceFilter")) {
            Logger.info(TAG, "parseServiceFilter has not serviceFilter");
            return;
        }
        JSONObject serviceFilterJsonObject = jsonObject.getJSONObject("serviceFilter");
        if (serviceFilterJsonObject == null) {
            Logger.warn(TAG, "parseServiceFilter serviceFilterJsonOb is null");
            return;
        }
        Iterator iterator = serviceFilterJsonObject.keys();
        if (iterator == null) {
            return;
        }
        while (iterator.hasNext()) {
            String currentKey = (String) iterator.next();
            RuleBuilder.getRule(currentKey, serviceFilterJsonObject.get(currentKey), singleFilterList);
        }
    }

    /**
     * parseFilterRule
     * 
     * @param filterRuleList filterRuleList
     * @return optional filter rule list
     */
    public Optional<List<List<SiftRule>>> parseFilterRule(String filterRuleList) {
        QueryDpParamsManager.clearDpParamsSet();
        // Null or empty input yields a present but empty list, which DeviceAbilityFilterRule
        // treats as pass-all, unlike malformed input.
        if (TextUtils.isEmpty(filterRuleList)) {
            Logger.warn(TAG, "filter rules list is empty!");
            return Optional.of(Collections.emptyList());
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(filterRuleList);
            // A missing filters array or any element that is not an object throws here, discarding
            // every group parsed so far. For example, {"filters":[{"commonFilter":{...}},{}]}
            // gives two groups, the second one empty.
            JSONArray filters = jsonObject.getJSONArray("filters");

            int filterListSize = filters.length();
            List<List<SiftRule>> allFiltersList = new ArrayList<>(filterListSize);
            for (int i = 0; i < filterListSize; i++) {
                ArrayList<SiftRule> singleFilterList = new ArrayList<>(DEFAULT_SIZE);
                Logger.info(TAG, "parse rule list current:%d , total: %d", i + 1, filterListSize);
                JSONObject currentFilter = filters.getJSONObject(i);
                parseCommonFilter(currentFilter, singleFilterList);
                parseServiceFilter(currentFilter, singleFilterList);
                allFiltersList.add(singleFilterList);
            }
            Logger.info(TAG, "all filter rule parse complete!");
            return Optional.of(allFiltersList);
        } catch (JSONException e) {
            Logger.error(TAG, "filter rule parse failed!");
        }
        return Optional.empty();
    }
}
