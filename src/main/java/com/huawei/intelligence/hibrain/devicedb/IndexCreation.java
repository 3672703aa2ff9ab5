/*
 * Builds a CREATE INDEX IF NOT EXISTS statement as text. createIndex starts it with the index and
 * table names, addColumn appends comma-separated column names, and asSql adds the closing
 * parenthesis and returns the string.
 */
package com.huawei.intelligence.hibrain.devicedb;

import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

public class IndexCreation {
    private static final String TAG = "IndexCreation";
    private boolean isFirstColumn = true;
    private boolean isCreateIndex;
    private StringBuilder buildingSql = new StringBuilder();

    public static IndexCreation createIndex(String table, String indexName) {
        Assert.assertTrue(!StringUtils.isEmpty(table), "table name should not be empty in create");
        Assert.assertTrue(!StringUtils.isEmpty(indexName), "index name should not be empty in create");

        IndexCreation creation = new IndexCreation();
        creation.isCreateIndex = true;
        creation.buildingSql.append("create index if not exists ").append(indexName).append(" on ").append(table).append(" (");

        return creation;
    }

    public IndexCreation addColumn(String columnName) {
        // Empty names are logged and skipped, and the first-column flag stays unchanged.
        if (StringUtils.isEmpty(columnName)) {
            Logger.trace(TAG, "column name should not be empty");
            return this;
        }

        // Example: addColumn("a") then addColumn("b") yields "... on t (a, b", and asSql then
        // closes it.
        if (!isFirstColumn) {
            buildingSql.append(", ");
        }
        buildingSql.append(columnName);
        isFirstColumn = false;

        return this;
    }

    public String asSql() {
        // Appends the parenthesis on each call, so call asSql only once per builder; only
        // createIndex sets isCreateIndex.
        buildingSql.append(isCreateIndex ? ")" : "");

        return buildingSql.toString();
    }
}
