/*
 * Registers the decision-flow reporting components with the module's container. Two components are
 * registered as instances created right here. The other five are registered as constructor
 * references, so those objects are not created while this method runs.
 */
package com.huawei.atom.decisionflow;

import com.huawei.atom.decisionflow.buscallreporter.BusCallInfoCache;
import com.huawei.atom.decisionflow.datareporter.DfReportingInfoDbCache;
import com.huawei.atom.decisionflow.datareporter.DfReportingInfoManager;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.atom.decisionflow.datareporter.HaReportInfoCache;
import com.huawei.dis.upload.DisReportDataCache;
import com.huawei.dis.upload.DisReportDataConsumer;
import com.huawei.intelligence.module.AbstractModule;

public class DecisionflowChinaModule extends AbstractModule {
    @Override
    public void registerAllComponents() {
        // These two constructors run as soon as registerAllComponents is called, whether or not
        // anything ever looks the components up.
        getContainer().register(DfReportingInfoManager.class, new DfReportingInfoManager());
        getContainer().register(DfReportingInfoDbCache.class, new DfReportingInfoDbCache());
        // From here on only suppliers are registered, so object creation is deferred.
        getContainer().registerSupplier(DisReportDataConsumer.class, DisReportDataConsumer::new);
        getContainer().registerSupplier(DisReportDataCache.class, DisReportDataCache::new);
        getContainer().registerSupplier(HaReportHelper.class, HaReportHelper::new);
        getContainer().registerSupplier(HaReportInfoCache.class, HaReportInfoCache::new);
        getContainer().registerSupplier(BusCallInfoCache.class, BusCallInfoCache::new);
    }
}
