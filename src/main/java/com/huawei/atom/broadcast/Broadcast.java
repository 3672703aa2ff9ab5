/*
 * Exposes the broadcast feature as a lazily created singleton component, constructed with
 * ComponentName.BROADCAST and demand-start, demand-stop priority. It adds no behavior beyond that.
 */
package com.huawei.atom.broadcast;

import com.huawei.component.AtomComponent;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;

/**
 * Broadcast component
 */
public class Broadcast extends AtomComponent {
    /**
     * get instance
     * @return  broadcast instance
     */
    public static Component getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final Broadcast INSTANCE =
                new Broadcast();
    }

    private Broadcast() {
        super(ComponentName.BROADCAST, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }
}
