/*
 * Registers the estimator service as a single instance on the global Container, and the estimator
 * and model repositories as suppliers of their database-backed implementations. It also registers
 * the default secure object stream factory and a batch-cached raw data component, which other
 * components later fetch through getComponent.
 */
package com.huawei.estimator.kernel;

import com.huawei.common.util.security.SecureObjInStreamFactory;
import com.huawei.estimator.kernel.data.BatchCachedRawData;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.module.AbstractModule;

/**
 * Module for Estimator.
 * Registers the estimator service, repositories and raw data components.
 *
 */
public class EstimatorModule extends AbstractModule {
    @Override
    public void registerAllComponents() {
        Container.getInstance().register(EstimatorService.class, new EstimatorService());
        getContainer().registerSupplier(EstimatorRepository.class, EstimatorDbRepository::new);
        getContainer().registerSupplier(ModelRepository.class, StandardModelDbRepository::new);
        getContainer().register(SecureObjInStreamFactory.class, SecureObjInStreamFactory.DEFAULT_FACTORY);
        registerComponent(RawData.class, new BatchCachedRawData());
    }
}
