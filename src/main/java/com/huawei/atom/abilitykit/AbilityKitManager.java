/*
 * Sets up ability-kit resources at eager startup as a single business component. The lazy holder
 * class creates the one instance on the first getInstance call. onInitEager then registers a
 * GroupRulesCache supplier with the shared container, so it can build that cache on request, and
 * afterwards pushes dispatch-engine resources.
 */
package com.huawei.atom.abilitykit;

import com.huawei.atom.abilitykit.database.GroupRulesCache;
import com.huawei.atom.abilitykit.idschannel.DispatchEngineResourceUtils;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.intelligence.component.Container;
import com.huawei.schedule.initialize.InitializeEager;

public class AbilityKitManager extends Component implements InitializeEager {
    private static final String TAG = "AbilityKitManager";

    /**
     * Private so instances come only from the holder; it fixes the component name, type and
     * on-demand start/stop priority.
     */
    private AbilityKitManager() {
        super(ComponentName.ABILITY_KIT_KIT_MANAGER, ComponentType.BUSINESS_CPT,
            ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    /**
     * 获取单实例
     *
     * @return Component
     */
    public static Component getInstance() {
        return AbilityKitManager.SingletonHolder.INSTANCE;
    }

    @Override
    public void setDependencies() {
    }

    @Override
    public void onInitEager() {
        Logger.info(TAG, "onInitEager");
        Container.getInstance().registerSupplier(GroupRulesCache.class, GroupRulesCache::new);
        DispatchEngineResourceUtils.registerResourceToIds();
    }

    private static class SingletonHolder {
        private static final AbilityKitManager INSTANCE = new AbilityKitManager();
    }
}
