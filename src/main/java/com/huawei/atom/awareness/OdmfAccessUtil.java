/*
 * Sends an SQL query for a named database table to DataLoader and parses the JSON reply into an
 * OdmfResult wrapped in an Optional. The result type is a mutable holder nested in this utility.
 */
package com.huawei.atom.awareness;

import com.huawei.atom.loader.DataLoader;
import com.huawei.common.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class OdmfAccessUtil {
    /**
     * Shape of the parsed reply: data type, table name, column names, and data as a list of string
     * lists. JsonUtils.jsonToBean fills it from the JSON text.
     */
    public class OdmfResult {
        private int dataType;

        private String tableName;

        List<String> columnNames;

        List<List<String>> data;

        public List<String> getColumnNames() {
            return columnNames;
        }

        public List<List<String>> getData() {
            return data;
        }

        public int getDataType() {
            return dataType;
        }

        public String getTableName() {
            return tableName;
        }

        public void setColumnNames(List<String> columnNames) {
            this.columnNames = columnNames;
        }

        public void setData(List<List<String>> data) {
            this.data = data;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }
    }

    /**
     * The constructor is private because query is static.
     */
    private OdmfAccessUtil() {
    }

    /**
     * 查询odmf
     *
     * @param databaseName 目标表的数据库名
     * @param tableName 目标表的表名
     * @param sql 查询语句
     * @return odmf表结果
     */
    public static Optional<OdmfResult> query(String databaseName, String tableName, String sql) {
        // Arguments for the loader: mode 0, plus the database name, table name and SQL text passed
        // through as given.
        Map<String, Object> argevent = new HashMap<String, Object>();
        argevent.put("mode", 0);
        argevent.put("databaseName", databaseName);
        argevent.put("tableName", tableName);
        argevent.put("sql", sql);
        // The reply comes back as a JSON string. Parsing it, and handling a reply that cannot be
        // parsed, is left to JsonUtils.jsonToBean.
        String resultJson = DataLoader.getData("Ca.100000195", argevent);
        return JsonUtils.jsonToBean(resultJson, OdmfResult.class);
    }
}
