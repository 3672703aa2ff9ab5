/*
 * Migration operator for SuggestionDb whose migrate does no migration and only logs that it is
 * unsupported.
 */
package com.huawei.atom.decisionfilow;

import com.huawei.atom.decisionflow.DatabaseMigrateOperator;
import com.huawei.common.util.Logger;

/**
 * Execute database migration for SuggestionDb
 */
public class SuggestionDbMigrateOperator implements DatabaseMigrateOperator {
    @Override
    public void migrate() {
        Logger.info("SuggestionDb","Not support");
    }
}
