/*
 * Registers the suggestion database caches with the module framework. Each registerLazyComponent
 * call pairs a cache class, used as the lookup key, with a constructor reference instead of a
 * ready instance. As a result, none of the thirteen caches is built inside this method, and
 * construction is left to whatever later calls the supplier.
 */
package com.huawei.atom.database;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.module.AbstractModule;

public class SuggestionDbModule extends AbstractModule {
    private static final String TAG = "SuggestionDbModule";

    @Override
    public void registerAllComponents() {
        Logger.info(TAG, "registerAllComponents");
        // None of these calls constructs anything, so adding a cache here needs only its class and
        // a constructor that takes no arguments.
        registerLazyComponent(ServiceCache.class, ServiceCache::new);
        registerLazyComponent(IntentCache.class, IntentCache::new);
        registerLazyComponent(SceneCache.class, SceneCache::new);
        registerLazyComponent(EventRegisterCache.class, EventRegisterCache::new);
        registerLazyComponent(IntentServiceCache.class, IntentServiceCache::new);
        registerLazyComponent(SceneIntentCache.class, SceneIntentCache::new);
        registerLazyComponent(SceneRegisterCache.class, SceneRegisterCache::new);
        registerLazyComponent(SceneTimeCache.class, SceneTimeCache::new);
        registerLazyComponent(ServicePriorityCache.class, ServicePriorityCache::new);
        registerLazyComponent(FrequencyCache.class, FrequencyCache::new);
        registerLazyComponent(RulesHitCache.class, RulesHitCache::new);
        registerLazyComponent(SceneConfigsCache.class, SceneConfigsCache::new);
        registerLazyComponent(SceneFenceMappingCache.class, SceneFenceMappingCache::new);
    }
}
