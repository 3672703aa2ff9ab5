/*
 * Builds the decision flow engine as one process-wide component: construction wires modules,
 * factories and settings into the shared Container, and every later entry point only hands events
 * to one DfEventConsumer. In the main process onInit queues the full startup sequence and flushes
 * it, then tunes the database. The temp task process uses doInitSystemByTempTaskService,
 * onInitInTempTaskProcess and tempTaskExecute instead, all on the same consumer. Modules that may
 * be absent from the build are loaded by class name and skipped with a log line when missing.
 */
package com.huawei.atom.decisionflow;

import com.huawei.agent.DecisionflowAwareness;
import com.huawei.agent.UserProfileQuery;
import com.huawei.agent.database.SettingsCache;
import com.huawei.atom.awareness.hareporter.CaFenceReportingInfoDbCache;
import com.huawei.atom.decisionflow.encryptdb.EncryptDatabaseUtil;
import com.huawei.atom.decisionflow.idschannel.IntelligenceDataServiceImpl;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.kernel.event.DfEventConsumer;
import com.huawei.atom.decisionflow.kernel.event.PriorityDfEvent;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.atom.decisionflow.log.DecisionflowLoggerImpl;
import com.huawei.atom.decisionflow.operatedb.OperateAndroidDatabase;
import com.huawei.atom.decisionflow.util.DsSecureObjInStreamFactory;
import com.huawei.atom.loader.EncryptDataCacheDao;
import com.huawei.atom.loader.GeneralDataCacheDao;
import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.database.DsFactDataCache;
import com.huawei.decision.database.DsHiplaySelectFeedbackCache;
import com.huawei.decision.database.DsUserActionCache;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.awareness.AwarenessHub;
import com.huawei.intelligence.hibrain.decisionflow.idschannel.IntelligenceDataService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowResult;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateManager;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowTemplateResolver;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.module.CoreModule;
import com.huawei.intelligence.hibrain.decisionflow.module.DeviceAndroidModule;
import com.huawei.intelligence.hibrain.decisionflow.module.DeviceModule;
import com.huawei.intelligence.hibrain.decisionflow.userprofile.UserProfileService;
import com.huawei.intelligence.hibrain.decisionflow.util.security.SecureObjInStreamFactory;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.DatabaseSettings;
import com.huawei.intelligence.hibrain.devicedb.RecoveryHandler;
import com.huawei.intelligence.module.AbstractModule;
import com.huawei.intelligence.utils.log.LogUtils;
import com.huawei.profile.data.SubscriberRecordsCache;
import com.huawei.recsys.HwRecSysApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.mvel2.optimizers.OptimizerFactory;

public class Decisionflow extends Component {
    private static final String TAG = "Decisionflow";
    /**
     * One consumer shared by every entry point below; because the class is a singleton, all
     * callers in a process feed the same queue.
     */
    private DfEventConsumer eventConsumer = new DfEventConsumer();
    /**
     * Holder class idiom: INSTANCE is built on the first getInstance call, and JVM class
     * initialization runs the constructor once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final Decisionflow INSTANCE = new Decisionflow();
    }

    /**
     * Every registration and lookup in this class goes through the one global container returned
     * here.
     */
    private Container getContainer() {
        return Container.getInstance();
    }

    public static Decisionflow getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The registry must already be in the container; initActions is the last step of the
     * constructor, after all module registrations.
     */
    private void initActions() {
        final Registry actionRegistry = Container.getInstance().getComponentByClass(ActionRegistry.class);
        actionRegistry.put("decisionflow_global_namespace", "registerCaFence", RegisterCaFenceAction.class);
        actionRegistry.put("decisionflow_global_namespace", "unRegisterCaFence", UnRegisterCaFenceAction.class);
    }

    /**
     * Loads a module by fully qualified name so builds without it still start. Only subclasses of
     * AbstractModule are instantiated and registered; any other class is ignored without a log
     * line. A missing class or a failed instantiation is logged as an error and construction
     * continues.
     */
    private void initDecisionflowModule(String moduleName) {
        try {
            Class<?> moduleClass = Class.forName(moduleName);
            if (AbstractModule.class.isAssignableFrom(moduleClass)) {
                AbstractModule module = (AbstractModule) (moduleClass.newInstance());
                module.registerAllComponents();
            }
        } catch (ClassNotFoundException e) {
            Logger.error(TAG, "There is no class %s", moduleName);
        } catch (IllegalAccessException | InstantiationException e) {
            Logger.error(TAG, "Register all components failed for %s", moduleName);
        }
    }

    private void initEachModule() {
        // The two modules are tried independently; a missing first one does not stop the second.
        initDecisionflowModule("com.huawei.atom.decisionflow.DecisionflowChinaModule");
        initDecisionflowModule("com.huawei.atom.database.SuggestionDbModule");
    }

    /**
     * Register all components of the estimator module, if it is present.
     */
    private void initEstimatorModule() {
        // Unlike initDecisionflowModule there is no AbstractModule check: the class needs a public
        // no-argument constructor and a public registerAllComponents method, both found by
        // reflection.
        try {
            Class<?> estimatorModuleClass = Class.forName("com.huawei.estimator.EstimatorModule");
            Object object = estimatorModuleClass.getConstructor().newInstance();
            Method method = estimatorModuleClass.getMethod("registerAllComponents");
            method.invoke(object);
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException
            | IllegalAccessException | ClassNotFoundException exception) {
            // Every failure, including an exception thrown inside registerAllComponents and
            // wrapped in InvocationTargetException, produces this same warning and construction
            // continues.
            Logger.warn("Decision", "EstimatorModule does not exist");
        }
    }

    /**
     * Initialize the decision flow engine in the TempTaskService process.
     *
     * @return Result of each decision flow execution.
     */
    public CompletableFuture<List<CompletableFuture<DecisionflowResult>>> doInitSystemByTempTaskService() {
        // The prepare event is queued before the low-priority system-ready event, and only the
        // system-ready event's result future is returned.
        eventConsumer.enqueueEvent(DfEventBuilder.tempTaskPrepareEvent());
        final PriorityDfEvent priorityEvent = DfEventBuilder.systemReadyLowPriorityEvent();
        eventConsumer.enqueueEvent(priorityEvent);
        return priorityEvent.getEvent().getResultFuture();
    }

    /**
     * Only enqueues; nothing here starts processing, unlike tempTaskExecute, which posts and
     * drains in one call.
     */
    public void execute(PriorityDfEvent priEvent) {
        eventConsumer.enqueueEvent(priEvent);
    }

    public boolean isEventQueueEmpty() {
        return eventConsumer.isEventQueueEmpty();
    }

    @Override
    public void onInit() {
        // The startup sequence is queued in this fixed order before a single flush; when
        // needsResourceUpdate is true the resource update event takes the place of the
        // system-ready event, so exactly one of the two is queued.
        eventConsumer.enqueueEvent(DfEventBuilder.startupEvent());
        eventConsumer.enqueueEvent(DfEventBuilder.prepareEvent());
        eventConsumer.enqueueEvent(DfEventBuilder.preloadEvent());
        if (eventConsumer.needsResourceUpdate()) {
            eventConsumer.enqueueEvent(DfEventBuilder.resourceUpdateEvent());
        } else {
            eventConsumer.enqueueEvent(DfEventBuilder.systemReadyEvent());
        }
        eventConsumer.enqueueEvent(DfEventBuilder.mainProcessInitEvent());
        eventConsumer.enqueueEvent(DfEventBuilder.registerBroadcastEvent());
        eventConsumer.enqueueEvent(DfEventBuilder.commonRuleInitEvent());
        eventConsumer.enqueueEvent(DfEventBuilder.estimatorRegisteringEvent());
        // The flush comes only after all eight events are queued.
        eventConsumer.flush();
        this.getContainer().getComponentByClass(Database.class)
            .execSql("PRAGMA default_cache_size=128");
    }

    @Override
    public void onInitInTempTaskProcess() {
        // The constructor has already run for this instance, so this only flushes what earlier
        // calls such as doInitSystemByTempTaskService queued.
        eventConsumer.flush();
    }

    /**
     * Post the event to the event consumer in the temp task process and drain it.
     *
     * @param priEvent The event with high priority.
     */
    public void tempTaskExecute(PriorityDfEvent priEvent) {
        eventConsumer.postEventAndDrain(priEvent);
    }

    /**
     * No dependencies are declared; all wiring happens in the constructor.
     */
    @Override
    public void setDependencies() {
    }

    private Decisionflow() {
        // Registered as a permanent polymeric component under the DECISIONFLOW name.
        super(ComponentName.DECISIONFLOW, ComponentType.POLYMERIC_CPT, ComponentPriority.PERMANENT);

        // The logger provider is installed before any module registers its components.
        LogUtils.setLoggerProvider(new DecisionflowLoggerImpl());
        new CoreModule().registerAllComponents();
        new DeviceModule().registerAllComponents();
        new DeviceAndroidModule().registerAllComponents();

        // Outside the main process Database is bound to an OperateAndroidDatabase factory; in the
        // main process, or when no app instance exists, no Database binding is made here.
        if (HwRecSysApp.getInstance() != null && !(HwRecSysApp.getInstance()).isMainProcess()) {
            Logger.debug(TAG, "registerLazyComponent OperateAndroidDatabase");
            getContainer().registerSupplier(Database.class, OperateAndroidDatabase::new);
        }

        // The resolver is whatever the container holds for DecisionflowTemplateManager at the
        // moment the supplier is called.
        getContainer().registerSupplier(DecisionflowTemplateResolver.class,
            () -> getContainer().getComponentByClass(DecisionflowTemplateManager.class));
        getContainer().register(DatabaseSettings.class, new DsDbSettings());
        getContainer().register(RecoveryHandler.class, new DsDbRecoveryHandler());
        // Named binding, looked up by string rather than by type.
        getContainer().registerByName("decisionflowEngineThreadPool", ThreadPool.LIMITED_TASK_EXECUTOR);
        // The fence listener is set before the awareness singleton is published as the
        // AwarenessHub.
        DecisionflowAwareness.getInstance().setFenceListener(new DecisionflowAwareness.FenceListenerImpl());
        getContainer().register(AwarenessHub.class,DecisionflowAwareness.getInstance());
        getContainer().register(UserProfileService.class,new UserProfileQuery());
        getContainer().register(IntelligenceDataService.class, new IntelligenceDataServiceImpl());
        // Types from here on are registered with factories rather than ready-made instances.
        getContainer().registerSupplier(DecisionflowKeyValue.class, DecisionflowKeyValue::new);
        getContainer().registerSupplier(SecureObjInStreamFactory.class, DsSecureObjInStreamFactory::new);
        EncryptDatabaseUtil.registerComponents();
        getContainer().registerSupplier(EncryptDataCacheDao.class, EncryptDataCacheDao::new);
        getContainer().registerSupplier(GeneralDataCacheDao.class, GeneralDataCacheDao::new);
        getContainer().registerSupplier(DsFactDataCache.class, DsFactDataCache::new);
        getContainer().registerSupplier(DsHiplaySelectFeedbackCache.class, DsHiplaySelectFeedbackCache::new);
        getContainer().registerSupplier(DsUserActionCache.class, DsUserActionCache::new);
        getContainer().registerSupplier(SubscriberRecordsCache.class, SubscriberRecordsCache::new);
        getContainer().registerSupplier(CaFenceReportingInfoDbCache.class, CaFenceReportingInfoDbCache::new);
        getContainer().registerSupplier(SettingsCache.class, SettingsCache::new);
        // Process-wide MVEL setting: expressions compiled afterwards use the reflection-based
        // optimizer rather than generated bytecode.
        OptimizerFactory.setDefaultOptimizer(OptimizerFactory.SAFE_REFLECTIVE);
        // Optional modules and then actions come last, after every container binding above exists.
        initEachModule();
        initEstimatorModule();
        initActions();
    }
}
