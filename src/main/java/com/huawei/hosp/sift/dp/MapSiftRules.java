/*
 * Expands a JSON object of per-characteristic filters under one service into individual SiftRule
 * objects. mapRules first records the service id with QueryDpParamsManager. parseRule then walks
 * the object's keys and asks RuleBuilder for a rule at path serviceId/key with that key's value,
 * appending it to the caller's list. Finally it records every key it saw as the characteristic id
 * set.
 */
package com.huawei.hosp.sift.dp;

import com.huawei.common.util.Logger;
import com.huawei.hosp.data.QueryDpParamsManager;
import com.huawei.hosp.sift.RuleBuilder;
import com.huawei.hosp.sift.base.SiftRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规则Map转换为List引擎
 *
 */
public class MapSiftRules {
    /**
     * TAG
     */
    private static final String TAG = "MapSiftRule";
    /**
     * 默认数量
     */
    private static final int DEFAULT_SIZE = 10;

    private MapSiftRules() {
    }

    /**
     * map筛选规则
     *
     * @param serviceId  serviceId
     * @param filterRule filterRule
     * @param rules      rules
     * @throws JSONException JSONException
     */
    public static void mapRules(String serviceId, Object filterRule, ArrayList<SiftRule> rules) throws JSONException {
        // This runs before parsing, so the service id is recorded even when parseRule throws.
        updateServiceId(serviceId);
        parseRule(serviceId, filterRule, rules);
    }

    private static void parseRule(String serviceId, Object filterRule, ArrayList<SiftRule> rules) throws JSONException {
        // Anything other than a JSONObject, including null, is logged and rejected with a
        // JSONException.
        if (!(filterRule instanceof JSONObject)) {
            Logger.error(TAG, "%s is not JsonObject type! please check json filed.", serviceId);
            throw new JSONException("parse failure!");
        }
        JSONObject jsonObject = (JSONObject) filterRule;
        Iterator<String> iterator = jsonObject.keys();
        if (iterator == null) {
            return;
        }
        Set<String> charIdSet = new HashSet<>(DEFAULT_SIZE);
        while (iterator.hasNext()) {
            String charId = iterator.next();
            charIdSet.add(charId);
            // For serviceId "s" and key "osVer" the path is "s/osVer"; the caller's list grows as
            // RuleBuilder adds to it.
            RuleBuilder.getRule(serviceId + "/" + charId, jsonObject.get(charId), rules);
        }
        // This is called once after the loop, and an empty object still passes an empty set.
        QueryDpParamsManager.updateCharacterIdSet(charIdSet);
    }

    private static void updateServiceId(String serviceId) {
        HashSet<String> serviceIdSet = new HashSet<>(DEFAULT_SIZE);
        serviceIdSet.add(serviceId);
        QueryDpParamsManager.updateServiceIdSet(serviceIdSet);
    }
}
