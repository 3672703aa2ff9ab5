/*
 * Parses JSON arrays of intent, intent-service, scene, scene-intent, service and service-priority
 * records and writes each batch into its matching database cache. Every import method follows the
 * same path: deserialize the JSON into model objects, turn each object into ContentValues, fetch
 * the cache component from the Container and pass the whole list to insertOrUpdate in one call.
 * The methods share no state and need no particular call order. Each returns false when parsing
 * yields nothing or the cache reports -1.
 */
package com.huawei.atom.idschannel.systemtable;

import android.content.ContentValues;

import com.huawei.atom.data.Intent;
import com.huawei.atom.data.IntentService;
import com.huawei.atom.data.Scene;
import com.huawei.atom.data.SceneIntent;
import com.huawei.atom.data.Service;
import com.huawei.atom.data.ServicePriority;
import com.huawei.atom.database.IntentCache;
import com.huawei.atom.database.IntentServiceCache;
import com.huawei.atom.database.SceneCache;
import com.huawei.atom.database.SceneIntentCache;
import com.huawei.atom.database.ServiceCache;
import com.huawei.atom.database.ServicePriorityCache;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;

import java.util.List;
import java.util.stream.Collectors;

public class EntryConvertToContentValuesUtil {
    private static final String logTag = "EntryConvertToContentValuesUtil";

    private static final String tempSuffix = "_temp";

    private static final int defaultCount = 0;

    private EntryConvertToContentValuesUtil() {

    }

    /**
     * A null result from JsonUtils and an empty array are both rejected before the cache is
     * touched, so the database write is skipped and false is returned. Otherwise the list is
     * mapped one to one into ContentValues and written in a single insertOrUpdate call. Only a
     * result of exactly -1 counts as failure; any other count, including 0, returns true.
     */
    public static boolean importIntents(String intentJson) {
        List<Intent> intents = JsonUtils.fromJsonArray(intentJson, Intent.class);
        if (intents == null || intents.isEmpty()) {
            Logger.warn(logTag, "intentJson convert intents is null");
            return false;
        }
        List<ContentValues> contentValueList = intents.stream().map(Intent::toContentValues)
                .collect(Collectors.toList());
        long result = Container.getInstance().getComponentByClass(IntentCache.class).insertOrUpdate(contentValueList);
        Logger.info(logTag, "insert intent list num is:%d", result);
        return result != -1;
    }

    /**
     * Same flow as importIntents, applied to IntentService records and IntentServiceCache: an
     * unparseable or empty array returns false, and only -1 from insertOrUpdate counts as a failed
     * write.
     */
    public static boolean importIntentServices(String intentServiceJson) {
        List<IntentService> intentServices = JsonUtils.fromJsonArray(intentServiceJson, IntentService.class);
        if (intentServices == null || intentServices.isEmpty()) {
            Logger.warn(logTag, "intentServiceJson convert intentServices is null");
            return false;
        }
        List<ContentValues> contentValueList = intentServices.stream().map(IntentService::toContentValues)
                .collect(Collectors.toList());
        long result = Container.getInstance().getComponentByClass(IntentServiceCache.class).insertOrUpdate(contentValueList);
        Logger.info(logTag, "insert intent service list num is:%d", result);
        return result != -1;
    }

    /**
     * Same flow for Scene records into SceneCache. For example, a JSON array of three scenes
     * becomes three ContentValues written in one call, and the logged count is whatever
     * insertOrUpdate returns.
     */
    public static boolean importScenes(String sceneJson) {
        List<Scene> scenes = JsonUtils.fromJsonArray(sceneJson, Scene.class);
        if (scenes == null || scenes.isEmpty()) {
            Logger.warn(logTag, "sceneJson convert scenes is null");
            return false;
        }
        List<ContentValues> contentValueList = scenes.stream().map(Scene::toContentValues)
                .collect(Collectors.toList());
        long result = Container.getInstance().getComponentByClass(SceneCache.class).insertOrUpdate(contentValueList);
        Logger.info(logTag, "insert scene list num is:%d", result);
        return result != -1;
    }

    /**
     * Same flow for SceneIntent records into SceneIntentCache, with false for a null or empty
     * parse and for a -1 write result.
     */
    public static boolean importSceneIntents(String sceneIntentJson) {
        List<SceneIntent> sceneIntents = JsonUtils.fromJsonArray(sceneIntentJson, SceneIntent.class);
        if (sceneIntents == null || sceneIntents.isEmpty()) {
            Logger.warn(logTag, "sceneIntentJson convert sceneIntents is null");
            return false;
        }
        List<ContentValues> contentValueList = sceneIntents.stream().map(SceneIntent::toContentValues)
                .collect(Collectors.toList());
        long result = Container.getInstance().getComponentByClass(SceneIntentCache.class).insertOrUpdate(contentValueList);
        Logger.info(logTag, "insert scene intent list num is:%d", result);
        return result != -1;
    }

    /**
     * Same flow for Service records into ServiceCache, with false for a null or empty parse and
     * for a -1 write result.
     */
    public static boolean importServices(String serviceJson) {
        List<Service> services = JsonUtils.fromJsonArray(serviceJson, Service.class);
        if (services == null || services.isEmpty()) {
            Logger.warn(logTag, "serviceJson convert services is null");
            return false;
        }
        List<ContentValues> contentValueList = services.stream().map(Service::toContentValues)
                .collect(Collectors.toList());
        long result = Container.getInstance().getComponentByClass(ServiceCache.class).insertOrUpdate(contentValueList);
        Logger.info(logTag, "insert service list num is:%d",result);
        return result != -1;
    }
    /**
     * Same flow for ServicePriority records into ServicePriorityCache, with false for a null or
     * empty parse and for a -1 write result.
     */
    public static boolean importServicePriorities(String servicePriorityJson) {
        List<ServicePriority> servicePriorityList = JsonUtils.fromJsonArray(servicePriorityJson, ServicePriority.class);
        if (servicePriorityList == null || servicePriorityList.isEmpty()) {
            Logger.warn(logTag, "servicePriorityJson convert servicePriorityList is null");
            return false;
        }
        List<ContentValues> contentValueList = servicePriorityList.stream().map(ServicePriority::toContentValues)
                .collect(Collectors.toList());
        long result = Container.getInstance().getComponentByClass(ServicePriorityCache.class).insertOrUpdate(contentValueList);
        Logger.info(logTag, "insert service priority list num is:%d",result);
        return result != -1;
    }
}
