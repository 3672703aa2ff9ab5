/*
 * Static helpers that decide whether and when a trigger event is pushed, and that build its JSON
 * payload. shouldNotify throttles by comparing the current time with a last-notify timestamp
 * stored per event and business name. getDelayMillis and getRebindDelayMillis turn configured
 * second values into milliseconds. The payload builders read the package from the context's bundle
 * for app-uninstall and recent-app events, then add the current entering scenes and a timestamp.
 * The intent variant also adds sorted intents, a model-ready flag and trace IDs gathered from the
 * scene trace fact. Each payload map is serialized to a JSON string and parsed back into a
 * JsonObject.
 */
package com.huawei.atom.decisionflow.actions.intentanalysis;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.data.jsondata.ExtraParams;
import com.huawei.atom.data.resultdata.EnteringScene;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.utils.PersistenceKeyValUtils;
import com.huawei.common.util.JsonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.base.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.servicesrecommend.QueryIntentServicesModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class TriggerEventNotifyUtil {
    private static final String logTag = "TriggerEventNotifyUtil";

    /**
     * Returned for delays that are disabled or invalid, meaning the event is sent immediately.
     */
    private static final long defaultDelay = 0;

    /**
     * Upper bound in seconds for the rebind delay; larger configured values are clamped to it.
     */
    private static final long maxRebindDelaySeconds = 120;

    /**
     * Key written into outgoing payloads, unlike packageKey, which is read from the incoming
     * bundle.
     */
    private static final String packageNameKey = "packageName";

    private static final String packageKey = "package";

    /**
     * Only this event and the recent-app event carry a package name taken from the context bundle.
     */
    private static final String appUninstallEvent = "AppUninstall";

    private static final String recentAppChangeEvent = "RecentAppChange";

    private TriggerEventNotifyUtil() {
    }

    private static boolean isNonEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    private static boolean hasNonEmptyString(Fact fact, String key) {
        return !TextUtils.isEmpty(fact.getString(key));
    }

    /**
     * Copies the fact's string for key into map under the same key, so a repeated key overwrites
     * the earlier value.
     */
    private static void copyString(Map map, Fact fact, String key) {
        map.put(key, fact.getString(key));
    }

    /**
     * 获取延迟时间毫秒
     * 
     * @param extraParams extraParams
     * @return long
     */
    public static long getDelayMillis(ExtraParams extraParams) {
        // The configured delay is in seconds: 5 becomes 5000 ms, while 0 or a negative value falls
        // back to an immediate send.
        long timeDelay = extraParams.getTimeDelay();
        if (timeDelay <= 0) {
            Logger.warn(logTag, "timeDelay is not greater than 0, should notify!");
            return defaultDelay;
        }
        return timeDelay * 1000;
    }

    /**
     * 事件时间间隔校验
     *
     * @param extraParams extraParams
     * @param businessName businessName
     * @param triggerEventName triggerEventName
     * @return 校验结果
     */
    public static boolean shouldNotify(ExtraParams extraParams, String businessName, String triggerEventName) {
        // Missing inputs suppress the notification rather than allow it.
        if (extraParams == null || TextUtils.isEmpty(businessName) || TextUtils.isEmpty(triggerEventName)) {
            Logger.warn(logTag, "extraParams | businessName | triggerEventName null");
            return false;
        }
        int timeInterval = extraParams.getTimeInterval();
        // A non-positive interval turns throttling off, so every event is notified.
        if (timeInterval <= 0) {
            Logger.warn(logTag, "timeInterval is not greater than 0, should notify!");
            return true;
        }
        // The stored value is read as the last notify time in epoch milliseconds for this event
        // and business pair; nothing here updates it.
        long lastNotifyTime = PersistenceKeyValUtils.query(triggerEventName, businessName);
        long timeDelta = System.currentTimeMillis() - lastNotifyTime;
        // Whole seconds since the last notify must strictly exceed the interval. With a 60 s
        // interval, 90000 ms elapsed gives 90 > 60 and notifies, while 60999 ms truncates to 60
        // and does not. Math.abs makes a stored time ahead of the clock count the same way.
        return Math.abs(timeDelta / 1000) > timeInterval;
    }

    /**
     * 获取通知数据中的应用ID
     *
     * @param context 触发数据
     * @param eventName 事件名
     * @return String
     */
    public static String resolvePackageName(Context context, String eventName) {
        // A null context or any other event name yields an empty string. So does a bundle that is
        // not a Map or a package entry that is not a String.
        if ((appUninstallEvent.equals(eventName) || recentAppChangeEvent.equals(eventName)) && context != null) {
            return Optional.ofNullable(context.get("bundle")).filter(bundle -> bundle instanceof Map)
                .map(bundle -> ((Map) bundle).get(packageKey)).filter(value -> value instanceof String)
                .map(value -> (String) value).orElse("");
        }
        return "";
    }

    /**
     * 构建发送数据
     *
     * @param context 触发数据
     * @param eventName 事件名
     * @return JsonObject
     */
    public static JsonObject buildEventJson(Context context, String eventName) {
        Map<String, Object> eventMap = new HashMap<>(2);
        if (appUninstallEvent.equals(eventName) || recentAppChangeEvent.equals(eventName)) {
            // Same bundle lookup as resolvePackageName; the packageName key is written even when
            // the lookup yields an empty string.
            String packageName = Optional.ofNullable(context.get("bundle"))
                .filter(bundle -> bundle instanceof Map).map(bundle -> ((Map) bundle).get(packageKey))
                .filter(value -> value instanceof String).map(value -> (String) value).orElse("");
            Logger.debug(logTag, "packageName : %s", packageName);
            eventMap.put(packageNameKey, packageName);
        }
        eventMap.put("scenes", SceneTimeDaoHelper.getEnteringScenes());
        eventMap.put("timestamp", System.currentTimeMillis());
        return JsonUtil.parseJson(JsonUtils.beanToJson(eventMap));
    }

    /**
     * 构建入场事件透出入参
     *
     * @param packageName 包名
     * @return 透出数据
     */
    public static JsonObject buildIntentEventJson(String packageName) {
        Map<String, Object> eventMap = new HashMap<>(2);
        Logger.debug(logTag, "packageName : %s", packageName);
        // Unlike buildEventJson, an empty package name is left out of the payload.
        if (!TextUtils.isEmpty(packageName)) {
            eventMap.put(packageNameKey, packageName);
        }
        List<EnteringScene> enteringScenes = SceneTimeDaoHelper.getEnteringScenes();
        eventMap.put("scenes", enteringScenes);
        String bundleName = packageName;
        // Intent sorting needs a bundle name, so an empty or null package falls back to a fixed
        // default name.
        if (StringUtils.isEmpty(packageName)) {
            bundleName = "HiSuggestionHm";
        }
        eventMap.put("intents", QueryIntentServicesModule.sortIntents(bundleName));
        // Encoded as 1 or 0 rather than as a boolean.
        eventMap.put("modelReady", QueryIntentServicesModule.isRankModelReady() ? 1 : 0);
        Map<String, String> traceInfo = collectTraceInfo(enteringScenes);
        // traceInfo is added only when at least one entering scene has a registered trace ID.
        if (!traceInfo.isEmpty()) {
            eventMap.put("traceInfo", traceInfo);
        }
        eventMap.put("timestamp", System.currentTimeMillis());
        return JsonUtil.parseJson(JsonUtils.beanToJson(eventMap));
    }

    /**
     * getRebindDelayTime
     *
     * @param extraParams extraParams
     * @return long
     */
    public static long getRebindDelayMillis(ExtraParams extraParams) {
        // The rebind delay is in seconds and clamped to at most 120. For example, 30 gives 30000
        // ms and 300 gives 120000 ms, while null params or a non-positive value give 0.
        if (extraParams == null) {
            Logger.error(logTag, "getRebindDelayTime extraParams is null");
            return defaultDelay;
        }
        long rebindTime = extraParams.getRebindDelayTime();
        if (rebindTime <= 0) {
            Logger.warn(logTag, "getRebindDelayTime is not greater than 0");
            return defaultDelay;
        }
        if (rebindTime > maxRebindDelaySeconds) {
            Logger.warn(logTag, "getRebindDelayTime is greater than 120, change to 120");
            rebindTime = maxRebindDelaySeconds;
        }
        return TimeUnit.SECONDS.toMillis(rebindTime);
    }

    private static Map<String, String> collectTraceInfo(List<EnteringScene> scenes) {
        Map<String, String> traceInfo = new HashMap<>();
        // Trace IDs are read from a shared fact keyed by scene ID. Scenes with an empty ID or no
        // non-empty trace string are skipped, so the returned map may be empty but is never null.
        Fact traces = DataStore.queryOrCreate("RegisterSceneTraceIds", null);
        scenes.stream().map(EnteringScene::getSceneId).filter(TriggerEventNotifyUtil::isNonEmpty)
            .filter(sid -> hasNonEmptyString(traces, sid))
            .forEach(sid -> copyString(traceInfo, traces, sid));
        return traceInfo;
    }
}
