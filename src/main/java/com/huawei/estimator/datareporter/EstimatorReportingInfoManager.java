package com.huawei.estimator.datareporter;

import com.huawei.intelligence.component.AbstractInitializableComponent;

/**
 * EstimatorReportingInfoManager.
 */
public class EstimatorReportingInfoManager extends AbstractInitializableComponent {
    /**
     * The manager owns the cache and creates its table during its own init.
     */
    private final EstimatorReportingInfoDbCache cache = new EstimatorReportingInfoDbCache();

    @Override
    protected void doInit() {
        cache.doInit();
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        // No components have to be initialised first, although the cache looks up Database and
        // ModuleVersionManager from the container.
        return new Object[0];
    }
}
