/*
 * Typed reads of the current result row by column index, with getColumnIndex to resolve names and
 * isNull to detect SQL NULL.
 */
package com.huawei.intelligence.hibrain.devicedb;

public interface RowValues {
    byte[] getBlob(int columnIndex);

    int getColumnIndex(String columnName);

    double getDouble(int columnIndex);

    float getFloat(int columnIndex);

    int getInt(int columnIndex);

    long getLong(int columnIndex);

    String getString(int columnIndex);

    boolean isNull(int columnIndex);
}
