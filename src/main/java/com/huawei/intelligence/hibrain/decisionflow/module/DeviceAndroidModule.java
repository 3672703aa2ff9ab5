/*
 * Registers the Android database pieces. A default operation builder factory is added only when
 * none is present yet. AndroidDatabase is built lazily from the settings and recovery handler
 * components, and Database is registered through AndroidDatabase.asComponent.
 */
package com.huawei.intelligence.hibrain.decisionflow.module;

import com.huawei.intelligence.hibrain.devicedb.AndroidDatabase;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.DatabaseOperationBuilderFactory;
import com.huawei.intelligence.hibrain.devicedb.DatabaseSettings;
import com.huawei.intelligence.hibrain.devicedb.HwSqliteOperationBuilder;
import com.huawei.intelligence.hibrain.devicedb.RecoveryHandler;
import com.huawei.intelligence.module.AbstractModule;

public class DeviceAndroidModule extends AbstractModule {
    private AndroidDatabase createAndroidDatabase() {
        // Both lookups happen when AndroidDatabase is first requested, so DatabaseSettings and
        // RecoveryHandler must be registered by then.
        return new AndroidDatabase(getContainer().getComponentByClass(DatabaseSettings.class), getContainer().getComponentByClass(RecoveryHandler.class));
    }

    @Override
    public void registerAllComponents() {
        // The presence check keeps any factory registered earlier, so this default is used only as
        // a fallback.
        if (!getContainer().findComponent(DatabaseOperationBuilderFactory.class).isPresent()) {
            registerLazyComponent(DatabaseOperationBuilderFactory.class, () -> {
                return HwSqliteOperationBuilder.factory();
            });
        }
        registerLazyComponent(AndroidDatabase.class, this::createAndroidDatabase);
        registerLazyComponent(Database.class, AndroidDatabase::asComponent);
    }
}
