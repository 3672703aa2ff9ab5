package com.huawei.atom.decisionflow;

import com.huawei.atom.decisionfilow.SuggestionDbMigrateOperator;
import com.huawei.decision.database.DecisionDbMigrateOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Helper for operating databases migration
 *
 */
public class DatabaseMigrateHelper {
    /**
     * Fixed at class load; add a new database's operator here to include it in runMigrations.
     */
    private static List<DatabaseMigrateOperator> migrators = new ArrayList<DatabaseMigrateOperator>() {
        {
            add(new SuggestionDbMigrateOperator());
            add(new DecisionDbMigrateOperator());
        }
    };

    /**
     * Run all databases migrations
     *
     * @param future Future to identify whether it is finished
     */
    public static void runMigrations(CompletableFuture<Boolean> future) {
        // Runs in list order, SuggestionDb first; a migrate that throws stops the rest and leaves
        // the future incomplete.
        migrators.forEach(DatabaseMigrateOperator::migrate);
        // Completed only after every migrator returned, so waiters never see true before all
        // migrations ran.
        future.complete(Boolean.TRUE);
    }
}
