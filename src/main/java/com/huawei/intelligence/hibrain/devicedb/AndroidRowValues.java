/*
 * A read-only view of the current row of an Android Cursor, so RowMapper implementations can read
 * columns without touching Android types.
 */
package com.huawei.intelligence.hibrain.devicedb;

import android.database.Cursor;

public class AndroidRowValues implements RowValues {
    private final Cursor mCursor;

    /**
     * Holds the cursor without moving or closing it; the caller positions the cursor on each row
     * and closes it.
     */
    public AndroidRowValues(Cursor cursor) {
        mCursor = cursor;
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return mCursor.getBlob(columnIndex);
    }

    @Override
    public int getColumnIndex(String columnName) {
        // Cursor returns -1 for an absent column, so a mapper should look indexes up once in init
        // and then reuse them for every row.
        return mCursor.getColumnIndex(columnName);
    }

    @Override
    public double getDouble(int columnIndex) {
        return mCursor.getDouble(columnIndex);
    }

    @Override
    public float getFloat(int columnIndex) {
        return mCursor.getFloat(columnIndex);
    }

    @Override
    public int getInt(int columnIndex) {
        return mCursor.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return mCursor.getLong(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return mCursor.getString(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return mCursor.isNull(columnIndex);
    }
}
