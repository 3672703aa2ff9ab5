/*
 * Stores a string table built from a query reply's "columns" and "data" lists, then lets
 * preprocessors read and write cells, hide rows and columns, and set an upload order before it
 * becomes upload text. Each row is a list of strings indexed through columnIndex, with a parallel
 * rowLabels list. Both output paths, toReportDataList and getRequestData, skip hidden rows and
 * join a row's visible columns with "|", following uploadOrder when it is set. Adding a column
 * appends an empty cell to every existing row.
 */
package com.huawei.agent.generatedata.dataupload.data;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;
import com.huawei.dis.data.ReportData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * 加工后形成的上传数据与查询关联图返回的 Intent 的内容, 以及预测请求结构都使用这一数据结构，用于缓存从
 * 查询关联图返回的 Intent 的内容, 以及预测请求结构.
 *
 */

public class SeRecData {
    /**
     * One shared instance for no data; its lists are fresh ArrayLists, so a column added through
     * it is seen by every holder of empty.
     */
    public static final SeRecData empty = new SeRecData(Collections.emptyList(), Collections.emptyList());

    private static final String logTag = "SeRecData";
    // 列名称到列号的映射
    private Map<String, Integer> columnIndex;
    // columns 保存 column 标签
    private List<String> columns;
    // 隐藏不需要上传的列类型
    private Set<String> hiddenColumns;
    // 请求Hiai上传的列顺序
    private List<String> uploadOrder;
    // 隐藏不需要上传的行
    private Set<Integer> hiddenRows;
    // 多行数据，每一行数据物理保存，均为 String 类型
    private List<List<String>> rows;
    // ReportingData (SERecPackageData) 包数据集合. 行标签
    private List<String> rowLabels;

    /**
     * HiAiData constructor. 使用 column 列表和 data 列表进行构造.
     */
    public SeRecData(@NonNull List<?> columns, @NonNull List<?> data) throws IllegalArgumentException {
        // Capacity of 1.5 times the column count, e.g. 8 columns give 12.
        this.columnIndex = new HashMap<>(columns.size() + columns.size() / 2);
        this.columns = new ArrayList<>(columns.size());
        this.hiddenColumns = new HashSet<>(columns.size());
        this.hiddenRows = new HashSet<>(data.size());
        this.rows = new ArrayList<>(data.size());
        this.rowLabels = new ArrayList<>(data.size());

        // Every column name is checked before any is added, so a non-string name fails before any
        // column is stored.
        if (!columns.stream().allMatch(SeRecData::isStringValue)) {
            throw new IllegalArgumentException("Construct HiAiData with invalid columns");
        }

        columns.forEach(this::addColumn);
        // Row lengths are not checked against the column count, so a short row makes getCell throw
        // IndexOutOfBoundsException.
        data.forEach(this::addRow);
    }

    private static boolean isStringValue(Object column) {
        return column instanceof String;
    }

    /**
     * addRow，行必须是 List，否则跳过.
     */
    private void addRow(Object row) {
        // A non-list row is dropped, so getRowCount can be lower than data.size().
        if (!(row instanceof List)) {
            Logger.warn(logTag, "the row is not List, is skipped");
            return;
        }

        List<?> rowData = (List<?>) row;
        rows.add(toStringRow(rowData));
        // Each row starts with an empty label, keeping rowLabels index-aligned with rows.
        rowLabels.add("");
    }

    private ArrayList<String> toStringRow(List<?> row) {
        ArrayList<String> stringRow = new ArrayList<String>(row.size());
        row.forEach(value -> addStringCell(stringRow, value));
        return stringRow;
    }

    private void addColumn(Object column) {
        String columnName = (String) column;
        // A duplicate name keeps both list entries, but the map points to the later one, e.g.
        // ["a","b","a"] maps "a" to 2.
        columnIndex.put(columnName, columns.size());
        columns.add(columnName);
    }

    /**
     * 支持根据内容生成HiAiData.
     *
     * @param map 上传或预测的内容，都要求内涵两个字段data 和 columns
     * @return HiAiData.
     */
    public static SeRecData fromMap(Map map) {
        // Null or empty input gives the shared empty instance.
        if (map == null || map.isEmpty()) {
            return empty;
        }

        Object dataObj = map.get("data");
        Object keyObj = map.get("columns");
        if (!(dataObj instanceof List) || !(keyObj instanceof List)) {
            Logger.warn(logTag, "dataObj or keyObj is not list");
            return empty;
        }

        List dataList = (List) dataObj;
        List columnList = (List) keyObj;

        Logger.debug(logTag, "correlationData.getColumns() : %s", columnList);
        Logger.debug(logTag, "correlationData.getData() size : %s", dataList.size());

        // Can throw IllegalArgumentException from the constructor for non-string columns or cells.
        return new SeRecData(columnList, dataList);
    }

    private int getColumnIndex(@NonNull String columnName) {
        // -1 marks a missing column.
        return this.columnIndex.getOrDefault(columnName, -1);
    }

    private void addStringCell(ArrayList stringRow, Object value) {
        if (value instanceof String) {
            stringRow.add((String) value);
        } else if (value == null) {
            stringRow.add("");
        } else {
            throw new IllegalArgumentException("Construct HiAiData with invalid data");
        }
    }

    /**
     * 返回列编号，列不存在时追加该列.
     */
    public int getOrAddColumnIndex(@NonNull String columnName) {
        // The new index equals the list size, the position at which the column is appended.
        if (this.columnIndex.putIfAbsent(columnName, this.columns.size()) == null) {
            this.columns.add(columnName);
            // if insert a new column in HiAiData，then append a empty value to every row.
            this.rows.forEach(it -> it.add(""));
        }
        // Example: with columns [a,b] and two rows, asking for "c" maps it to 2, appends it and
        // gives each row a third "" cell, then returns 2.
        return this.columnIndex.get(columnName);
    }

    /**
     * 设定上传列的顺序.
     */
    public void setUploadOrder(List<String> orderList) {
        this.uploadOrder = orderList;
    }

    /**
     * 设置指定列，指定行的值.
     */
    public void setCell(int index, @NonNull String columnName, String value) {
        // Unlike getCell, a missing column is created here rather than rejected.
        if (index >= rows.size() || index < 0) {
            throw new IllegalArgumentException("index out of bound in HiAiData");
        }
        int columnIndex = getOrAddColumnIndex(columnName);
        if (columnIndex < 0) {
            Logger.warn(logTag, "columns does not exist in HiAiData");
            return;
        }
        this.rows.get(index).set(columnIndex, value);
    }

    public void setRowLabel(int index, String value) {
        // No bounds check here; an index outside rows makes List.set throw
        // IndexOutOfBoundsException.
        this.rowLabels.set(index, value);
    }

    /**
     * 返回指定列 指定行的值.
     */
    public String getCell(int index, @NonNull String columnName) {
        if (index >= this.rows.size() || index < 0) {
            throw new IllegalArgumentException("index out of bound in HiAiData");
        }

        int columnIndex = getColumnIndex(columnName);
        if (columnIndex < 0) {
            // A missing column throws instead of being added, so reads never change the table.
            throw new IllegalArgumentException("columns does not exist in HiAiData");
        }
        return this.rows.get(index).get(columnIndex);
    }

    public int getRowCount() {
        return this.rows.size();
    }

    /**
     * 隐藏列，调整为不需要上传的列名.
     */
    public void hideColumns(@NonNull List<String> keys) {
        // Hidden by name; a name that is not a column has no effect until such a column exists,
        // and hidden cells stay readable through getCell.
        hiddenColumns.addAll(keys);
    }

    /**
     * 返回可见的列名称.
     */
    public List<String> getVisibleColumns() {
        return this.columns
                .stream()
                .filter(this::isColumnShown)
                .collect(Collectors.toList());
    }

    private boolean isColumnShown(String column) {
        return !hiddenColumns.contains(column);
    }

    /**
     * 返回隐藏（不需要上传）的行
     */
    public Set<Integer> getHiddenRows() {
        // Returns the live set, so changes made by the caller hide or show rows directly.
        return this.hiddenRows;
    }

    /**
     * 将某行设定为隐藏.
     */
    public void hideRow(int index) {
        // Any int is accepted, even one outside the row range; such an entry hides nothing.
        hiddenRows.add(index);
    }

    /**
     * check 指定行是否被隐藏.
     */
    public boolean isRowHidden(int index) {
        return hiddenRows.contains(index);
    }

    /**
     * 返回需记录在包数据表格（ReportingData之 SERecPackageData）的有效数据的集合.
     *
     * @return 返回 某一可见的行，生成一个 用于上传包数据的 List<ReportData>.
     */
    public List<ReportData> toReportDataList() {
        Logger.debug(logTag, "ReportingData hideCol = %s", hiddenColumns.toString());
        // Example: three rows with row 1 hidden give two ReportData entries, for rows 0 and 2,
        // each carrying that row's label.
        return IntStream.range(0, rows.size()).filter(this::isRowVisibleForReport).mapToObj(this::toReportData)
                .collect(Collectors.toList());
    }

    private boolean isRowVisibleForReport(int row) {
        return !isRowHidden(row);
    }

    private ReportData toReportData(int row) {
        return new ReportData(joinRowValues(rows.get(row)), rowLabels.get(row));
    }

    /**
     * @param row 一个多维数组的其中一行
     * @return 根据 List<列名> 将其每列的 值 合并（如果存在order参数，则按照order进行上传，否则按照默认顺序（关联图调用中配置的columns）进行上传）
     * 成一个 String 返回.
     */
    private String joinRowValues(List<String> row) {
        // A row with no cells gives "", even if uploadOrder names columns.
        if (row == null || row.isEmpty()) {
            return "";
        }

        List<String> myValues; // 只包含HiAiData需要上传的数据
        if (this.uploadOrder != null) {
            Logger.info(logTag, "The upload ordered list has been setting-up.");
            // Names in uploadOrder that are not yet columns are added through getOrAddColumnIndex,
            // which appends "" to every row, so they yield an empty field and widen the table.
            // Example: columns [a,b], row ["1","2"] and order [b,x,a] give "2||1", and the row
            // becomes ["1","2",""].
            myValues = this.uploadOrder.stream()
                    .filter(this::isOrderedColumnVisible).map(column ->
                            valueForOrderedColumn(row, column)).collect(Collectors.toList());
        } else {
            // Without uploadOrder the construction order is used; a duplicated column name outputs
            // the later column's value twice, e.g. ["a","b","a"] with row ["1","2","3"] gives
            // "3|2|3".
            myValues = this.columns.stream().filter(this::isColumnVisible).map(column ->
                    valueForColumn(row, column)).collect(Collectors.toList());
        }
        return String.join("|", myValues);
    }

    private boolean isColumnVisible(String column) {
        return !hiddenColumns.contains(column);
    }

    private String valueForColumn(List<String> row, String column) {
        // Every name here is already a column, so the lookup never adds one.
        return row.get(getOrAddColumnIndex(column));
    }

    private boolean isOrderedColumnVisible(String column) {
        return !this.hiddenColumns.contains(column);
    }

    private String valueForOrderedColumn(List<String> row, String column) {
        return row.get(getOrAddColumnIndex(column));
    }

    /**
     * 返回需要上传的请求结构.
     *
     * @return 一个上传/预测 请求结构的 data部分对应的数据结构.
     */
    public String getRequestData() {
        Logger.debug(logTag, "RequestData hideCol = %s", hiddenColumns.toString());
        List<List<String>> requestData = getRequestRows();
        if (requestData == null || requestData.isEmpty()) {
            return "";
        }
        // Only the last visible row is sent, e.g. three rows with row 2 hidden send row 1; the
        // result is "" when every row is hidden or there are none.
        return joinRowValues(requestData.get(requestData.size() - 1));
    }

    /**
     * 返回未隐藏的行.
     *
     * @return 未隐藏的行数据.
     */
    public List<List<String>> getRequestRows() {
        // Hidden columns are not removed here, and the outer list is new but each element is the
        // stored row list itself, so editing it edits this table.
        return IntStream.range(0, this.rows.size()).filter(this::isRowVisibleForRequest).
                mapToObj(this::getRow).collect(Collectors.toList());
    }

    private boolean isRowVisibleForRequest(int row) {
        return !this.isRowHidden(row);
    }

    private List<String> getRow(int row) {
        return this.rows.get(row);
    }
}
