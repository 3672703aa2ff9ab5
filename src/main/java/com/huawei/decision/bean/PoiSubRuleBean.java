/*
 * One POI recognition sub-rule, read from JSON by Gson or built with the Lombok builder: target
 * app packages, POI type, rule id and name, a maxNumber string, free-form extras and optional
 * recall abilities. Rule keys have the form id#poiType. When recall abilities are present, they
 * supply the ids in place of the rule's own subPoiRuleId, always paired with this rule's poiType.
 * extras is read for a scene time window (scenePeriod), a stay time and an exit time, each with a
 * fallback when absent. toContentValues flattens everything into string columns, writing lists and
 * extras as JSON.
 */
package com.huawei.decision.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

/**
 * 子规则
 *
 */
@Builder(builderMethodName = "newBuilder", builderClassName = "PoiSubRuleBeanBuilder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PoiSubRuleBean {
    private static final String TAG = "PoiSubRuleBean";

    /**
     * scenePeriod must split on PERIOD_SEPARATOR into exactly this many parts: start, then end.
     */
    private static final int PERIOD_PART_COUNT = 2;

    private static final String PERIOD_SEPARATOR = "-";

    /**
     * These keys are looked up in extras; a missing key falls back to the default of its getter.
     */
    private static final String SCENE_PERIOD_KEY = "scenePeriod";

    private static final String STAY_TIME_KEY = "stayTime";

    private static final String EXIT_TIME_KEY = "exitTime";

    /**
     * 应用包名
     */
    @SerializedName("packageNames")
    private List<String> packageNames;

    /**
     * POI识别类型
     */
    @SerializedName("poiType")
    private String poiType;

    /**
     * 子规则ID
     */
    @SerializedName("subPoiRuleId")
    private String subPoiRuleId;

    /**
     * 子规则名称
     */
    @SerializedName("subPoiRuleName")
    private String subPoiRuleName;

    /**
     * 能够识别的场景个数上限
     */
    @SerializedName("maxNumber")
    private String maxNumber;

    /**
     * 扩展字段
     */
    @SerializedName("extras")
    private JsonObject extras;

    /**
     * 识别能力，需要支持该能力的子规则列表
     */
    @SerializedName("recallAbility")
    private List<RecallAbility> recallAbilities;

    /**
     * 构造规则的key
     *
     * @param subRuleId 子规则ID
     * @param poiType POI识别类型
     * @return string
     */
    private static String buildKey(String subRuleId, String poiType) {
        // Example: id "r1" with poiType "home" gives "r1#home"; a null part shows up as the text
        // "null" through string concatenation.
        return subRuleId + "#" + poiType;
    }

    /**
     * Takes the ability's id but this rule's poiType; abilities carry no type of their own.
     */
    private String buildAbilityKey(RecallAbility ability) {
        return buildKey(ability.subPoiRuleId, poiType);
    }

    /**
     * Gives the same result as buildAbilityKey; getRuleKeys maps through this one, getRuleKey
     * through the other.
     */
    private String buildAbilityRuleKey(PoiSubRuleBean.RecallAbility ability) {
        return buildKey(ability.subPoiRuleId, poiType);
    }

    /**
     * Appends packageName only if it is in the registered set, otherwise logs and drops it, so
     * kept names keep the source order.
     */
    private void addIfRegistered(Set<String> registeredPackageNameSet, List<String> packageNames, String packageName) {
        if (!registeredPackageNameSet.contains(packageName)) {
            Logger.warn(TAG, "package name: %s not register for poiType: %s", packageName, poiType);
            return;
        }

        packageNames.add(packageName);
    }

    /**
     * 设置poi类型
     * 
     * @param poiType poi类型
     */
    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    /**
     * 设置识别能力
     * 
     * @param recallAbilities 识别能力
     */
    public void setRecallAbilities(List<RecallAbility> recallAbilities) {
        this.recallAbilities = recallAbilities;
    }

    /**
     * 设置子规则ID
     * 
     * @param subPoiRuleId 子规则ID
     */
    public void setSubPoiRuleId(String subPoiRuleId) {
        this.subPoiRuleId = subPoiRuleId;
    }

    /**
     * 设置子规则名称
     * 
     * @param subPoiRuleName 子规则名称
     */
    public void setSubPoiRuleName(String subPoiRuleName) {
        this.subPoiRuleName = subPoiRuleName;
    }

    /**
     * 转content值
     *
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Null lists and extras are stored as empty strings, while null poiType, ids, name and
        // maxNumber are stored as null, so the two kinds of field read back differently.
        String packageNamesStr = packageNames != null ? JsonUtils.beanToJson(packageNames) : "";
        String recallAbilitiesStr = recallAbilities != null ? JsonUtils.beanToJson(recallAbilities) : "";
        values.put("packageNames", packageNamesStr);
        values.put("poiType", poiType);
        values.put("subPoiRuleId", subPoiRuleId);
        values.put("subPoiRuleName", subPoiRuleName);
        values.put("maxNumber", maxNumber);
        values.put("recallAbility", recallAbilitiesStr);
        String extrasStr = extras != null ? JsonUtils.beanToJson(extras) : "";
        values.put("extras", extrasStr);

        return values;
    }

    /**
     * maxNumber是否可转为有效的int
     *
     * @return boolean
     */
    public boolean hasValidMaxNumber() {
        // True for any parsable int other than -1; a literal "-1", null and non-numeric text all
        // count as invalid.
        return parseMaxNumber() != -1;
    }

    /**
     * 获取规则key
     *
     * @return 规则key
     */
    public String getRuleKey() {
        // Without abilities the key is the rule's own, e.g. "r1#home".
        if (recallAbilities == null || recallAbilities.isEmpty()) {
            return buildKey(subPoiRuleId, poiType);
        }

        // With abilities, only the first one is used, whereas getRuleKeys maps all of them; the
        // check above keeps the stream non-empty, so orElse is not reached.
        return recallAbilities.stream()
            .findFirst()
            .map(this::buildAbilityKey)
            .orElse("");
    }

    /**
     * 获取场景区域的退出耗时（单位：分钟）
     *
     * @return 默认值为120分钟
     */
    public int getExitTime() {
        if (extras == null) {
            return 120;
        }

        // A present exitTime is returned as its int, e.g. 30 gives 30 minutes; missing extras or a
        // missing key give 120.
        return extras.get(EXIT_TIME_KEY) != null ? extras.get(EXIT_TIME_KEY).getAsInt() : 120;
    }

    /**
     * 获取扩展字段
     * 
     * @return 扩展字段
     */
    public JsonObject getExtras() {
        return extras;
    }

    /**
     * 获取最大的场景个数
     * 
     * @return 最大的场景个数
     */
    public String getMaxNumber() {
        return maxNumber;
    }

    /**
     * maxNumber转int类型
     *
     * @return int
     */
    public int parseMaxNumber() {
        try {
            // A null or non-numeric maxNumber throws NumberFormatException and yields -1, the
            // value hasValidMaxNumber tests for.
            return Integer.parseInt(maxNumber);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "maxNumber cant convert version to int");
        }

        return -1;
    }

    /**
     * 获取子规则配置的应用包名
     * 
     * @return 应用包名
     */
    public List<String> getPackageNames() {
        return packageNames;
    }

    /**
     * 获取需要支持的规则key列表，如果配置了识别能力，那么使用识别能力中出现的rule做key，否则使用自身的subPoiRuleId做key
     *
     * @return 支持的规则key
     */
    public Set<String> getRuleKeys() {
        // Returns a new HashSet holding only the self key when there are no abilities.
        if (recallAbilities == null || recallAbilities.isEmpty()) {
            Set<String> keys = new HashSet<>();
            keys.add(buildKey(subPoiRuleId, poiType));
            return keys;
        }

        // Abilities sharing an id collapse to one key: ids a, a, b with poiType "home" give
        // {a#home, b#home}.
        return recallAbilities.stream()
            .map(this::buildAbilityRuleKey)
            .collect(Collectors.toSet());
    }

    /**
     * 获取识别的POI地点类型
     * 
     * @return POI地点类型
     */
    public String getPoiType() {
        return poiType;
    }

    /**
     * 获取识别能力
     *
     * @return 识别能力
     */
    public List<RecallAbility> getRecallAbilities() {
        return recallAbilities;
    }

    /**
     * 过滤已被订阅的package name list
     *
     * @param registeredPackageNameSet 订阅列表
     * @return 过滤后的列表
     */
    public List<String> filterPackageNames(Set<String> registeredPackageNameSet) {
        // Any null or empty input gives a new empty list, never null.
        if (registeredPackageNameSet == null || registeredPackageNameSet.isEmpty() || packageNames == null
            || packageNames.isEmpty()) {
            return new ArrayList<>(0);
        }

        // The local list shadows the field; the field is only read, and the result is always a new
        // list.
        List<String> packageNames = new ArrayList<>(this.packageNames.size());
        // Duplicate registered names in the field stay duplicated in the result.
        this.packageNames.forEach(packageName ->
            addIfRegistered(registeredPackageNameSet, packageNames, packageName));

        return packageNames;
    }

    /**
     * 获取场景区域的停留耗时（单位：分钟）
     *
     * @return 默认值为0分钟
     */
    public int getStayTime() {
        if (extras == null) {
            return 0;
        }

        // A present stayTime is returned as its int; missing extras or a missing key give 0.
        return extras.get(STAY_TIME_KEY) != null ? extras.get(STAY_TIME_KEY).getAsInt() : 0;
    }

    /**
     * 获取子规则ID
     * 
     * @return 子规则ID
     */
    public String getSubPoiRuleId() {
        return subPoiRuleId;
    }

    /**
     * 获取子规则名称
     * 
     * @return 子规则名称
     */
    public String getSubPoiRuleName() {
        return subPoiRuleName;
    }

    /**
     * 扩展字段是空的
     *
     * @return boolean
     */
    public boolean isExtrasEmpty() {
        // extras with no members counts as empty, the same as null.
        return extras == null || extras.size() == 0;
    }

    /**
     * 当前时间是否在场景时间范围内
     *
     * @return boolean
     */
    public boolean isInScenePeriod() {
        // No extras, or a missing or empty scenePeriod, means no time restriction, so the rule
        // counts as in period.
        if (extras == null) {
            return true;
        }

        String scenePeriodStr = extras.get(SCENE_PERIOD_KEY) != null ?
            extras.get(SCENE_PERIOD_KEY).getAsString() : "";
        if (TextUtils.isEmpty(scenePeriodStr)) {
            return true;
        }

        // split drops trailing empty parts: "a-b-c" gives three parts and "a-" gives one, and both
        // return false here.
        String[] periodParts = scenePeriodStr.split(PERIOD_SEPARATOR);
        if (periodParts.length != PERIOD_PART_COUNT) {
            Logger.warn(TAG, "scenePeriod invalid in poiType: " + poiType);
            return false;
        }

        return TimeUtil.isBetween(TimeUtil.getCurrentHourMinute(), periodParts[0], periodParts[1]);
    }

    /**
     * 设置扩展字段
     * 
     * @param extras 扩展字段
     */
    public void setExtras(JsonObject extras) {
        // Replacing extras changes stay time, exit time and scene period together.
        this.extras = extras;
    }

    /**
     * 设置子规则设置的POI识别类型下的场景最大数量
     * 
     * @param maxNumber 场景最大数量
     */
    public void setMaxNumber(String maxNumber) {
        this.maxNumber = maxNumber;
    }

    /**
     * 设置子规则识别包名
     * @param packageNames 包名
     */
    public void setPackageNames(List<String> packageNames) {
        this.packageNames = packageNames;
    }

    /**
     * 识别能力
     *
     */
    public static class RecallAbility {

        /**
         * rule id
         */
        @SerializedName("subPoiRuleId")
        private String subPoiRuleId;

        /**
         * rule name
         */
        @SerializedName("subPoiRuleName")
        private String subPoiRuleName;

        /**
         * 获取rule id
         *
         * @return id
         */
        public String getSubPoiRuleId() {
            return subPoiRuleId;
        }

        /**
         * 获取rule name
         *
         * @return name
         */
        public String getSubPoiRuleName() {
            return subPoiRuleName;
        }

        /**
         * 设置rule id
         *
         * @param subPoiRuleId rule id
         */
        public void setSubPoiRuleId(String subPoiRuleId) {
            this.subPoiRuleId = subPoiRuleId;
        }

        /**
         * 设置rule name
         *
         * @param subPoiRuleName rule name
         */
        public void setSubPoiRuleName(String subPoiRuleName) {
            this.subPoiRuleName = subPoiRuleName;
        }
    }
}
