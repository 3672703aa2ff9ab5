/*
 * Runs one table query chosen by the `operation` string and stores the shaped result in the
 * decision-flow context. Query inputs are read from the context, and outputs are written back
 * under key names that the setters configure. Each query's response first passes through
 * `extractDataValues` or `writeQueryResult`, which turn a missing response or a non-zero return
 * code into an empty result. The `save*` helpers then reduce the rows: package names become a
 * de-duplicated array, tip ids become a shuffled list, and the first rule row becomes a map of its
 * `Integer` columns. An unrecognised `operation` leaves the context untouched.
 */
package com.huawei.agent.decisionflow.action;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.relationaldb.CommonRdbBuilder;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;
import com.huawei.polymeric.idschannel.rdb.IdsRdbTableHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class GetInfoFomIdsRdbAction extends AbstractAction {
    private static final String TAG = "GetInfoFomIdsRdbAction";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The trailing L makes the product a long.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
    /**
     * Used as the `operType` value required by the latest-day query.
     */
    private static final int VALUE_ONE = 1;
    /**
     * Doubles as the success return code and as a zero-day offset, which means "start of today".
     */
    private static final int VALUE_ZERO = 0;
    private static final long serialVersionUID = 1L;

    /**
     * The table name passed to every query. `checkSanity` rejects an empty value.
     */
    private String table = "";
    private String operation = "";
    /**
     * These fields hold context key names, not data. Results are written under them, or query
     * inputs are read from them.
     */
    private String resultPkgArray = "";
    private String resultTipIdList = "";
    private String globalRuleMap = "";
    private String resultTipRuleMap = "";
    private String packageName = "";
    /**
     * In `getTipOperateByTipId`, this value serves both as a context key and as the column name in
     * the where clause.
     */
    private String tipIdColumn = "";
    private String maxDays = "";
    private String outPutTipOperateList = "";
    private String outPutQuerySuccess = "";

    // 查询成功时返回数据行，否则返回空列表
    private List<Map<String, Object>> extractDataValues(Optional<IdsCommonResponseData> response) {
        // A return code of 0 means success. Anything else, or no response at all, gives the caller
        // an empty list, so the `save*` helpers see the same empty case as a query that matched
        // nothing.
        if (!response.isPresent() || response.get().getRetCode() != VALUE_ZERO) {
            Logger.error(TAG, "query data from ids table fail");
            return Collections.emptyList();
        }
        return response.get().getDataValues();
    }

    /**
     * Writes both keys on every path, so later steps always find a success flag and a list. On
     * success the raw rows are stored unchanged.
     */
    private void writeQueryResult(Optional<IdsCommonResponseData> response, Context context) {
        if (response.isPresent() && response.get().getRetCode() == VALUE_ZERO) {
            context.put(outPutQuerySuccess, true);
            context.put(outPutTipOperateList, response.get().getDataValues());
        } else {
            context.put(outPutQuerySuccess, false);
            context.put(outPutTipOperateList, Collections.emptyList());
        }
    }

    /**
     * Returns the day-start timestamp as a decimal string. For example, days=7 gives the start of
     * today minus 604,800,000 ms, and days=0 gives the start of today. The multiplication is done
     * in long.
     */
    private String daysAgoStartTimestamp(Integer days) {
        return Long.toString(TimeUtil.getCurrentDayStartTimestamp() - days * MILLIS_PER_DAY);
    }

    /**
     * Reads only the first returned row. It copies the columns whose values are `Integer` and
     * drops values of any other type. Null or empty input stores an empty map.
     */
    private void saveGlobalRule(List<Map<String, Object>> globalRule, Context context) {
        if (globalRule == null || globalRule.isEmpty()) {
            Logger.warn(TAG, "query globalRuleInfo fom ids fail");
            context.put(globalRuleMap, Collections.emptyMap());
            return;
        }
        Map<String, Object> rule = globalRule.get(0);

        HashMap<String, Integer> newRuleMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : rule.entrySet()) {
            Object time = entry.getValue();
            if  (time instanceof Integer) {
                Integer longTime = (Integer) time;
                newRuleMap.put(entry.getKey(), longTime);
            }
        }
        context.put(globalRuleMap, newRuleMap);
    }

    private void saveTipIds(List<Map<String, Object>> tipInfo, Context context) {
        if (tipInfo == null || tipInfo.isEmpty()) {
            Logger.warn(TAG, "query tipIdInfo fom ids fail");
            context.put(resultTipIdList, Collections.emptyList());
            return;
        }

        // Tip ids that are not `String` are skipped. Duplicates are kept.
        List<String> tipIdSet = new ArrayList<>();
        for (Map<String, Object> app : tipInfo) {
            Object tipId = app.get("tipId");
            if (tipId instanceof String) {
                tipIdSet.add((String) tipId);
            }
        }

        // 洗牌，将tipId顺序打乱
        Collections.shuffle(tipIdSet);

        Logger.debug(TAG, "tipIds is " + tipIdSet);
        context.put(resultTipIdList, tipIdSet);
    }

    /**
     * Null or empty input stores a zero-length array, not an empty list.
     */
    private void savePkgNames(List<Map<String, Object>> appInfo, Context context) {
        if (appInfo == null || appInfo.isEmpty()) {
            Logger.warn(TAG, "query tipInfo fom ids fail");
            context.put(resultPkgArray, new String[0]);
            return;
        }

        // The `HashSet` removes repeated package names, so the resulting array has no fixed order.
        Set<String> pkgNameSet = new HashSet<>();
        for (Map<String, Object> app : appInfo) {
            Object pkgName = app.get("pkg");
            if (pkgName instanceof String) {
                pkgNameSet.add((String) pkgName);
            }
        }

        Logger.debug(TAG, "pkgNameSet is " + pkgNameSet);
        context.put(resultPkgArray, pkgNameSet.toArray(new String[0]));
    }

    /**
     * Same reduction as `saveGlobalRule`, written under the tip-rule key instead.
     */
    private void saveTipRule(List<Map<String, Object>> tipRule, Context context) {
        if (tipRule == null || tipRule.isEmpty()) {
            Logger.warn(TAG, "query tipsRuleInfo fom ids fail");
            context.put(resultTipRuleMap, Collections.emptyMap());
            return;
        }
        Map<String, Object> rule = tipRule.get(0);
        HashMap<String, Integer> newRuleMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : rule.entrySet()) {
            Object time = entry.getValue();
            if  (time instanceof Integer) {
                Integer longTime = (Integer) time;
                newRuleMap.put(entry.getKey(), longTime);
            }
        }
        context.put(resultTipRuleMap, newRuleMap);
    }


    @Override
    public void checkSanity() {
        // Both must be set before execution. The other keys may stay empty.
        expectNonEmptyOf("operation", operation);
        expectNonEmptyOf("table", table);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        // `getPkgList` scans the whole table for the `pkg` column. `getTipsList` filters by the
        // package read under `packageName`, defaulting to "". `getTipRule` filters `tipId` by the
        // value under `tipIdColumn`.
        switch (operation) {
            case "getPkgList" :
                List<Map<String, Object>> rawAppNamesInfo = extractDataValues(
                        IdsRdbTableHelper.query(table,
                                null, Collections.singletonList("pkg"), "pkg"));
                savePkgNames(rawAppNamesInfo, context);
                break;
            case "getTipsList" :
                CommonRdbBuilder.WhereBuilder tipsWhereBuilder =
                        new CommonRdbBuilder.WhereBuilder().equal("pkg", context.getString(packageName, ""));
                List<Map<String, Object>> rawTipsInfo = extractDataValues(IdsRdbTableHelper.query(
                        table, tipsWhereBuilder, Collections.singletonList("tipId"), "tipId"));
                saveTipIds(rawTipsInfo, context);
                break;
            case "getTipRule" :
                CommonRdbBuilder.WhereBuilder ruleBuilder =
                        new CommonRdbBuilder.WhereBuilder().equal("tipId", context.getString(tipIdColumn, ""));
                List<Map<String, Object>> tipRuleInfo = extractDataValues(IdsRdbTableHelper.query(
                        table, ruleBuilder, null, "tipId"));
                saveTipRule(tipRuleInfo, context);
                break;
            case "getGlobalRule" :
                // No filter is applied. `saveGlobalRule` then uses only the first row returned.
                List<Map<String, Object>> globalRule = extractDataValues(IdsRdbTableHelper.query(
                        table, null, null, "delay"));
                saveGlobalRule(globalRule, context);
                break;
            case "getTipOperateByTipId":
                CommonRdbBuilder.WhereBuilder whereBuilder =
                        new CommonRdbBuilder.WhereBuilder().equal(tipIdColumn, context.getString(tipIdColumn, ""));
                writeQueryResult(IdsRdbTableHelper.query(
                        table, whereBuilder, null, "latestDay"),
                       context);
                break;
            case "getTipOperateByLatestDay":
                // Selects exposure rows (`operType` 1) whose `latestDay` lies between the start of
                // today and the start of the day `maxDays` ago, with both bounds inclusive. For
                // example, maxDays=3 spans four day starts. A missing `maxDays` key gives 0, which
                // means today only.
                whereBuilder =
                        new CommonRdbBuilder.WhereBuilder()
                                .lessOrEqual("latestDay", daysAgoStartTimestamp(VALUE_ZERO))
                                .and()
                                .greaterOrEqual("latestDay", daysAgoStartTimestamp(context.getInt(maxDays, 0)))
                                .and()
                                .equal("operType", VALUE_ONE);
                writeQueryResult(IdsRdbTableHelper.query(
                        table, whereBuilder, null, "tipId"),
                        context);
                break;
            // Unknown operations write nothing, so no output keys are set.
            default: break;
        }
    }

    /**
     * Setters record key names from the flow configuration. They must run before `doExecute`,
     * because the fields default to "".
     */
    public void setGlobalRuleMap(String globalRuleMap) {
        this.globalRuleMap = globalRuleMap;
    }

    public void setMaxDays(String maxDays) {
        this.maxDays = maxDays;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOutPutQuerySuccess(String outPutQuerySuccess) {
        this.outPutQuerySuccess = outPutQuerySuccess;
    }

    public void setOutPutTipOperateList(String outPutTipOperateList) {
        this.outPutTipOperateList = outPutTipOperateList;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setResultPkgArray(String resultPkgArray) {
        this.resultPkgArray = resultPkgArray;
    }

    public void setResultTipIdList(String resultTipIdList) {
        this.resultTipIdList = resultTipIdList;
    }

    public void setResultTipRuleMap(String resultTipRuleMap) {
        this.resultTipRuleMap = resultTipRuleMap;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setTipIdColumn(String tipIdColumn) {
        this.tipIdColumn = tipIdColumn;
    }
}
