/*
 * Passes sender strings to the native recommendation engine and turns its JSON replies into Java
 * results. sortServices parses the reply into a ServiceInfo list and falls back to an empty list
 * when the sender is empty or the reply cannot be parsed. sortIntents sends the sender with a
 * fixed 30 and returns the reply as a JsonArray, or an empty array when no array is parsed.
 * isRankModelReady reports the native model state.
 */
package com.huawei.servicesrecommend;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.recengine.RecEngineNativeApi;
import com.huawei.recommendsystem.entity.ServiceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QueryIntentServicesModule {


    /**
     * 提交排序请求带获取排序结果
     *
     * @param sender 待排序的输入项数据
     * @return 排序结果
     */
    public static List<ServiceInfo> sortServices(String sender) {
        if (StringUtils.isEmpty(sender)) {
            Logger.warn(TAG, "queryService senderName is empty");
            return emptyServiceList();
        }
        String result = RecEngineNativeApi.getInstance().nativeSortServices(sender);
        Logger.info(TAG, "result = %s", result);
        Type type = new TypeToken<List<ServiceInfo>>() {
        }.getType();
        // jsonToBean yields an Optional; a parsed list is copied into a new ArrayList, and an
        // absent result becomes an empty list, so callers never receive null.
        return JsonUtils.<List<ServiceInfo>>jsonToBean(result, type).map(ArrayList::new).orElseGet(QueryIntentServicesModule::emptyServiceList);
    }

    public static boolean isRankModelReady() {
        return RecEngineNativeApi.getInstance().nativeIsRankModelReady();
    }

    private static ArrayList emptyServiceList() {
        return new ArrayList<>(0);
    }

    private static final String TAG = "QueryIntentServicesModule";

    public static JsonArray sortIntents(String sender) {
        // 调用推荐引擎对意图排序并获取结果
        final String result = RecEngineNativeApi.getInstance().nativeSortIntentsForInner(sender, 30);
        Logger.info(TAG, "result = " + result);
        JsonArray jsonArray = JsonUtils.getJsonArray(result);
        // A null parse result becomes an empty array, so the caller's forEach posts an empty
        // intents list.
        if (jsonArray == null) {
            jsonArray = new JsonArray();
        }
        return jsonArray;
    }

}
