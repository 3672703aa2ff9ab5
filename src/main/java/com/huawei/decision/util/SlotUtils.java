/*
 * Reads fields out of Gson slot objects and searches the slot arrays that each Candidate returns
 * from getCurrentSlotValues. A slot is a JsonObject with a "name", a "value" array of objects
 * carrying properties such as "normalValue", and an "origValue" array. The single-slot getters
 * return an empty string instead of throwing whenever a level is missing, null or of the wrong
 * JSON type, logging a warning or error on the way. The search methods walk candidates and their
 * slots in order, skip null and non-object entries, compare names through getSlotName and stop at
 * the first match. The boolean checks for all-device, trigger time and inference reduce to whether
 * those searches give a non-empty result.
 */
package com.huawei.decision.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 槽位工具类
 */
public final class SlotUtils {
    private static final String TAG = "SlotUtils";
    private static final String SLOT_NAME = "name";
    private static final String SLOT_VALUE = "value";
    private static final String SLOT_NAME_DESLOCATION = "desLocation";
    private static final String SLOT_PROPERTY_ISINFERENCE = "isInference";
    /**
     * Slot names looked up only among smart-home sub-domain candidates, by isWithTriggerSlotName
     * and isAllDeviceSlotName respectively.
     */
    private static final String SMARTHOME_TRIGGER_DATATIME = "smarthome.trigger.datetime";
    private static final String SMARTHOME_ALL_DEVICE = "smarthome.alldevice";
    private static final String SLOT_VALUE_NORMAL_VALUE = "normalValue";
    private static final String SLOT_ORIG_VALUE = "origValue";
    /**
     * Compared with equals against the string form of the isInference property, so only this exact
     * lowercase text counts; a JSON boolean true also reads as this text through getAsString.
     */
    private static final String TRUE_STRING = "true";

    private SlotUtils() {
    }

    /**
     * 获取槽位(value)的 normalValue
     *
     * @param jsonObject 槽位的 JsonObject
     * @return 槽位的 normalValue 值
     */
    public static String getNormalValue(JsonObject jsonObject) {
        // Each guard below peels one JSON level and returns "" on the first failure, so callers
        // cannot tell a missing slot from an empty normalValue.
        if (jsonObject == null || jsonObject.isJsonNull()) {
            Logger.w(TAG, "getNormalValue slot jsonObject is null.");
            return "";
        }
        JsonElement valueElement = jsonObject.get(SLOT_VALUE);
        if (valueElement == null || valueElement.isJsonNull()) {
            Logger.w(TAG, "slot jsonObject value is null.");
            return "";
        }
        if (!valueElement.isJsonArray()) {
            Logger.w(TAG, "slot jsonObject value is not JsonArray.");
            return "";
        }
        JsonArray valueArray = valueElement.getAsJsonArray();
        if (valueArray.isJsonNull() || valueArray.size() == 0) {
            Logger.w(TAG, "slot jsonObject value is null JsonArray.");
            return "";
        }
        // Only the first element of the value array is consulted: for value
        // [{"normalValue":"a"},{"normalValue":"b"}] the result is "a".
        JsonElement indexElement = valueArray.get(0);
        if (indexElement == null || indexElement.isJsonNull()) {
            Logger.w(TAG, "slot jsonObject value index[0] is null.");
            return "";
        }
        if (!indexElement.isJsonObject()) {
            Logger.w(TAG, "slot jsonObject value index[0] is not JsonObject.");
            return "";
        }
        JsonObject indexJsonObject = indexElement.getAsJsonObject();
        JsonElement normalValueElement = indexJsonObject.get(SLOT_VALUE_NORMAL_VALUE);
        if (normalValueElement == null || normalValueElement.isJsonNull()) {
            Logger.w(TAG, "slot jsonObject value normalValue is null.");
            return "";
        }
        // A primitive normalValue yields its text, so the number 20 gives "20"; an object here
        // makes Gson throw UnsupportedOperationException, which is mapped to "".
        try {
            return normalValueElement.getAsString();
        } catch (UnsupportedOperationException exception) {
            Logger.e(TAG, "SlotUtils.getNormalValue UnsupportedOperationException.");
            return "";
        }
    }

    /**
     * 根据候选集（候选集为一个）槽位名称，查找槽位的 (value) normalValue 属性值
     *
     * @param candidates candidate 候选集
     * @param slotName   槽位名称
     * @return normalValue 属性值
     */
    public static String getNormalValueByCandidates(List<Candidate> candidates, String slotName) {
        String normalValue = "";
        if (CollectionUtils.isEmpty(candidates) || TextUtils.isEmpty(slotName)) {
            return normalValue;
        }

        // Candidates are scanned in list order, and a candidate whose slot array is null is
        // skipped rather than ending the search.
        for (Candidate candidate : candidates) {
            JsonArray slotArray = candidate.getCurrentSlotValues();
            if (slotArray == null || slotArray.isJsonNull()) {
                continue;
            }
            for (JsonElement element : slotArray) {
                if (element == null || element.isJsonNull()) {
                    continue;
                }
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject jsonObject = element.getAsJsonObject();
                // The first slot whose name matches ends the whole search, even when its
                // normalValue comes back empty, so a later candidate with the same slot name is
                // never consulted.
                if (slotName.equals(getSlotName(jsonObject))) {
                    return getNormalValue(jsonObject);
                }
            }
        }
        return normalValue;
    }

    /**
     * 获取槽位的 origValue 值
     *
     * @param jsonObject jsonObject
     * @return "" 或者 origValue 值
     */
    public static String getOrigValue(JsonObject jsonObject) {
        if (jsonObject == null || jsonObject.isJsonNull()) {
            Logger.w(TAG, "getOrigValue slot jsonObject is null.");
            return "";
        }
        JsonElement origValueElement = jsonObject.get(SLOT_ORIG_VALUE);
        if (origValueElement == null || origValueElement.isJsonNull()) {
            Logger.w(TAG, "slot jsonObject origValue is null.");
            return "";
        }
        if (!origValueElement.isJsonArray()) {
            Logger.w(TAG, "slot jsonObject origValue is not jsonArray.");
            return "";
        }
        JsonArray valueArray = origValueElement.getAsJsonArray();
        if (valueArray.isJsonNull() || valueArray.size() == 0) {
            Logger.w(TAG, "slot jsonObject origValue is null jsonArray.");
            return "";
        }
        // origValue elements are read directly as strings, unlike value whose elements are
        // objects; a JSON null or object as the first element makes getAsString throw, which gives
        // "".
        try {
            return valueArray.get(0).getAsString();
        } catch (UnsupportedOperationException exception) {
            Logger.e(TAG, "SlotUtils.getOrigValue UnsupportedOperationException.");
            return "";
        }
    }

    /**
     * 获取槽位的 name 的值
     *
     * @param jsonObject 槽位
     * @return 槽位 name
     */
    public static String getSlotName(JsonObject jsonObject) {
        if (jsonObject == null || jsonObject.isJsonNull()) {
            Logger.w(TAG, "getSlotName slot jsonObject is null.");
            return "";
        }
        JsonElement nameElement = jsonObject.get(SLOT_NAME);
        if (nameElement == null || nameElement.isJsonNull()) {
            Logger.w(TAG, "slot jsonObject name is null.");
            return "";
        }
        // Numeric or boolean names come back in text form, and a name held as an object fails the
        // conversion and becomes "", the same as a missing name; the search methods that take one
        // slotName reject an empty one up front, so nameless slots never match there.
        try {
            return nameElement.getAsString();
        } catch (UnsupportedOperationException exception) {
            Logger.e(TAG, "SlotUtils.getSlotName UnsupportedOperationException.");
            return "";
        }
    }

    /**
     * 根据候选集(一个候选集)查询槽位名称
     *
     * @param candidates candidate 候选集
     * @param slotName   槽位名称
     * @return "" 或者槽位名称
     */
    public static String getSlotNameByCandidates(List<Candidate> candidates, String slotName) {
        // Works as an existence test over several candidates: the result is either the requested
        // name itself or "", which is how isAllDeviceSlotName and isWithTriggerSlotName read it.
        if (CollectionUtils.isEmpty(candidates) || TextUtils.isEmpty(slotName)) {
            return "";
        }
        for (Candidate candidate : candidates) {
            JsonArray slotArray = candidate.getCurrentSlotValues();
            if (slotArray == null || slotArray.isJsonNull()) {
                continue;
            }
            for (JsonElement element : slotArray) {
                if (element == null || element.isJsonNull()) {
                    continue;
                }
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject jsonObject = element.getAsJsonObject();
                if (slotName.equals(getSlotName(jsonObject))) {
                    return slotName;
                }
            }
        }
        return "";
    }

    /**
     * 根据 slot 名称获取 slot 的指定属性:value 中的属性值
     *
     * @param candidate    CandidateInfo
     * @param slotName     slot 名称
     * @param propertyName Slot 属性，如 punctual
     * @return 指定属性 value
     */
    public static String getSlotPropertyBySlotName(Candidate candidate, String slotName, String propertyName) {
        if (candidate == null || TextUtils.isEmpty(slotName) || TextUtils.isEmpty(propertyName)) {
            return "";
        }
        // Unlike the list-based searches, this looks inside a single candidate only.
        JsonArray slotArray = candidate.getCurrentSlotValues();
        if (slotArray == null || slotArray.isJsonNull()) {
            return "";
        }
        for (JsonElement element : slotArray) {
            if (element == null || element.isJsonNull()) {
                continue;
            }
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject jsonObject = element.getAsJsonObject();
            // Only the first slot with this name is examined; if it lacks a usable value array the
            // method returns "" without trying later slots of the same name.
            if (slotName.equals(getSlotName(jsonObject))) {
                // 获取 value
                JsonElement valueElement = jsonObject.get(SLOT_VALUE);
                if (valueElement == null || valueElement.isJsonNull()) {
                    return "";
                }
                if (!valueElement.isJsonArray()) {
                    return "";
                }
                JsonArray valueArray = valueElement.getAsJsonArray();
                // Delegates to slotPropertyByValue, which, unlike getNormalValue, searches every
                // element of the value array rather than just index 0.
                return slotPropertyByValue(valueArray, propertyName);
            }
        }
        return "";
    }

    /**
     * 判断多轮省略短句中是否包含“alldevice”这个槽位名称
     *
     * @param candidates 候选集
     * @return true：有alldevice槽位名称；false：无alldevice槽位
     */
    public static boolean isAllDeviceSlotName(List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates)) {
            return false;
        }
        // Null candidates and any candidate outside the smart-home sub-domain are dropped first,
        // so the slot search below sees only smart-home candidates; an empty filtered list means
        // false.
        List<Candidate> selectedCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId()
                        .equals(candidate.getSubDomainId()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(selectedCandidates)) {
            return false;
        }
        final String slotName = getSlotNameByCandidates(selectedCandidates, SMARTHOME_ALL_DEVICE);
        return !TextUtils.isEmpty(slotName);
    }

    /**
     * CandidateInfo 中是否包含槽位名称列表元素中的 slot name
     *
     * @param candidate CandidateInfo
     * @param slotNames 槽位名称列表
     * @return boolean
     */
    public static boolean isContainSlotName(Candidate candidate, List<String> slotNames) {
        if (candidate == null || CollectionUtils.isEmpty(slotNames)) {
            return false;
        }
        JsonArray jsonArray = candidate.getCurrentSlotValues();
        // A null slot array means no match; unlike the other searches, names here are compared
        // through List.contains on the whole list.
        if (jsonArray == null) {
            return false;
        }
        for (JsonElement element : jsonArray) {
            // 遍历槽位
            if (element.isJsonNull() || !element.isJsonObject()) {
                continue;
            }
            // name
            JsonObject slotJson = element.getAsJsonObject();
            // A slot without a readable name yields "", which matches only if slotNames itself
            // holds an empty string.
            String slotName = getSlotName(slotJson);
            if (slotNames.contains(slotName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否在候选中的槽位中
     *
     * @param candidate CandidateInfo
     * @param slotName  槽位名称
     * @return 是否在候选中的槽位中
     */
    public static boolean isExistSlotName(Candidate candidate, String slotName) {
        if (candidate == null || TextUtils.isEmpty(slotName)) {
            return false;
        }
        // Same scan as getSlotNameByCandidates limited to one candidate, returning a boolean
        // instead of the name.
        JsonArray slotArray = candidate.getCurrentSlotValues();
        if (slotArray == null || slotArray.isJsonNull()) {
            return false;
        }
        for (JsonElement element : slotArray) {
            if (element == null || element.isJsonNull()) {
                continue;
            }
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject jsonObject = element.getAsJsonObject();
            if (slotName.equals(getSlotName(jsonObject))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为推断的地址
     *
     * @param candidate CandidateInfo
     * @return true：为推断地址，false：不为推断地址
     */
    public static boolean isInference(Candidate candidate) {
        if (candidate == null) {
            return false;
        }
        // Reads the isInference property from the desLocation slot's value array; a missing slot,
        // property or unreadable value gives "" and therefore false. For value
        // [{"isInference":"true"}] the method returns true, for "True" it returns false.
        String isInference = getSlotPropertyBySlotName(candidate, SLOT_NAME_DESLOCATION, SLOT_PROPERTY_ISINFERENCE);
        return TRUE_STRING.equals(isInference);
    }

    /**
     * 多轮省略短句中是否包含“smarthome.trigger.datetime”这个槽位名称
     *
     * @param candidates 候选集
     * @return 是否包含“smarthome.trigger.datetime”槽位名称
     */
    public static boolean isWithTriggerSlotName(List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates)) {
            return false;
        }
        // Same filtering and search as isAllDeviceSlotName, applied to the trigger date-time slot
        // name.
        List<Candidate> selectedCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId()
                        .equals(candidate.getSubDomainId()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(selectedCandidates)) {
            return false;
        }
        String slotName = getSlotNameByCandidates(selectedCandidates, SMARTHOME_TRIGGER_DATATIME);
        return !TextUtils.isEmpty(slotName);
    }

    /**
     * 根据 slot: value 中属性名获取属性值
     *
     * @param valueArray   属性值的jsonArray
     * @param propertyName Slot 属性，如 punctual
     * @return 指定属性 propertyName 属性值
     */
    private static String slotPropertyByValue(JsonArray valueArray, String propertyName) {
        if (valueArray == null || valueArray.isJsonNull()) {
            return "";
        }
        // Elements are tried in order and the first one holding a non-null property wins: for
        // [{"a":"1"},{"isInference":"true"}] and propertyName isInference the scan skips the first
        // element and returns "true".
        for (JsonElement valueSmall : valueArray) {
            if (valueSmall == null || valueSmall.isJsonNull()) {
                continue;
            }
            if (!valueSmall.isJsonObject()) {
                continue;
            }
            JsonObject valueSmallJsonObject = valueSmall.getAsJsonObject();
            // 获取 value 中的属性值
            JsonElement result = valueSmallJsonObject.get(propertyName);
            if (result == null || result.isJsonNull()) {
                continue;
            }
            // A property that Gson cannot read as a string is logged and skipped, so the loop goes
            // on to later elements instead of returning.
            try {
                return result.getAsString();
            } catch (UnsupportedOperationException exception) {
                Logger.e(TAG, "SlotUtils.slotPropertyByValue UnsupportedOperationException.");
            }
        }
        return "";
    }
}
