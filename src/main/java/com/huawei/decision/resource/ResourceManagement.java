/*
 * A component singleton for resources that the scheduler initializes eagerly. When its eager-init
 * hook runs, it builds a new DecisionEngineResMgr and runs its config load. It declares no
 * dependencies, and unmounting does nothing.
 */
package com.huawei.decision.resource;

import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.schedule.initialize.InitializeEager;

/**
 * 资源管理组件
 */
public class ResourceManagement extends Component implements InitializeEager {
    private static final ResourceManagement INSTANCE = new ResourceManagement();


    private ResourceManagement() {
        super(ComponentName.RESOURCE, ComponentType.ATOM_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    /**
     * 获取单例
     *
     * @return 资源管理单例对象
     */
    public static ResourceManagement getInstance() {
        return INSTANCE;
    }

    @Override
    public void onInitEager() {
        // Each call creates a new manager, but the state it applies lives in the static
        // DataEntityAs and DecisionEngineResourceAs holders.
        new DecisionEngineResMgr().initialize();
    }

    @Override
    public void setDependencies() {
    }

    @Override
    public void unMount() {
    }
}
