/*
 * Registers the direct service as an on-demand business component. On eager initialization it
 * starts the controller manager and then the broadcast manager.
 */
package com.huawei.agent;

import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.recsys.broadcast.BroadCastManager;
import com.huawei.recsys.controller.ControllerManager;
import com.huawei.schedule.initialize.InitializeEager;

public class DirectService extends Component implements InitializeEager {
    /**
     * Returns the single instance, which the holder class creates on first access; JVM class
     * initialization makes that creation thread-safe.
     */
    public static Component getInstance() {
        return DirectService.SingletonHolder.instance;
    }

    /**
     * This component declares no dependencies.
     */
    @Override
    public void setDependencies() {
    }

    @Override
    public void onInitEager() {
        ControllerManager.getInstance().doInit();
        BroadCastManager.getInstance().doInit();
    }

    private DirectService() {
        super(ComponentName.DIRECT_SERVICE,
            ComponentType.BUSINESS_CPT,
            ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    private static class SingletonHolder {
        private static final DirectService instance = new DirectService();
    }
}
