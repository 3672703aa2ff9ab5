/*
 * Stores a small matrix column by column, as a hash map from column index to a SparseVector
 * holding that column's row values. Row operations such as getRowView, updateRow and removeRow
 * work by walking every stored column. multiply and multiplyBinary take the dot product of each
 * stored column with the argument, giving one entry per column. Column universal indices, once
 * set, prune stored columns outside them and are attached to row views and products. Row universal
 * indices are only attached to column views. Stored vectors must be SparseVector instances.
 */
package com.huawei.estimator.util;

import com.huawei.intelligence.utils.exception.Assert;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

/**
 * Sparse Matrix接口实现.
 * 1. 提供Row为axis和Column为axis这两种方式的小规模矩阵.
 *
 * @param <R> 矩阵行参数
 * @param <C> 矩阵列参数
 */
public final class SparseMatrix<R extends Serializable, C extends Serializable> implements Matrix<R, C> {
    private static final long serialVersionUID = 1L;

    /**
     * 合法的列索引.
     */
    private Set<C> colUniversalIndices;

    /**
     * 合法的行索引.
     */
    private Set<R> rowUniversalIndices;

    /**
     * 对于A[n][m]，假设A按照Column中心存储
     * columns[i] 是一个向量存了第i列的n维数据.
     */
    private Map<C, SparseVector<R>> columns;

    /**
     * Default constructor.
     * <p>
     * 创建Sparse Matrix的时候只要随时定列值向量就可以.
     */
    @SuppressWarnings("unchecked")
    public SparseMatrix() {
        // Both universal index sets start as null, which the getters report as Optional.empty.
        this.columns = new HashMap<>();
    }

    /**
     * 转化为兼容的向量对象.
     * @param vector 待转换向量对象
     * @param <T> 合法向量对象
     * @return 兼容的稀疏向量对象
     */
    @SuppressWarnings("unchecked")
    private <T extends Serializable> SparseVector<T> asCompatibleVector(Vector<T> vector) {
        // Any other vector type is rejected through Assert, with its simple class name in the
        // message, before the cast.
        Assert.assertTrueFormatted(
                vector instanceof SparseVector,
                "The vector should be SparseVector in SparseMatrix but found %s",
                vector.getClass().getSimpleName());

        return (SparseVector<T>) vector;
    }

    private Vector<C> doMultiply(Vector<R> vector, Multiplier<R> multiplier) {
        SparseVector<C> result = new SparseVector<>();
        // Only stored columns are visited, each as the receiver of the multiplier. For example,
        // columns a={r1:2} and b={r1:1, r2:3} times {r1:1, r2:1} give {a:2, b:4}.
        columns.forEach((colIdx, colVector) -> result.setValue(colIdx, multiplier.multiply(colVector, vector)));

        // 如果行索引限定了每一行v[i]的有效性，向量乘法的时就会只考虑那些有效索引的行
        // 如果某个行的乘积为0，实际上会在result转化为SparseVector的时候被忽略掉
        result.setUniversalIndices(Optional.ofNullable(colUniversalIndices));
        return result;
    }

    /**
     * Lets multiply and multiplyBinary share doMultiply by passing Vector::multiply or
     * Vector::multiplyBinary.
     */
    private interface Multiplier<T extends Serializable> {
        double multiply(Vector<T> a, Vector<T> b);
    }

    /**
     * Precondition: colUniversalIndices must be non-null. Only setColUniversalIndices calls this,
     * and only after checking that.
     */
    private boolean isNotInColUniversalIndices(Map.Entry e) {
        return !this.colUniversalIndices.contains(e.getKey());
    }

    /**
     * 对每一列根据索引获取列向量.
     * @param colIndex 需要的列
     * @return 在{@code index}位置的列向量
     */
    private SparseVector<R> needCol(C colIndex) {
        // Get-or-create. An absent column is inserted empty, so the caller's write lands in the
        // map and the column then shows in getColIndices.
        SparseVector<R> columnVector = columns.get(colIndex);

        if (columnVector == null) {
            columnVector = new SparseVector<>();
            columns.put(colIndex, columnVector);
        }

        return columnVector;
    }

    @Override
    public void addCol(C col, Vector<R> vector) {
        // Adding and updating are the same operation, so an existing column at col is replaced
        // outright.
        updateCol(col, vector);
    }

    @Override
    public void addRow(R row, Vector<C> vector) {
        updateRow(row, vector);
    }

    @Override
    public void compact() {
        // Drops columns that removeRow or zero writes may have left empty. Without this step they
        // stay listed in getColIndices and are still visited by products.
        columns.values().removeIf(SparseVector::isEmpty);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SparseMatrix)) {
            return false;
        }

        final SparseMatrix<?, ?> other = (SparseMatrix<?, ?>) o;

        // Equality uses the same three parts as hashCode: the column map, then the row and column
        // universal Optionals.
        Object thisColumns = this.columns;
        Object otherColumns = other.columns;
        if (thisColumns == null) {
            if (otherColumns != null) {
                return false;
            }
        } else if (!thisColumns.equals(otherColumns)) {
            return false;
        }

        Optional<Set<R>> thisRowUniversalIndices = this.getRowUniversalIndices();
        Optional<?> otherRowUniversalIndices = other.getRowUniversalIndices();
        if (thisRowUniversalIndices == null) {
            if (otherRowUniversalIndices != null) {
                return false;
            }
        } else if (!thisRowUniversalIndices.equals(otherRowUniversalIndices)) {
            return false;
        }

        Optional<Set<C>> thisColUniversalIndices = this.getColUniversalIndices();
        Optional<?> otherColUniversalIndices = other.getColUniversalIndices();
        if (thisColUniversalIndices == null) {
            if (otherColUniversalIndices != null) {
                return false;
            }
        } else if (!thisColUniversalIndices.equals(otherColUniversalIndices)) {
            return false;
        }

        return true;
    }

    @Override
    public Set<C> getColIndices() {
        // A read-only live view of the map's keys, so it reflects later column additions and
        // removals.
        return Collections.unmodifiableSet(columns.keySet());
    }

    @Override
    public Optional<Set<C>> getColUniversalIndices() {
        return Optional.ofNullable(this.colUniversalIndices);
    }

    @Override
    public Vector<R> getColView(C colIndex) {
        SparseVector<R> columnVector = columns.get(colIndex);
        SparseVector<R> result;
        if (columnVector == null) {
            result = new SparseVector<>();
        } else {
            // The result is always a new SparseVector, so attaching the row universal indices
            // never alters the stored column object. A missing column gives an empty vector.
            result = new SparseVector<>(columnVector);
        }

        // 列视图的合法索引是矩阵的合法行索引和存储的列索引中最小的那个集合
        result.setUniversalIndices(getRowUniversalIndices());
        return result;
    }

    @Override
    public Set<R> getRowIndices() {
        Set<R> indices = new HashSet<>();
        // Builds a fresh union of every column's indices on each call.
        columns.values().forEach(sv -> indices.addAll(sv.getIndicesView()));

        return indices;
    }

    @Override
    public Optional<Set<R>> getRowUniversalIndices() {
        return Optional.ofNullable(this.rowUniversalIndices);
    }

    @Override
    public Vector<C> getRowView(R rowIndex) {
        SparseVector<C> result = new SparseVector<>();
        // Reads rowIndex from each stored column, so the view has one entry per stored column.
        columns.forEach((colIdx, colVector) -> result.setValue(colIdx, colVector.getValue(rowIndex)));

        // 因为行视图是合法的索引集合的交集，合法索引的行是有效的组成部分
        // 这个范围可以缩小到合法列索引和存储的列索引的交集，计算开销也不会太大
        result.setUniversalIndices(Optional.ofNullable(this.colUniversalIndices));
        return result;
    }

    @Override
    public double getValue(R rowIndex, C colIndex) {
        SparseVector<R> col = columns.get(colIndex);

        // A missing column reads as 0 and, unlike setValue, is not created.
        return col == null ? 0 : col.getValue(rowIndex);
    }


    @Override
    public int hashCode() {
        int result = 1;

        final int prime = 59;
        final Map<C, SparseVector<R>> thisColumns = this.columns;
        // 43 stands in for a null part, combined with prime 59.
        result = result * prime + (thisColumns == null ? 43 : thisColumns.hashCode());

        final Optional<Set<R>> thisRowUniversalIndices = this.getRowUniversalIndices();
        result = result * prime + (thisRowUniversalIndices == null ? 43 : thisRowUniversalIndices.hashCode());

        final Optional<Set<C>> thisColUniversalIndices = this.getColUniversalIndices();
        result = result * prime + (thisColUniversalIndices == null ? 43 : thisColUniversalIndices.hashCode());

        return result;
    }

    @Override
    public Vector<C> multiply(Vector<R> vector) {
        return doMultiply(vector, Vector::multiply);
    }

    @Override
    public Vector<C> multiplyBinary(Vector<R> vector) {
        return doMultiply(vector, Vector::multiplyBinary);
    }

    @Override
    public void removeCol(C col) {
        columns.remove(col);
    }

    @Override
    public void removeRow(R row) {
        // Each column stays in the map even when this empties it, until compact removes it.
        columns.values().forEach(sv -> sv.removeValue(row));
    }

    /**
     * 设置列的有效索引.
     * @param universalIndices 列索引
     */
    @Override
    public void setColUniversalIndices(@NonNull Optional<Set<C>> universalIndices) {
        // Optional.empty clears the restriction. A present set also deletes stored columns outside
        // it for good; columns {a, b, c} with set {a, c} lose b. The set applies only at this
        // moment, so later setValue or updateCol calls can still add columns outside it.
        this.colUniversalIndices = universalIndices.orElse(null);

        if (this.colUniversalIndices != null) {
            this.columns.entrySet().removeIf(this::isNotInColUniversalIndices);
        }
    }

    /**
     * 设置行的有效索引.
     * @param rowUniversalIndices 行索引
     */
    @Override
    public void setRowUniversalIndices(Optional<Set<R>> rowUniversalIndices) {
        // Only recorded, with no rows removed. It is read by getColView, equals and hashCode.
        this.rowUniversalIndices = rowUniversalIndices.orElse(null);
    }

    @Override
    public void setValue(R rowIndex, C colIndex, double value) {
        needCol(colIndex).setValue(rowIndex, value);
    }

    @Override
    public int size() {
        int len = 0;
        for (SparseVector<R> col : columns.values()) {
            // Counts stored entries, not rows times columns. Two columns of 2 and 1 entries give
            // 3.
            len += col.size();
        }

        return len;
    }

    @Override
    public String toString() {
        return "SparseMatrix(columns="
                + this.columns
                + ", rowUniversalIndices="
                + this.getRowUniversalIndices()
                + ", colUniversalIndices="
                + this.getColUniversalIndices()
                + ")";
    }

    @Override
    public void updateCol(C colIndex, @NonNull Vector<R> vector) {
        // The caller's vector object itself is stored, so later changes to it show in the matrix.
        this.columns.put(colIndex, asCompatibleVector(vector));
    }


    @Override
    public void updateRow(R rowIndex, @NonNull Vector<C> vector) {
        // Two passes. First, every existing column gets that.getValue(colIndex) at rowIndex, which
        // also overwrites columns the new row doesn't mention. Then columns met only in the
        // vector's entries are created.
        SparseVector<C> that = asCompatibleVector(vector);

        // 首先更新已经存在的列
        this.columns.forEach((colIndex, colValue) -> colValue.setValue(rowIndex, that.getValue(colIndex)));

        // 遍历vector中的非0值放置到未曾存在的列中
        for (Vector.Entry<C> e : vector) {
            SparseVector<R> col = columns.get(e.getIndex());
            // Columns already written by the first pass are skipped, so each column receives the
            // row value exactly once.
            if (col != null) {
                continue;
            }

            col = needCol(e.getIndex());
            col.setValue(rowIndex, e.getValue());
        }
    }
}
