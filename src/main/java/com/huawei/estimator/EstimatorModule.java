/*
 * Wires the estimator feature into the component container. The kernel's own module registers its
 * components first. This module then adds a database manager, the raw data repository, the
 * reporting manager and a named thread pool, plus a supplier that builds the data service.
 */
package com.huawei.estimator;

import com.huawei.common.database.IDatabaseManager;
import com.huawei.common.database.IntelliRecomDatabaseManager;
import com.huawei.common.util.ThreadPool;
import com.huawei.estimator.datareporter.EstimatorReportingInfoManager;
import com.huawei.estimator.idschannel.EstimatorDataServiceImpl;
import com.huawei.estimator.kernel.data.RawDataRepository;
import com.huawei.estimator.kernel.data.RawDataRepositoryImpl;
import com.huawei.intelligence.module.AbstractModule;

/**
 * Registers the estimator components.
 */
public class EstimatorModule extends AbstractModule {
    @Override
    public void registerAllComponents() {
        // The kernel module has the same simple name as this class, so it has to be written fully
        // qualified here.
        new com.huawei.estimator.kernel.EstimatorModule().registerAllComponents();
        getContainer().register(IDatabaseManager.class, new IntelliRecomDatabaseManager());
        getContainer().register(RawDataRepository.class, new RawDataRepositoryImpl());
        getContainer().registerSupplier(EstimatorDataServiceImpl.class, EstimatorDataServiceImpl::new);
        getContainer().registerByName("estimatorThreadPool", ThreadPool.LIMITED_TASK_EXECUTOR);
        getContainer().register(EstimatorReportingInfoManager.class, new EstimatorReportingInfoManager());
    }
}
