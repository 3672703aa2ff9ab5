/*
 * Supplies ready-made Upgrader steps for database upgrades, each made by a static factory and run
 * against the database field inherited from AbstractUpgrader. The steps are meant to be registered
 * through UpgradeChainBuilder.then, which hands them the database before they run. Most steps
 * simply issue SQL in doExecute. The create-table step also overrides check, so it reports itself
 * done when its table exists. The text-column step queries the table's columns first and alters
 * only when the column is missing.
 */
package com.huawei.intelligence.hibrain.devicedb;

import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;

public class Upgraders extends ComponentAware {
    /**
     * The schema must come from Schema.create, since the check reads its table name, which alter
     * leaves null.
     */
    public static Upgrader createTableIfAbsent(@NonNull Schema schema) {
        return new CreateTableIfAbsentUpgrader(schema);
    }
    
    public static Upgrader dropTableIfPresent(@NonNull String tableName) {
        return new DropTableIfPresentUpgrader(tableName);
    }
    
    /**
     * Adds a text column to the table only where the table lacks it, so the step may follow a
     * schema that already lists the column.
     */
    public static Upgrader addTextColumn(@NonNull String tableName, @NonNull String column) {
        return new AddTextColumnUpgrader(tableName, column);
    }

    public static Upgrader executeIndexCreation(@NonNull IndexCreation indexCreation) {
        return new ExecuteIndexCreationUpgrader(indexCreation);
    }
    
    public static Upgrader executeSchema(@NonNull Schema schema) {
        return new ExecuteSchemaUpgrader(schema);
    }

    /**
     * Reads all rows of tableName with rowMapper and passes each mapped value to dataTransfer; the
     * step itself only reads.
     */
    public static <T> Upgrader transferData(@NonNull String tableName, @NonNull RowMapper<T> rowMapper,
            @NonNull Consumer<T> dataTransfer) {
        return new TransferDataUpgrader<T>(tableName, rowMapper, dataTransfer);
    }
    
    static class TransferDataUpgrader<T> extends AbstractUpgrader {
        private final Consumer<T> dataTransfer;
        
        private final RowMapper<T> rowMapper;
        
        private final String tableName;
        
        public TransferDataUpgrader(final String tableName, final RowMapper<T> rowMapper,
                final Consumer<T> dataTransfer) {
            this.tableName = tableName;
            this.rowMapper = rowMapper;
            this.dataTransfer = dataTransfer;
        }
        @Override
        public void doExecute() {
            // query all data using given rowMapper and transfer data 
            QueryCondition queryCondition = QueryCondition.builder().selectAllFrom().table(tableName);
            // rowQuery collects mapped rows into a map and only its values are used, so rows the
            // mapper stores under the same key reach dataTransfer once.
            Map<?, T> dataMap = database.rowQuery(queryCondition.asSql(), queryCondition.getArgs(), rowMapper);
            if (dataMap == null || dataMap.values().isEmpty()) {
                // there is no data to transfer !
                return;
            }
            dataMap.values().forEach(dataTransfer);
        }
    }
    
    static class ExecuteSchemaUpgrader extends AbstractUpgrader {
        private final Schema schema;
        
        public ExecuteSchemaUpgrader(final Schema schema) {
            this.schema = schema;
        }
        @Override
        public void doExecute() {
            // The SQL text is produced here at execution time via asSql, so the Schema has to be
            // fully built before the chain runs.
            database.execSql(schema.asSql());
        }
    }
    
    static class AddTextColumnUpgrader extends AbstractUpgrader {
        private final String tableName;

        private final String column;

        public AddTextColumnUpgrader(final String tableName, final String column) {
            this.tableName = tableName;
            this.column = column;
        }

        @Override
        public void doExecute() {
            Map<String, String> found = database.rowQuery("select name from pragma_table_info(?) where name = ?",
                    new String[] {tableName, column}, new RowMapper<String>() {
                        @Override
                        public void init(@NonNull RowValues row) {
                        }

                        @Override
                        public void mapRow(@NonNull RowValues row, @NonNull Map<String, String> cache) {
                            // The mapper ignores the row content and just records the column name,
                            // so a non-empty map means the column exists.
                            cache.put(column, column);
                        }
                    });
            if (found == null || found.isEmpty()) {
                // Example: for table "t" lacking "note", this runs "alter table t add note text".
                database.execSql(Schema.alter(tableName).addColumn(column).text().asSql());
            }
        }
    }

    static class ExecuteIndexCreationUpgrader extends AbstractUpgrader {
        private final IndexCreation indexCreation;
        
        public ExecuteIndexCreationUpgrader(final IndexCreation indexCreation) {
            this.indexCreation = indexCreation;
        }
        @Override
        public void doExecute() {
            database.execSql(indexCreation.asSql());
        }
    }
    
    static class CreateTableIfAbsentUpgrader extends AbstractUpgrader {
        
        private static final String TAG = "CreateTableIfAbsentUpgrader";
        
        private final Schema createTableSchema;
        
        public CreateTableIfAbsentUpgrader(final Schema createTableSchema) {
            this.createTableSchema = createTableSchema;
        }

        @Override
        public boolean check() {
            // The database must be set before check is called, otherwise this assertion fails.
            Assert.assertNotNull(database, "database has not been initialized!");
            // An existing table means the step counts as already applied, per the Upgrader.check
            // contract.
            return database.isTableExisted(createTableSchema.getTableName());
        }

        @Override
        public void doExecute() {
            database.createTableIfAbsent(createTableSchema);
        }
    }
    
    static class DropTableIfPresentUpgrader extends AbstractUpgrader {
        
        private static final String TAG = "DropTableIfPresentUpgrader";
        
        private final String tableName;
        
        public DropTableIfPresentUpgrader(final String tableName) {
            this.tableName = tableName;
        }

        @Override
        public void doExecute() {
            // IF EXISTS lets this statement run without error when the table is already absent.
            database.execSql("DROP TABLE IF EXISTS " + tableName);
        }
    }
}
