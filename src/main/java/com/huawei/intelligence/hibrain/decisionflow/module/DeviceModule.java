/*
 * Adds device features on top of CoreModule. It appends awareness and user-profile action names to
 * the shared ActionRegistry in the global namespace. It then lazily registers database-backed
 * components: a resource info manager, a module version manager, the L2 template cache, the
 * instance repository and the engine execution listener. CoreModule registers no-op or empty
 * defaults under the same L2 cache, repository and engine listener classes.
 */
package com.huawei.intelligence.hibrain.decisionflow.module;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngineExecutionListener;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngineExecutionListenerImpl;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.DestroyAcfAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.HandleAcfAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.HandleRebindFailAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.InitAcfAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.QuerySnapshotAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.ReRegisterVolatileFencesAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.RegisterBatchFenceAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.RegisterFenceAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.UnregisterBatchFenceAction;
import com.huawei.intelligence.hibrain.decisionflow.awareness.actions.UnregisterFenceAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceRepository;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateL2Cache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.persistence.DecisionflowInstanceDbRepository;
import com.huawei.intelligence.hibrain.decisionflow.persistence.DecisionflowTemplateDbBasedL2Cache;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManagerDb;
import com.huawei.intelligence.hibrain.decisionflow.userprofile.QueryUpAction;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.intelligence.module.AbstractModule;

public class DeviceModule extends AbstractModule {
    /**
     * This must equal CoreModule's literal so these actions join the same namespace as the core
     * ones.
     */
    private static final String GLOBAL_NAME_SPACE = "decisionflow_global_namespace";

    private ModuleVersionManager createModuleVersionManager() {
        // Database is looked up only when the version manager is first requested;
        // DeviceAndroidModule registers a lazy Database component.
        return new ModuleVersionManager((Database) getContainer().getComponentByClass(Database.class));
    }

    @Override
    public void registerAllComponents() {
        // The registry comes from the container singleton, not getContainer(), and must already
        // have been registered by CoreModule before this runs.
        ActionRegistry r = (ActionRegistry) Container.getInstance().getComponentByClass(ActionRegistry.class);
        // These entries follow the CoreModule pattern: each name maps to the action class that a
        // flow step looks up by that name.
        r.put(GLOBAL_NAME_SPACE, "registerFence", RegisterFenceAction.class);
        r.put(GLOBAL_NAME_SPACE, "unregisterFence", UnregisterFenceAction.class);
        r.put(GLOBAL_NAME_SPACE, "registerBatchFence", RegisterBatchFenceAction.class);
        r.put(GLOBAL_NAME_SPACE, "unregisterBatchFence", UnregisterBatchFenceAction.class);
        r.put(GLOBAL_NAME_SPACE, "querySnapshot", QuerySnapshotAction.class);
        // queryUp maps to an action from the user-profile package; the other names here map to
        // awareness actions.
        r.put(GLOBAL_NAME_SPACE, "queryUp", QueryUpAction.class);
        r.put(GLOBAL_NAME_SPACE, "initAcf", InitAcfAction.class);
        r.put(GLOBAL_NAME_SPACE, "handleAcf", HandleAcfAction.class);
        r.put(GLOBAL_NAME_SPACE, "handleRebindFail", HandleRebindFailAction.class);
        r.put(GLOBAL_NAME_SPACE, "reRegisterVolatileFences", ReRegisterVolatileFencesAction.class);
        r.put(GLOBAL_NAME_SPACE, "destroyAcf", DestroyAcfAction.class);
        // Every registration from here on is lazy, so no database-backed object is built until it
        // is first looked up.
        registerLazyComponent(ResourceInfoManager.class, ResourceInfoManagerDb::new);
        registerLazyComponent(ModuleVersionManager.class, this::createModuleVersionManager);
        // Registered under the same class as CoreModule's NO_OP L2 cache, with a database-based
        // cache supplier.
        registerLazyComponent(DecisionflowTemplateL2Cache.class, DecisionflowTemplateDbBasedL2Cache::new);
        // Registered under the same class as CoreModule's EMPTY_REPOSITORY, with a database-backed
        // repository supplier.
        registerLazyComponent(DecisionflowInstanceRepository.class, DecisionflowInstanceDbRepository::new);
        // Registered under the same class as CoreModule's NO_OP engine execution listener, with
        // the Impl class as supplier.
        registerLazyComponent(DecisionflowEngineExecutionListener.class, DecisionflowEngineExecutionListenerImpl::new);
    }
}
