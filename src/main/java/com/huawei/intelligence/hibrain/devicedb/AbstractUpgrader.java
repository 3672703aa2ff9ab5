/*
 * Base Upgrader: setDatabase must be called before execute, which asserts the database is set and
 * only then delegates to the subclass's doExecute.
 */
package com.huawei.intelligence.hibrain.devicedb;

import com.huawei.intelligence.utils.exception.Assert;

public abstract class AbstractUpgrader implements Upgrader {
    protected Database database = null;

    @Override
    public void execute() {
        Assert.assertNotNull(database, "database has not been initialized!");
        doExecute();
    }

    @Override
    public void setDatabase(final Database database) {
        this.database = database;
    }

    @Override
    public boolean check() {
        // Accepts by default; a subclass returning false makes ModuleVersionManager roll back its
        // recorded version.
        return true;
    }

    protected abstract void doExecute();
}
