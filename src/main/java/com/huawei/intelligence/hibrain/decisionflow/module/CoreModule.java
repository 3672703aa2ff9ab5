/*
 * Registers the decisionflow core into the container. It fills an ActionRegistry with action names
 * in the global namespace and eagerly registers the data loader registry, data cache, element
 * parser factory, engine and engine context. Parsers, template and instance managers, caches and
 * the combined state listener are registered lazily. It also supplies default no-op or empty
 * implementations for the L2 template cache, instance repository, secure stream factory and both
 * execution listeners. DeviceModule registers other implementations under several of these same
 * classes.
 */
package com.huawei.intelligence.hibrain.decisionflow.module;

import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngine;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngineContext;
import com.huawei.intelligence.hibrain.decisionflow.DecisionflowEngineExecutionListener;
import com.huawei.intelligence.hibrain.decisionflow.kernel.CachePolicies;
import com.huawei.intelligence.hibrain.decisionflow.kernel.CachePolicy;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowActivator;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowDataCache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceExecutionListener;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceManager;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceRepository;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowInstanceStateListener;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateL1Cache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateL2Cache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateManager;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateResolver;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActivateDecisionflowAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ExecuteAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ExecuteWithLockingCachedValueAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.FilterAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.GroupAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ImportClassAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.MergeAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ParallelAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.SendEventAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.SetCandidateAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.SetVariableAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.SortAction;
import com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader.DataLoaderRegistry;
import com.huawei.intelligence.hibrain.decisionflow.parser.DecisionflowTemplateDependencyResolver;
import com.huawei.intelligence.hibrain.decisionflow.parser.DecisionflowTemplateXmlParser;
import com.huawei.intelligence.hibrain.decisionflow.parser.elementparser.ElementParserFactory;
import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStreamFactory;
import com.huawei.intelligence.module.AbstractModule;

public class CoreModule extends AbstractModule {
    /**
     * DeviceModule repeats this literal, so the two must stay equal for both modules' actions to
     * land in one namespace.
     */
    private static final String GLOBAL_NAME_SPACE = "decisionflow_global_namespace";

    private ActionRegistry createActionRegistry() {
        return new ActionRegistry();
    }

    private DecisionflowTemplateResolver resolveTemplateManager() {
        // The resolver is the template manager component itself, cast to the resolver type, not a
        // separate object.
        return (DecisionflowTemplateResolver) getContainer().getComponentByClass(DecisionflowTemplateManager.class);
    }

    private DecisionflowInstanceStateListener createInstanceStateListener() {
        // Both managers are fetched when this lazy listener is first requested, not when
        // registerAllComponents runs.
        DecisionflowInstanceManager decisionflowInstanceManager = getContainer().getComponentByClass(DecisionflowInstanceManager.class);
        DecisionflowTemplateManager decisionflowTemplateManager = getContainer().getComponentByClass(DecisionflowTemplateManager.class);
        // The composed listener is built with andThen on the instance manager, with the template
        // manager as the second part.
        return decisionflowInstanceManager.andThen(decisionflowTemplateManager);
    }

    @Override
    public void registerAllComponents() {
        // The registry is registered before it is filled; it is the same object, so the entries
        // added afterwards are what lookups see.
        ActionRegistry r = createActionRegistry();
        registerComponent(ActionRegistry.class, r);
        // Each string is the action name mapped to an action class, for example "sort" to
        // SortAction.
        r.put(GLOBAL_NAME_SPACE, "setVariableAs", SetVariableAction.class);
        r.put(GLOBAL_NAME_SPACE, "group", GroupAction.class);
        r.put(GLOBAL_NAME_SPACE, "filter", FilterAction.class);
        r.put(GLOBAL_NAME_SPACE, "execute", ExecuteAction.class);
        r.put(GLOBAL_NAME_SPACE, "merge", MergeAction.class);
        r.put(GLOBAL_NAME_SPACE, "setCandidate", SetCandidateAction.class);
        r.put(GLOBAL_NAME_SPACE, "sort", SortAction.class);
        r.put(GLOBAL_NAME_SPACE, "parallel", ParallelAction.class);
        r.put(GLOBAL_NAME_SPACE, "importClass", ImportClassAction.class);
        r.put(GLOBAL_NAME_SPACE, "activateDecisionflow", ActivateDecisionflowAction.class);
        r.put(GLOBAL_NAME_SPACE, "sendEvent", SendEventAction.class);
        // This name starts with an upper-case letter, unlike the others; it must be used exactly
        // as spelled here.
        r.put(GLOBAL_NAME_SPACE, "ExecuteWithLockingCachedValue", ExecuteWithLockingCachedValueAction.class);
        registerComponent(DataLoaderRegistry.class, new DataLoaderRegistry());
        registerComponent(DecisionflowDataCache.class, new DecisionflowDataCache());
        registerComponent(ElementParserFactory.class, ElementParserFactory.create());
        // Lazy registrations take a supplier instead of an object, so these constructors run only
        // when the component is first looked up.
        registerLazyComponent(DecisionflowTemplateXmlParser.class, DecisionflowTemplateXmlParser::new);
        registerLazyComponent(DecisionflowTemplateDependencyResolver.class, DecisionflowTemplateDependencyResolver::new);
        registerLazyComponent(DecisionflowTemplateManager.class, DecisionflowTemplateManager::new);
        registerLazyComponent(DecisionflowTemplateResolver.class, this::resolveTemplateManager);
        registerLazyComponent(DecisionflowTemplateL1Cache.class, DecisionflowTemplateL1Cache::new);
        registerLazyComponent(DecisionflowInstanceManager.class, DecisionflowInstanceManager::new);
        registerLazyComponent(DecisionflowTemplateResolver.class, this::resolveTemplateManager);
        // The engine must be registered here, before the DecisionflowActivator line below, because
        // that line looks it up.
        registerComponent(DecisionflowEngine.class, new DecisionflowEngine());
        registerComponent(DecisionflowEngineContext.class, new DecisionflowEngineContext());
        // DecisionflowActivator is served by the same engine object, not by a new instance.
        registerComponent(DecisionflowActivator.class, getContainer().getComponentByClass(DecisionflowEngine.class));
        registerLazyComponent(CachePolicy.Mapper.class, CachePolicies::new);
        // The defaults from here on are shared constants: NO_OP or EMPTY_REPOSITORY, plus the
        // default stream factory.
        registerComponent(DecisionflowTemplateL2Cache.class, DecisionflowTemplateL2Cache.NO_OP);
        registerComponent(DecisionflowInstanceRepository.class, DecisionflowInstanceRepository.EMPTY_REPOSITORY);
        registerComponent(SecureObjInStreamFactory.class, SecureObjInStreamFactory.DEFAULT_FACTORY);
        registerComponent(DecisionflowInstanceExecutionListener.class, DecisionflowInstanceExecutionListener.NO_OP);
        registerComponent(DecisionflowEngineExecutionListener.class, DecisionflowEngineExecutionListener.NO_OP);
        registerLazyComponent(DecisionflowInstanceStateListener.class, this::createInstanceStateListener);
    }
}
