/*
 * Turns a stored DataLoop record into the small JSON the content sensor provider expects. The
 * record is a JSON object whose "contents" field, or else "content", holds a JSON array as a
 * string. getContents keeps the first element of that array, getEventId reads its eventId, and
 * getEventInfo takes the first object of its eventInfo array. checkInsertCondition2 requires
 * _LOCAL true plus plate, itemType and searchWord, and extractInputFields builds {searchWord,
 * clickCategory, itemType} for notifyCs to send. The steps report bad input as an empty object, -1
 * or "", so DisDataLoop.logSave chains them and tests the final string.
 */
package com.huawei.dis.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.huawei.common.util.ContentProviderUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recsys.HwRecSysApp;

import java.util.Locale;
import java.util.Optional;

/**
 * DataLoop 输出的结构化数据存储格式转成CS输入的wordSegment 的封装类
 */
public class DisDataTransCs {
    private static final String TAG = "DisDataTransCs";

    /**
     * Key names read from eventInfo and contents and reused as output keys, except plate, which is
     * written out as clickCategory.
     */
    private static final String ITEM_TYPE_KEY = "itemType";
    private static final String SEARCH_WORD_KEY = "searchWord";
    private static final String PLATE_KEY = "plate";

    static DisDataTransCs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 将dataLoop输出的存储数据中的, json正文提取出来
     *
     * @param businessData 需要上报的json格式文本
     * @return json数据
     */
    JsonObject getContents(String businessData) {
        if (TextUtils.isEmpty(businessData)) {
            Logger.warn(TAG, "getContents empty input");
            return new JsonObject();
        }

        // If the text does not parse as a JSON object, JsonUtils yields an empty Optional, which
        // becomes an empty object and is rejected by the size check.
        JsonObject topJsonObject = JsonUtils.getJsonObject(businessData).orElse(new JsonObject());
        if (topJsonObject.size() == 0 || topJsonObject.isJsonNull()) {
            Logger.warn(TAG, "getContents businessData json is empty");
            return new JsonObject();
        }

        JsonObject errorJson = new JsonObject();
        try {
            // Example: {"content":"[{\"eventId\":1005}]"} has no "contents" key, so "content" is
            // parsed and the result is {"eventId":1005}.
            return hasContentsKey(topJsonObject)
                ? extractContents(topJsonObject, "contents")
                : extractContents(topJsonObject, "content");
        } catch (UnsupportedOperationException | StringIndexOutOfBoundsException
                 | JsonSyntaxException | IllegalStateException e) {
            Logger.error(TAG, "getContents get contents failed");
            return errorJson;
        }
    }

    /**
     * 提取json正文
     * @param businessDataJson businessData json后的json对象
     * @param key json正文的键值
     * @return json正文
     */
    private JsonObject extractContents(JsonObject businessDataJson, String key) {
        // This stays an empty object when the array is empty or its first element is not an
        // object.
        JsonObject nullJson = new JsonObject();
        // 获取json串的contents部分
        String contentStr = Optional.ofNullable(businessDataJson.get(key)).map(JsonElement::getAsString).orElse("");
        // 解析contents为json格式
        JsonElement elements = new JsonParser().parse(contentStr);
        JsonArray contentsJson = Optional.of(elements)
                                         .map(JsonElement::getAsJsonArray)
                                         .orElse(new JsonArray());
        if (contentsJson.size() > 0) {
            // 索引contents中的第一个数据
            nullJson = Optional.of(contentsJson.get(0))
                               .filter(JsonElement::isJsonObject)
                               .map(JsonElement::getAsJsonObject)
                               .orElse(new JsonObject());
            Logger.debug(TAG, "getContents get contents successfully");
        }
        return nullJson;
    }

    /**
     * Tests only for the key, so "contents" wins even when its value is JSON null.
     */
    private static boolean hasContentsKey(JsonObject businessDataJson) {
        return businessDataJson.keySet().stream().anyMatch("contents"::equals);
    }

    /**
     * 判断插入内容是否符合规范规则2
     *
     * @param contents 插入内容
     * @param eventInfo 必要的eventInfo信息
     * @return true 符合，false 不符合
     */
    boolean checkInsertCondition2(@NonNull JsonObject contents, @NonNull JsonObject eventInfo) {
        // Rule 2: contents and eventInfo must be non-empty, and contents must carry _LOCAL as
        // true.
        if (contents.isJsonNull() || contents.size() == 0) {
            Logger.warn(TAG, "checkInsertCondition input contents json error");
            return false;
        }

        if (eventInfo.isJsonNull() || eventInfo.size() == 0) {
            Logger.warn(TAG, "checkInsertCondition input eventInfo json error");
            return false;
        }

        try {
            // getAsBoolean on a string parses its text, so "true" passes while the number 1 reads
            // as false and is rejected.
            if (!contents.has("_LOCAL") || !contents.get("_LOCAL").getAsBoolean()) {
                Logger.warn(TAG, "checkInsertCondition _LOCAL missing or incorrect");
                return false;
            }
        } catch (ClassCastException | IllegalStateException e) {
            Logger.error(TAG, "Exception in check _LOCAL");
            return false;
        }

        // Checks only that the keys exist. Their value types are checked in extractInputFields.
        if (!eventInfo.has("plate") || !eventInfo.has("itemType") || !contents.has("searchWord")) {
            Logger.warn(TAG, "checkInsertCondition() necessary inputs missing");
            return false;
        }

        return true;
    }

    /**
     * 抽取必要输入字段
     *
     * @param contents 插入内容
     * @param eventInfo 必要的eventInfo信息
     * @return 由必要输入字段组成的json
     */
    protected String extractInputFields(@NonNull JsonObject contents, @NonNull JsonObject eventInfo) {
        // These checks repeat the ones in checkInsertCondition2, so a direct call still gets ""
        // for empty input.
        if (contents.isJsonNull() || contents.size() == 0) {
            Logger.warn(TAG, "extractInputFields input contents json error");
            return "";
        }

        if (eventInfo.isJsonNull() || eventInfo.size() == 0) {
            Logger.warn(TAG, "extractInputFields input eventInfo json error");
            return "";
        }

        String searchWord = "";
        String plate = "";
        String itemType = "";
        try {
            // getAsString accepts numbers and booleans as text, so itemType 3 becomes "3". A JSON
            // null value throws UnsupportedOperationException, and an object or array throws one
            // of the caught types, giving "".
            searchWord = contents.get(SEARCH_WORD_KEY).getAsString();
            plate = eventInfo.get(PLATE_KEY).getAsString();
            itemType = eventInfo.get(ITEM_TYPE_KEY).getAsString();
        } catch (UnsupportedOperationException | ClassCastException | IllegalStateException e) {
            Logger.error(TAG, "exception in extractInputFields");
            return "";
        }

        // Only plate must contain non-whitespace; an empty searchWord or itemType still passes.
        if (TextUtils.isEmpty(plate) || TextUtils.isEmpty(plate.trim())) {
            Logger.error(TAG, "extractInputFields input plate is empty or whitespace");
            return "";
        }

        JsonObject jsonObject = new JsonObject();
        // Example: searchWord "Weather", plate "news", itemType 2 give
        // {"searchWord":"weather","clickCategory":"news","itemType":"2"}.
        jsonObject.addProperty(SEARCH_WORD_KEY, searchWord == null ? null : searchWord.toLowerCase(Locale.ROOT));
        jsonObject.addProperty("clickCategory", plate);
        jsonObject.addProperty(ITEM_TYPE_KEY, itemType);

        return jsonObject.toString();
    }

    /**
     * 获取 eventId
     *
     * @param topJsonObject 存储的json
     * @return eventId
     */
    int getEventId(@NonNull JsonObject topJsonObject) {
        // Reads eventId from whatever object is passed in; logSave passes the first contents
        // element, not the top-level record.
        if (topJsonObject.size() == 0 || topJsonObject.isJsonNull()) {
            Logger.warn(TAG, "getEventId businessData json is empty");
            return -1;
        }

        if (topJsonObject.has("eventId")) {
            int eventId = -1;
            try {
                // A numeric 1005 and the string "1005" both give 1005.
                eventId = topJsonObject.get("eventId").getAsInt();
            } catch (UnsupportedOperationException | ClassCastException | IllegalStateException e) {
                Logger.error(TAG, "exception in getEventId");
                return -1;
            }
            Logger.debug(TAG, "getEventId eventId %d", eventId);
            return eventId;
        } else {
            Logger.warn(TAG, "getEventId has no eventId");
            return -1;
        }
    }

    /**
     * 获取 eventInfo
     *
     * @param contents json正文
     * @return JsonObject eventInfo
     */
    JsonObject getEventInfo(@NonNull JsonObject contents) {
        // eventInfo must be a JSON array, and only its first element is used.
        if (contents.size() == 0 || contents.isJsonNull() || !contents.has("eventInfo")) {
            Logger.warn(TAG, "getEventInfo contents json input error");
            return new JsonObject();
        }

        JsonObject infoJson = new JsonObject();
        try {
            // A non-array eventInfo, or a first element that is not an object, makes
            // getAsJsonArray or getAsJsonObject throw IllegalStateException, which the catch turns
            // into an empty object.
            JsonArray arrayJ = Optional.of(contents.get("eventInfo"))
                                       .map(JsonElement::getAsJsonArray)
                                       .orElse(new JsonArray());
            // An empty array makes get(0) throw IndexOutOfBoundsException, which the catch below
            // handles.
            infoJson = Optional.of(arrayJ.get(0))
                               .map(JsonElement::getAsJsonObject)
                               .orElse(new JsonObject());
        } catch (IllegalStateException | IndexOutOfBoundsException e) {
            Logger.error(TAG, "getEventInfo failed");
            return new JsonObject();
        }

        return infoJson;
    }

    /**
     *  向CS发送消息
     * @param jsonData 必要输入字段
     */
    void notifyCs(@NonNull String jsonData) {
        Context context = HwRecSysApp.getInstance().getApplicationContext();
        Uri uri = Uri.parse("content://com.huawei.contentsensor.CaptureProvider");

        // Returns without sending anything when the ContentProviderUtil check on this provider URI
        // fails.
        if (!ContentProviderUtil.isFromLegalProvider(context, uri)) {
            return;
        }

        Bundle bundleAll = new Bundle();
        bundleAll.putString("jsonData", jsonData);
        bundleAll.putLong("dataType", 1201L);

        ContentResolver resolver = context.getContentResolver();
        try {
            // ContentResolver.call runs the provider's "hisearchPreprocess" method and throws
            // IllegalArgumentException when no provider answers the URI. The returned "result"
            // flag is only logged, and the method returns nothing either way.
            Bundle bundleReturn = resolver.call(uri, "hisearchPreprocess", null, bundleAll);

            boolean isNotify = false;
            if (bundleReturn != null) {
                isNotify = bundleReturn.getBoolean("result", false);
            }
            Logger.debug(TAG, "nofityCS is %b", isNotify);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "IllegalArgumentException in notifyCs");
        }
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final DisDataTransCs INSTANCE = new DisDataTransCs();
    }
}
