/*
 * A component started through eager initialization that sets up decision-engine resources.
 * Building the singleton registers suppliers for two database cache classes in the shared
 * container. onInitEager then delegates to DecisionBusinessResMgr.init. The component declares no
 * dependencies and does nothing on unmount.
 */
package com.huawei.decision.resource;

import com.huawei.atom.database.MaintainInfoCache;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.database.PoiSubRulesInfoCache;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.schedule.initialize.InitializeEager;

/**
 * 同步ids的资源文件版本，并更新内存
 */
public class IdsBusinessManagement extends Component implements InitializeEager {
    private IdsBusinessManagement() {
        // Constructor side effect: registering the cache suppliers happens once, when the singleton
        // holder class is first loaded.
        super(ComponentName.IDS_BUSINESS_RESOURCE, ComponentType.ATOM_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
        ComponentAware.getContainer().registerSupplier(PoiSubRulesInfoCache.class, PoiSubRulesInfoCache::new);
        ComponentAware.getContainer().registerSupplier(MaintainInfoCache.class, MaintainInfoCache::new);
    }

    /**
     * 获取单例
     *
     * @return IdsBusinessManagement单例
     */
    public static IdsBusinessManagement getInstance() {
        // Constructing the instance here is what triggers the supplier registration in the
        // constructor.
        return IdsBusinessManagement.InstanceHolder.instance;
    }

    @Override
    public void setDependencies() {

    }

    @Override
    public void onInitEager() {
        // Runs the whole decision resource registration sequence on the eager-initialization path.
        DecisionBusinessResMgr.getInstance().init();
    }

    @Override
    public void unMount() {
    }

    private static class InstanceHolder {
        private static final IdsBusinessManagement instance = new IdsBusinessManagement();
    }
}
