/*
 * Gives the provider base class the database from EncryptDatabaseUtil, cast to AndroidDatabase, so
 * provider operations act on it.
 */
package com.huawei.atom.decisionflow.operatedb;

import com.huawei.atom.decisionflow.encryptdb.EncryptDatabaseUtil;
import com.huawei.intelligence.hibrain.devicedb.AndroidDatabase;

public class OperatingEncryptDatabaseProvider extends OperatingDatabaseProvider {
    @Override
    protected AndroidDatabase getDatabase() {
        return (AndroidDatabase) EncryptDatabaseUtil.getDatabase();
    }
}
