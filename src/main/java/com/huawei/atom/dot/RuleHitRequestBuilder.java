/*
 * Turns recent rule-hit rows from RulesHitCache into JSON request strings for
 * RuleHitManager.upload(). queryRecentRequests reads rows between three days ago and today, and
 * buildRequests groups them by day into sets of rule ids. Each day becomes one outer request whose
 * content field carries a nested JSON string with that day's rule list. A fresh random uuid per
 * day ties the outer body to its inner content.
 */
package com.huawei.atom.dot;

import com.google.gson.JsonObject;
import com.huawei.atom.data.RulesHitBean;
import com.huawei.atom.database.RulesHitCache;
import com.huawei.common.util.SystemUtil;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.component.Container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * desc building requests repacking all rules hit data in last 3 days grouped by time-day for uploading
 */
public class RuleHitRequestBuilder {
    /**
     * Event id placed in every request body built here.
     */
    private static final String RULE_HIT_EVENT_ID = "1001";

    private RuleHitRequestBuilder() {

    }

    private static String buildRequestBody(String uuid, String content) {
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("pkgName", "com.huawei.recsys");
        requestJson.addProperty("dataType", "t_device_hits_rules");
        requestJson.addProperty("uuid", uuid);
        requestJson.addProperty("content", content);
        requestJson.addProperty("clientTime", TimeUtil.getCurrentTimeWithDate());
        requestJson.addProperty("eventId", RULE_HIT_EVENT_ID);
        return requestJson.toString();
    }

    // format content json: {uuid(unique record id), date, ruleList(rule_1|rule_2|rule_6)}
    private static String buildRuleListJson(String date, Set<String> ruleIds, String uuid) {
        JsonObject hitRulesListJson = new JsonObject();
        hitRulesListJson.addProperty("uuid", uuid);
        hitRulesListJson.addProperty("date", TimeUtil.formatDate(date));
        // Joins the ids with a pipe; for example, {r1, r2} becomes r1|r2 or r2|r1, because set
        // iteration order is not fixed.
        String ruleList = ruleIds.stream().collect(Collectors.joining("|"));
        hitRulesListJson.addProperty("ruleList", ruleList);
        return hitRulesListJson.toString();
    }

    private static List<String> buildRequests(List<RulesHitBean> rulesHitList) {
        // Null or empty query results produce an empty list, which upload() treats as nothing to
        // send.
        if (rulesHitList == null || rulesHitList.isEmpty()) {
            return Collections.emptyList();
        }
        // Example: rows (d1, r1), (d1, r1), (d1, r2) and (d2, r1) group into d1 -> {r1, r2} and d2
        // -> {r1}, giving two requests; the set collapses the duplicate ids.
        Map<String, Set<String>> rulesHitByDate = rulesHitList.stream()
            .collect(Collectors.groupingBy(RulesHitBean::getTimeDay,
                Collectors.mapping(RulesHitBean::getRuleId, Collectors.toSet())));
        List<String> requestList = new ArrayList<>();
        // The grouping map is not ordered by date, so the requests come out in no particular day
        // order.
        for (Map.Entry<String, Set<String>> entry : rulesHitByDate.entrySet()) {
            String json = buildRequestForDate(entry.getKey(), entry.getValue());
            requestList.add(json);
        }
        return requestList;
    }

    private static String buildRequestForDate(String date, Set<String> ruleIds) {
        if (ruleIds == null || ruleIds.isEmpty()) {
            return "";
        }
        // The same uuid goes into both the content JSON and the outer body, linking the two.
        String uuid = SystemUtil.getRandomUuid();
        String jsonBody = buildRuleListJson(date, ruleIds, uuid);
        return buildRequestBody(uuid, jsonBody);
    }

    /**
     * queries rules hit in last 3 days
     *
     * @return list of request json, return empty list if none rules have hit
     */
    public static List<String> queryRecentRequests() {
        // Both ends come from getDateDaysAfter, and queryBetweenDate decides whether each end is
        // included.
        String startDate = TimeUtil.getDateDaysAfter(-3);
        String endDate = TimeUtil.getDateDaysAfter(0);
        List<RulesHitBean> rulesHitList = Container.getInstance().getComponentByClass(RulesHitCache.class)
            .queryBetweenDate(startDate, endDate);
        return buildRequests(rulesHitList);
    }
}
