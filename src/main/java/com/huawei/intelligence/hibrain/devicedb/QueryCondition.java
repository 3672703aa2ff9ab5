/*
 * Appends SQL keywords, names and "?" placeholders to one string in call order, while arg collects
 * the bound values in a separate list; asSql and getArgs read both back. It checks no syntax, so
 * callers must chain the pieces in a valid order and give one arg per placeholder, in the same
 * order.
 */
package com.huawei.intelligence.hibrain.devicedb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

public class QueryCondition {
    private StringBuilder sqlBuilder = new StringBuilder();
    /**
     * Values for the "?" placeholders, in the order arg was called.
     */
    private List<String> args = new ArrayList<>();

    private static final String AND = " AND ";
    private static final String DELETE_FROM = "DELETE FROM ";
    /**
     * Each comparison constant carries its own placeholder, so pair each with exactly one arg
     * call; IS_NULL has none.
     */
    private static final String EQUAL_TO = " = ?";
    private static final String FROM = " FROM ";
    private static final String GLOB = " GLOB ?";
    private static final String GREATER_THAN = " > ?";
    private static final String GREATER_THAN_OR_EQUAL_TO = " >= ?";
    private static final String IN = " IN ";
    private static final String IS_NULL = " is null";
    private static final String LESS_THAN = " < ?";
    private static final String LESS_THAN_OR_EQUAL_TO = " <= ?";
    private static final String NOT = " NOT ";
    private static final String OR = " OR ";
    private static final String SELECT = "SELECT ";
    private static final String SELECT_ALL_FROM = "SELECT * FROM ";
    private static final String WHERE = " WHERE ";

    private QueryCondition() {}

    public static QueryCondition builder() {
        return new QueryCondition();
    }

    public QueryCondition and() {
        sqlBuilder.append(AND);
        return this;
    }

    /**
     * Adds only the bound value; the comparison adds the placeholder. Example:
     * param("name").equalTo().arg("x") gives "name = ?" with args ["x"].
     */
    public QueryCondition arg(@NonNull String columnValue) {
        args.add(columnValue);
        return this;
    }

    public String asSql() {
        return sqlBuilder.toString();
    }

    public QueryCondition deleteFrom() {
        sqlBuilder.append(DELETE_FROM);
        return this;
    }

    public QueryCondition equalTo() {
        sqlBuilder.append(EQUAL_TO);
        return this;
    }

    public QueryCondition from() {
        sqlBuilder.append(FROM);
        return this;
    }

    /**
     * Builds a new array on each call.
     */
    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    public QueryCondition glob() {
        sqlBuilder.append(GLOB);
        return this;
    }

    public QueryCondition greaterThan() {
        sqlBuilder.append(GREATER_THAN);
        return this;
    }

    public QueryCondition greaterThanOrEqualTo() {
        sqlBuilder.append(GREATER_THAN_OR_EQUAL_TO);
        return this;
    }

    /**
     * 根据Collection<String>构建SQL语句的IN情况，例如" IN ('a','b','c') "
     * @param collection 一串字符串集合
     * @return this
     */
    public QueryCondition in(@NonNull Collection<String> collection) {
        // Inlines the values as quoted literals rather than bound args, with each single quote
        // doubled. Example: [a, it's] gives " IN ('a','it''s') ". A null element becomes 'null',
        // and an empty collection gives " IN () ".
        StringBuilder builder = new StringBuilder("(");
        int index = 0;
        for (String value : collection) {
            // 单引号转义，防止SQL注入
            builder.append("'").append(value == null ? null : value.replace("'", "''")).append("'");
            index++;
            // Comparing the running count with size() keeps a comma from following the last value.
            if (index != collection.size()) {
                builder.append(",");
            }
        }
        builder.append(")");
        sqlBuilder.append(IN).append(builder.toString()).append(" ");
        return this;
    }

    public QueryCondition isNull() {
        sqlBuilder.append(IS_NULL);
        return this;
    }

    public QueryCondition lessThan() {
        sqlBuilder.append(LESS_THAN);
        return this;
    }

    public QueryCondition lessThanOrEqualTo() {
        sqlBuilder.append(LESS_THAN_OR_EQUAL_TO);
        return this;
    }

    public QueryCondition not() {
        sqlBuilder.append(NOT);
        return this;
    }

    public QueryCondition or() {
        sqlBuilder.append(OR);
        return this;
    }

    public QueryCondition param(@NonNull String columnName) {
        sqlBuilder.append(columnName);
        return this;
    }

    public QueryCondition select() {
        sqlBuilder.append(SELECT);
        return this;
    }

    public QueryCondition selectAllFrom() {
        sqlBuilder.append(SELECT_ALL_FROM);
        return this;
    }

    public QueryCondition table(@NonNull String table) {
        sqlBuilder.append(table);
        return this;
    }

    public QueryCondition where() {
        sqlBuilder.append(WHERE);
        return this;
    }
}
