/*
 * Component singleton that reranks requests in the SortServices category. Its private constructor
 * registers suppliers for four caches in the shared Container, onInitEager creates and initializes
 * the PpsRerankModule, and setDependencies declares the context awareness component as a
 * prerequisite. The scheduler routes events through shouldHandle, and execute then posts a
 * switch-off error, stops when the module applies frequency control, or posts the module's rerank
 * result.
 */
package com.huawei.ppsrecommend;

import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.bean.FusedMessage;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.intelligence.component.Container;
import com.huawei.ppsrecommend.database.ModelInfoCache;
import com.huawei.ppsrecommend.database.PpsTagsIntentSimilarityCache;
import com.huawei.ppsrecommend.database.PpsTagsSimilarityCache;
import com.huawei.ppsrecommend.database.UpLabelValueCache;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;
import com.huawei.schedule.initialize.InitializeEager;

/**
 * PPS Rerank Component
 */
public class PpsRerank extends Component implements InitializeEager, Execute {
    /**
     * Error code posted by execute when the module reports rerank as switched off.
     */
    private static final int RERANK_SWITCH_OFF_CODE = -104;

    private static final String TAG = "PpsRerank";
    private static final String SORT_SERVICES_CATEGORY = "SortServices";
    private PpsRerankModule module;

    private Container getContainer() {
        return Container.getInstance();
    }

    public static Component getInstance() {
        return SingletonHolder.instance;
    }
    public PpsRerankModule getModule() {
        // Creates the module on first call without calling init, unlike onInitEager.
        if (module == null) {
            module = new PpsRerankModule();
        }
        return module;
    }
    @Override
    public void execute(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return;
        }
        // Reads the module field directly, so onInitEager or getModule must have set it first.
        if (module.isRerankDisabled()) {
            Logger.warn(TAG, "pps rerank switch off");
            // The event still gets a response: an error carrying -104 and an empty FusedMessage.
            event.hasPosted(PpsRerankModule.errorResponse(RERANK_SWITCH_OFF_CODE, FusedMessage.builder().build()));
            return;
        }
        // Nothing is posted here when the event is rejected.
        if (module.rejectIfOverLimit(event)) {
            Logger.warn(TAG, "pps rerank need frequency control");
            return;
        }
        event.hasPosted(module.rerank(event));
    }

    @Override
    public void onInitEager() {
        Logger.debug(TAG, "onInitEager");
        // The null check makes repeated calls do nothing, so init runs at most once through this
        // path.
        if (module == null) {
            module = new PpsRerankModule();
            module.init();
        }
    }

    @Override
    public void setDependencies() {
        Logger.debug(TAG, "setDependencies");
        int[] dependencies = {ContextAwareness.getInstance().getId()};
        Scheduler.getInstance().addDependencies(getId(), dependencies);
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        if (event == null) {
            Logger.warn(TAG, "event is null.");
            return false;
        }
        String category = event.getCategory();
        Object[] params = new Object[]{category, event.getId()};

        Logger.debug(TAG, "category,dataId : %s,%s", params);
        // Constant first, so a null category returns false.
        return SORT_SERVICES_CATEGORY.equals(category);
    }

    /**
     * The holder class delays creating the singleton, and the cache registrations in its
     * constructor, until getInstance is first called.
     */
    private static class SingletonHolder {
        private final static PpsRerank instance = new PpsRerank();
    }
    private PpsRerank() {
        super(ComponentName.PPS_ADS_RERANK, ComponentType.BUSINESS_CPT, ComponentPriority.PERMANENT);
        getContainer().registerSupplier(PpsTagsSimilarityCache.class, PpsTagsSimilarityCache::new);
        getContainer().registerSupplier(UpLabelValueCache.class, UpLabelValueCache::new);
        getContainer().registerSupplier(PpsTagsIntentSimilarityCache.class, PpsTagsIntentSimilarityCache::new);
        getContainer().registerSupplier(ModelInfoCache.class, ModelInfoCache::new);
    }

}
