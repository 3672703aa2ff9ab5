package com.huawei.atom.decisionflow;

/**
 * Database migration operator
 *
 *
 */
public interface DatabaseMigrateOperator {
    /**
     * Execute database migration
     */
    void migrate();
}
