/*
 * Gives the provider base class the AndroidDatabase component registered in the application
 * Container, so provider operations run against it.
 */
package com.huawei.atom.decisionflow.operatedb;

import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.devicedb.AndroidDatabase;

public class OperatingAndroidDatabaseProvider extends OperatingDatabaseProvider {
    @Override
    protected AndroidDatabase getDatabase() {
        return Container.getInstance().getComponent(AndroidDatabase.class);
    }
}
