/*
 * Reads and reshapes the JSON point-of-interest data carried in a trigger parameter map, and
 * decides which packages should get an enter trigger for each sub rule. Trigger items arrive as a
 * JSON array string under the eventPoiItems key. getEventPoiItems parses that string, and the
 * other readers either key its objects by poiType or pick the one that matches a type. The merge
 * methods keep the first new item and, when it has exactly one detail, append one older detail of
 * the opposite parent or sub kind. checkEnterCondition combines a per-type daily recognition count
 * with a per-package fine location permission check, and reports rejected rules to an optional
 * trace.
 */
package com.huawei.atom.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.actions.bean.PoiTriggerCollection;
import com.huawei.atom.awareness.ca.trace.TraceReport;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.utils.PoiConstant.PoiAttribute;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.bean.PoiSubRuleBean;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.engine.framework.data.base.Fact;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
import com.huawei.recsys.HwRecSysApp;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * poi trigger info util
 */
public class PoiTriggerInfoUtil {
    /**
     * Key in each trigger item object that names its POI type; the readers below skip items that
     * lack it.
     */
    private static final String POI_TYPE_KEY = "poiType";

    private PoiTriggerInfoUtil() {
    }

    /**
     * 获取已有的poi item
     *
     * @param caTriggerParams ca传入的信息
     * @return map key 是poiType，value 是poiItem json
     */
    public static Map<String, String> getTriggerPoiItems(Map caTriggerParams) {
        // A null or empty map yields an empty map rather than null, so callers need no null check.
        if (caTriggerParams == null || caTriggerParams.isEmpty()) {
            Logger.error("PoiTriggerInfoUtil", "getTriggerPoiItems caTriggerParam is empty");
            return new HashMap<>(0);
        }
        // Each array element must be a JSON object with poiType, and other elements are dropped.
        // When two elements share a poiType, the later one overwrites the earlier. Values are the
        // element re-serialized, e.g. [{"poiType":"a",...}] gives a -> {"poiType":"a",...}.
        Map<String, String> triggerPoiItems = getEventPoiItems(caTriggerParams).map(array -> {
            Map<String, String> poiItems = new HashMap<>();
            array.forEach(arrayItem -> {
                if (!arrayItem.isJsonObject() || arrayItem.getAsJsonObject().get(POI_TYPE_KEY) == null) {
                    return;
                }
                poiItems.put(arrayItem.getAsJsonObject().get(POI_TYPE_KEY).getAsString(),
                        JsonUtils.beanToJson(arrayItem));
            });
            return poiItems;
        }).orElse(new HashMap<>(0));
        Logger.info("PoiTriggerInfoUtil", "getTriggerPoiItems triggerPoiTypes: " + triggerPoiItems.keySet());
        return triggerPoiItems;
    }

    /**
     * 获取停止识别的poi ids
     *
     * @param triggerPoiItem poi触发的合并item
     * @return set 待停止识别的ids
     */
    public static HashSet<String> getPoiIds(JsonObject triggerPoiItem) {
        // A missing detail key gives an empty set; a detail value that is not an array makes
        // getAsJsonArray throw.
        Iterable<JsonElement> detailItems = triggerPoiItem.get("detail") != null
                ? triggerPoiItem.get("detail").getAsJsonArray() : null;
        if (detailItems == null) {
            Logger.error("PoiTriggerInfoUtil", "can not find detail in triggerPoiItems");
            return new HashSet<>(0);
        }
        HashSet<String> outPoiIds = new HashSet<>();
        // Each detail must be a JSON object. Details without poiId are skipped, and repeated ids
        // collapse into one entry of the set.
        detailItems.forEach(detail -> {
            if (detail.getAsJsonObject().get("poiId") != null) {
                outPoiIds.add(detail.getAsJsonObject().get("poiId").getAsString());
            }
        });
        return outPoiIds;
    }

    /**
     * 获取需要停止识别的poi ids
     *
     * @param triggerCollection 当前新增的poiType triggerCollection 触发的触发collection
     * @return triggeredOutPoiIds 需要停止识别的poi ids
     */
    public static Map<String, Set<String>> getTriggeredOutPoiIds(PoiTriggerCollection triggerCollection) {
        if (triggerCollection == null) {
            Logger.warn("PoiTriggerInfoUtil", "triggerCollection is null, get outPoiIds failed");
            return new HashMap<>(0);
        }
        Map<String, Set<String>> triggeredOutPoiIds = new HashMap<>();

        // Types with an empty name are skipped. An item whose JSON cannot be parsed, or whose
        // details hold no poiId, adds no entry, so every value in the result is non-empty. A
        // repeated poiType keeps the ids of the last item.
        triggerCollection.getPoiTriggerList().stream()
            .filter(triggerBean -> !TextUtils.isEmpty(triggerBean.getPoiType()))
            .forEach(triggerBean -> {
                JsonUtils.getJsonObject(triggerBean.getTriggerPoiItem()).ifPresent(triggerPoiItem -> {
                    Set<String> outPoiIds = getPoiIds(triggerPoiItem);
                    if (!outPoiIds.isEmpty()) {
                        triggeredOutPoiIds.put(triggerBean.getPoiType(), outPoiIds);
                    }
                });
            });
        return triggeredOutPoiIds;
    }

    /**
     * 字符串转 jsonObject
     *
     * @param eventPoiItemsStr 事件对应的poiItem
     * @return eventPoiItems 数组中的第一个 jsonObject
     */
    private static Optional<JsonObject> getFirstFromEventPoiItems(String eventPoiItemsStr) {
        // Returns empty for blank input, an unparsable or empty array, or a first element that is
        // not an object; elements after the first are never read.
        if (TextUtils.isEmpty(eventPoiItemsStr)) {
            return Optional.empty();
        }

        JsonArray array = JsonUtils.getJsonArray(eventPoiItemsStr);
        if (array == null || array.isEmpty()) {
            Logger.warn("PoiTriggerInfoUtil", "eventPoiItems is empty");
            return Optional.empty();
        }

        if (!array.get(0).isJsonObject()) {
            Logger.warn("PoiTriggerInfoUtil", "eventPoiItems not jsonObject");
            return Optional.empty();
        }

        return Optional.ofNullable(array.get(0).getAsJsonObject());
    }

    /**
     * 根据poi类型，在eventPoiItems中取出对应trigger的值
     *
     * @param caTriggerParams ca传入的信息
     * @param poiType poi类型
     * @return eventItem
     */
    public static Optional<String> getEventPoiItemsByPoiType(Map caTriggerParams, String poiType) {
        if (caTriggerParams == null || caTriggerParams.isEmpty() || TextUtils.isEmpty(poiType)) {
            Logger.error("PoiTriggerInfoUtil", "getPoiItemByPoiType param is invalid");
            return Optional.empty();
        }

        // Scans in order and wraps the first element whose poiType equals the request in a new
        // one-element array string. For example, type b over [{a},{b1},{b2}] gives [{b1}].
        // Returning null from map turns the result into an empty Optional when nothing matches.
        return getEventPoiItems(caTriggerParams).map(array -> {
            for (int i = 0; i < array.size(); i++) {
                JsonElement eventPoiItem = array.get(i);
                if (poiType.equals(getPoiTypeInEventItem(eventPoiItem).orElse(null))) {
                    JsonArray poiItemArray = new JsonArray();
                    poiItemArray.add(eventPoiItem);
                    return JsonUtils.beanToJson(poiItemArray);
                }
            }
            return null;
        });
    }

    /**
     * mergeEventPoiItems
     *
     * @param newEventPoiItems 当前新增的poi合并数据
     * @param oldEventPoiItems 当前已有的poi合并数据
     * @return 合并后的 eventPoiItems 字符串
     */
    public static String mergeEventPoiItems(String newEventPoiItems, String oldEventPoiItems) {
        // Only the first object of the new array is used; if it cannot be read, the new string is
        // returned as given.
        JsonObject newEventPoiItemsJson = getFirstFromEventPoiItems(newEventPoiItems).orElse(null);
        if (newEventPoiItemsJson == null) {
            Logger.warn("PoiTriggerInfoUtil", "newEventPoiItemsStr invalid");
            return newEventPoiItems;
        }

        // With no old items, the new string is returned untouched, including any elements past the
        // first.
        if (TextUtils.isEmpty(oldEventPoiItems)) {
            Logger.info("PoiTriggerInfoUtil", "oldEventPoiItems not exist, no need merge");
            return newEventPoiItems;
        }

        // 合并details
        JsonArray newDetails = getDetailJsonArray(newEventPoiItemsJson);
        // getDetailJsonArray returns the object's own detail array when present, so mergeDetails
        // appends into it in place. Re-adding it under detail is needed when the key was absent
        // and a fresh array was created.
        mergeDetails(newDetails, getFirstFromEventPoiItems(oldEventPoiItems).orElse(null));
        newEventPoiItemsJson.add("detail", newDetails);

        // The merged result is a one-element array, so any elements of the new array after the
        // first are dropped.
        JsonArray result = new JsonArray();
        result.add(newEventPoiItemsJson);
        return JsonUtils.beanToJson(result);
    }

    /**
     * merge poi item
     *
     * @param newPoiItemStr 当前新增的poi合并数据
     * @param oldPoiItemStr 当前已有的poi合并数据
     * @return 合并后的poiItem字符串
     */
    public static String mergePoiItem(String newPoiItemStr, String oldPoiItemStr) {
        // Same merge as mergeEventPoiItems, but on a single poiItem object instead of an array; an
        // unreadable new item or a blank old item returns the new string unchanged.
        JsonObject newPoiItem = JsonUtils.getJsonObject(newPoiItemStr).orElse(null);
        if (newPoiItem == null) {
            Logger.warn("PoiTriggerInfoUtil", "new PoiItem is empty");
            return newPoiItemStr;
        }

        if (TextUtils.isEmpty(oldPoiItemStr)) {
            Logger.info("PoiTriggerInfoUtil", "old poiItem not exist, no need merge");
            return newPoiItemStr;
        }

        // 合并details
        JsonArray newDetails = getDetailJsonArray(newPoiItem);
        // An unparsable old item becomes null, which getDetailJsonArray turns into an empty array,
        // so nothing is appended.
        mergeDetails(newDetails, JsonUtils.getJsonObject(oldPoiItemStr).orElse(null));
        newPoiItem.add("detail", newDetails);
        return JsonUtils.beanToJson(newPoiItem);
    }

    /**
     * 判断是否满足 poi识别频次控制 条件
     *
     * @param poiRecCache 提醒缓存中心
     * @param poiType poi类型
     * @param maxNumber poi识别最大控制次数
     * @return true or false
     */
    private static boolean isInRecFrequency(Fact poiRecCache, String poiType, int maxNumber) {
        // The stored count and last timestamp default to 0 when absent. Recognition is allowed
        // when the last one was on another day or today's count is below maxNumber. With maxNumber
        // 2, a count of 2 today blocks, while the same count from an earlier day passes because
        // the count is then not consulted.
        int recCount = poiRecCache.getInt(PoiDatabaseUtil.getRecountKey(poiType), 0);
        boolean isSameDay = TimeUtil.isSameDay(poiRecCache.getLong(PoiDatabaseUtil.getRecTimestampKey(poiType), 0L),
                System.currentTimeMillis());
        Logger.info("PoiTriggerInfoUtil", "poiType %s, isSameDay: %b, recCount: %d", poiType, isSameDay,
                recCount);
        return !isSameDay || recCount < maxNumber;
    }

    /**
     * 入场触发新增，是否支持单独显示POI类型
     *
     * @return 是否支持
     */
    public static boolean isSupportTracePoiType() {
        // Reads a boolean metadata flag from a fixed package, defaulting to false when it is
        // missing.
        return SystemSettings.getBooleanOfMatedataFromPkg("com.huawei.ohos.suggestion",
                "is_trace_contain_poi_type", false);
    }

    /**
     * checkEnterCondition
     *
     * @param subRules 子规则
     * @return map对应需要触发的poi
     */

    public static Map<String, Set<String>> checkEnterCondition(Set<String> ruleKeys,
        Collection<PoiSubRuleBean> subRules, Optional<TraceReport> traceReport) {
        // If either input is empty, an empty map is returned before any database read.
        if (PoiNotifyExtraUtil.isCollectionEmpty(ruleKeys) || PoiNotifyExtraUtil.isCollectionEmpty(subRules)) {
            Logger.error("PoiTriggerInfoUtil", "params is empty of getEnteredPoiTypes");
            return new HashMap<>(0);
        }
        HashMap<String, Set<String>> enteredPoiTypes = new HashMap<>();
        // A single fact, read once per call, supplies the counters for every rule's poi type.
        BaseFact rained = PoiDatabaseUtil.getPoiCommonRuleFact();
        for (PoiSubRuleBean subRule : subRules) {
            // Rules over their daily limit are reported with the frequency code and add nothing;
            // passing rules go on to the per-package permission check.
            if (!isInRecFrequency(rained, subRule.getPoiType(), subRule.parseMaxNumber())) {
                logTrace(traceReport, subRule.getRuleKeys(), TraceReportCode.FREQUENCY_CONTROL_UNSATISFIED);
                continue;
            }
            appendEnterPoiType(enteredPoiTypes, subRule, ruleKeys, traceReport);
        }
        // Maps each package name to the set of poi types it entered; packages with no passing rule
        // are absent.
        return enteredPoiTypes;
    }

    /**
     * log Trace
     *
     * @param traceReport traceReport
     * @param ruleKeys ruleKeys
     * @param code code
     */
    public static void logTrace(Optional<TraceReport> traceReport, Set<String> ruleKeys,
            TraceReportCode code) {
        // Does nothing when no trace report is given.
        traceReport.ifPresent(report -> report.updateResultForScene(ruleKeys, code));
    }

    /**
     * getDetailJsonArray
     *
     * @param newEventPoiItem json格式新数据
     * @return detail 数组，不存在时返回空数组
     */
    public static JsonArray getDetailJsonArray(JsonObject newEventPoiItem) {
        if (newEventPoiItem == null) {
            return new JsonArray();
        }
        // A null object or a missing detail yields a fresh, detached array. Otherwise the object's
        // own array is returned, so changes to it change the object.
        return newEventPoiItem.get("detail") != null ? newEventPoiItem.get("detail").getAsJsonArray() : new JsonArray();
    }

    /**
     * merge detail
     *
     * @param newDetailArray 合并后的details
     * @param oldEventPoiItem 当前已有的poi合并数据
     */
    private static void mergeDetails(JsonArray newDetailArray, JsonObject oldEventPoiItem) {
        // Merging only applies when the new item has exactly one detail; a null array, zero
        // details, or two or more leave it as is.
        int newDetailSize = newDetailArray != null ? newDetailArray.size() : 0;
        if (newDetailSize != 1) {
            Logger.info("PoiTriggerInfoUtil", "new details size: %d, no need merge", newDetailSize);
            return;
        }

        PoiAttribute filterPoiAttribute = getFilterPoiAttribute(newDetailArray);

        // At most one old detail is appended: the first one of the opposite kind. For example, new
        // [{poiId:A,parentId:P}] is SUB, so the first old detail without a parentId, say
        // {poiId:P}, is added, giving [A, P].
        Optional<JsonElement> oldDetail = filterDetails(getDetailJsonArray(oldEventPoiItem), filterPoiAttribute);
        oldDetail.ifPresent(detail -> {
            Logger.info("PoiTriggerInfoUtil", "add old detail, poiId: " + getPoiId(detail));
            newDetailArray.add(detail);
        });
    }

    /**
     * 确定合并新detail中，poi属性与老列表中的相反
     *
     * @param newDetail 新detail
     * @return detail中待过滤的poi属性
     */
    private static PoiAttribute getFilterPoiAttribute(JsonArray newDetail) {
        PoiAttribute poiAttribute = getPoiAttribute(newDetail.get(0));
        Logger.info("PoiTriggerInfoUtil", "new poi attribute:" + poiAttribute);
        // SUB maps to PARENT and PARENT maps to SUB, so the filter always asks for the opposite
        // kind.
        return poiAttribute == PoiAttribute.PARENT ? PoiAttribute.SUB : PoiAttribute.PARENT;
    }

    /**
     * filterDetails
     *
     * @param oldDetails，poi trigger details列表
     * @param filterPoiAttribute,可取 PARENT,SUB
     * @return old detail item
     */
    private static Optional<JsonElement> filterDetails(JsonArray oldDetails, PoiAttribute filterPoiAttribute) {
        if (oldDetails == null || oldDetails.isEmpty()) {
            Logger.debug("PoiTriggerInfoUtil", "detail is empty");
            return Optional.empty();
        }
        Iterator<JsonElement> detailItor = oldDetails.iterator();

        while (detailItor.hasNext()) {
            JsonElement detailItem = detailItor.next();
            // Returns on the first match; each old detail must be a JSON object or getAsJsonObject
            // throws.
            if (filterPoiAttribute == getPoiAttribute(detailItem)) {
                return Optional.of(detailItem);
            }
        }
        return Optional.empty();
    }

    /**
     * 根据poiId获取poi属性，返回sub或parent poi name
     *
     * @param detailItem detailItem
     * @return 返回sub或parent poi
     */
    private static PoiAttribute getPoiAttribute(JsonElement detailItem) {
        JsonElement parentId = detailItem.getAsJsonObject().get("parentId");
        // A detail counts as SUB only when parentId is present and non-empty; a missing or empty
        // parentId means PARENT.
        return parentId != null && !TextUtils.isEmpty(parentId.getAsString()) ? PoiAttribute.SUB : PoiAttribute.PARENT;
    }

    private static String getPoiId(JsonElement detailItem) {
        // Used only for logging; a missing poiId gives an empty string.
        return detailItem.getAsJsonObject().get("poiId") != null ? detailItem.getAsJsonObject()
            .get("poiId")
            .getAsString() : "";
    }

    /**
     * 获取poiType
     *
     * @param poiTriggerItem 具体poi item
     * @return poiType
     */
    public static Optional<String> getPoiTypeInEventItem(JsonElement poiTriggerItem) {
        // Non-objects and objects without poiType give an empty Optional, which callers unwrap
        // with orElse before comparing.
        if (poiTriggerItem == null || !poiTriggerItem.isJsonObject() ||
                poiTriggerItem.getAsJsonObject().get(POI_TYPE_KEY) == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(poiTriggerItem.getAsJsonObject().get(POI_TYPE_KEY).getAsString());
    }

    /**
     * 去掉trace场景下sceneId的poiType拼接后缀
     *
     * @param sceneId 场景拼接meta
     * @return 去掉后缀的sceneId
     */
    public static String removePoiTypeForTraceSceneId(String sceneId) {
        // Keeps the text before the first '#', e.g. "scene#x" gives "scene". sceneId must contain
        // '#', because otherwise indexOf returns -1 and substring throws.
        return sceneId.substring(0, sceneId.indexOf("#"));
    }

    /**
     * 从ca传入的信息中解析eventPoiItems
     *
     * @param caTriggerParams ca传入的信息
     * @return eventPoiItems 数组
     */
    public static Optional<JsonArray> getEventPoiItems(Map caTriggerParams) {
        // Only a String value is parsed; any other type or a missing key gives empty. The map
        // itself must be non-null.
        Object param = caTriggerParams.get("eventPoiItems");
        if (param instanceof String) {
            return Optional.ofNullable(JsonUtils.getJsonArray((String) param));
        }
        return Optional.empty();
    }

    /**
     * 从detail列表中移除poiId在给定集合中的项
     *
     * @param outPoiSetDetail 触发的poiIds
     */
    public static void removeOutPoiIdsFromDetail(JsonArray details, Set<String> outPoiSetDetail) {
        // Removal goes through the iterator so the array can shrink while it is walked. Details
        // without poiId are treated as the empty id and are removed only when the set contains an
        // empty string.
        Iterator<JsonElement> detailJsonIterator = details.iterator();
        while (detailJsonIterator.hasNext()) {
            JsonElement detailJsonElement = detailJsonIterator.next();
            String poiIdInDetail = detailJsonElement.getAsJsonObject().get("poiId") != null ? detailJsonElement
                    .getAsJsonObject().get("poiId").getAsString() : "";
            if (outPoiSetDetail.contains(poiIdInDetail)) {
                detailJsonIterator.remove();
            }
        }
    }

    private static void appendEnterPoiType(Map<String, Set<String>> enteredPoiType, PoiSubRuleBean subRule,
        Set<String> ruleKeys, Optional<TraceReport> traceReport) {
        // Fetched once per rule and reused for every package's permission check.
        PackageManager packageManager = HwRecSysApp.getInstance()
            .getApplicationContext()
            .getPackageManager();
        // Only packages that filterPackageNames selects for the given rule keys are considered. A
        // package without fine location permission is skipped, and only the fixed suggestion
        // package records a trace for that case.
        subRule.filterPackageNames(ruleKeys).forEach(packageName -> {
            if (!hasLocatePermission(packageName, packageManager)) {
                if ("com.huawei.ohos.suggestion".equals(packageName)) {
                    logTrace(traceReport, subRule.getRuleKeys(), TraceReportCode.NO_LOCATION_PERMISSION);
                }
                return;
            }
            // getOrDefault does not store the new set, so the put is what records a package's
            // first type; later rules for the same package add to that same set.
            Set<String> currPoiTypes = enteredPoiType.getOrDefault(packageName, new HashSet<>());
            currPoiTypes.add(subRule.getPoiType());
            enteredPoiType.put(packageName, currPoiTypes);
        });
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked, so a package holding just coarse location counts as
     * denied.
     */
    private static boolean hasLocatePermission(String packageName, PackageManager packageManager) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.warn("PoiTriggerInfoUtil", "package name is empty, permission check failed");
            return false;
        }

        // 判断应用是否有定位权限
        boolean hasLocatePermission = packageManager.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
            packageName) == PackageManager.PERMISSION_GRANTED;
        if (!hasLocatePermission) {
            Logger.warn("PoiTriggerInfoUtil", "%s no has locate permission", packageName);
        }
        return hasLocatePermission;
    }
}
