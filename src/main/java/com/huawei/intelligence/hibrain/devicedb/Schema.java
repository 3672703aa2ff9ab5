/*
 * Builds SQL text for a create-table or add-column statement through chained calls on one
 * StringBuilder, without touching any database. A statement starts with create or alter, and each
 * addColumn starts a column definition. The type and constraint methods append their words to
 * whatever column was added last. asSql closes the statement and returns the text, so it is called
 * after every other part.
 */
package com.huawei.intelligence.hibrain.devicedb;

import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

/**
 * Schema builder only schema, no data.
 */
public class Schema {
    public static Schema alter(String table) {
        Assert.assertTrue(!StringUtils.isEmpty(table), "table name should not be empty in alter");
        Schema schema = new Schema();
        schema.isCreateTable = false;
        // Alter mode adds a single column, and tableName stays null:
        // alter("t").addColumn("c").text().asSql() gives "alter table t add c text" with no
        // parentheses.
        schema.builder.append("alter table ").append(table).append(" add ");
        return schema;
    }
    
    public static Schema create(String table) {
        Assert.assertTrue(!StringUtils.isEmpty(table), "table name should not be empty in create");
        Schema schema = new Schema();
        schema.isCreateTable = true;
        schema.tableName = table;
        // Example: create("t").addColumn("id").integer().primaryKey().addColumn("name").text()
        // followed by asSql gives "create table if not exists t (id integer primary key, name
        // text)".
        schema.builder.append("create table if not exists ").append(table).append(" (");
        return schema;
    }
    
    /**
     * appends a column name, separated by a comma from the previous one;
     * an empty name is logged and ignored
     *
     * @param column  column name
     * @return this
     */
    public Schema addColumn(String column) {
        if (StringUtils.isEmpty(column)) {
            Logger.trace(TAG, "column name should not be empty");
            return this;
        }
        // The comma is written before every column except the first, so no trailing comma is ever
        // left for asSql to strip.
        if (!isFirstColumn) {
            builder.append(", ");
        }
        builder.append(column);
        isFirstColumn = false;
        return this;
    }
    
    public String asSql() {
        // Only create mode has an open parenthesis to close; alter statements end as they stand.
        builder.append(isCreateTable ? ")" : "");
        return builder.toString();
    }
    
    public Schema autoIncrement() {
        return append(" autoincrement");
    }
    
    public Schema blob() {
        return append(" blob");
    }
    
    public Schema defaultInt(int defaultVal) {
        builder.append(" default ").append(defaultVal);
        return this;
    }
    
    /**
     * table name, only set in create mode
     *
     * @return the table name
     */
    public String getTableName() {
        return tableName;
    }
    
    public Schema integer() {
        return append(" integer");
    }
    
    public Schema nonNull() {
        return append(" not null");
    }
    
    public Schema primaryKey() {
        return append(" primary key");
    }
    
    public Schema text() {
        return append(" text");
    }

    /**
     * Table-level composite key: primaryKey("a", "b") appends ", primary key(a, b)". It writes its
     * own leading comma rather than going through addColumn, so it belongs after the last column
     * definition.
     */
    public Schema primaryKey(String ...columns) {
        if (columns == null) {
            Logger.trace(TAG, "columns should not be empty");
            return this;
        }
        String constraint = String.join(", ", columns);
        return append(", primary key(").append(constraint).append(")");
    }

    private Schema append(String str) {
        builder.append(str);
        return this;
    }
    
    private static final String TAG = "TableBuilder";
    
    private StringBuilder builder = new StringBuilder();
    
    private String tableName;
    
    private boolean isFirstColumn = true;
    
    private boolean isCreateTable;
}
