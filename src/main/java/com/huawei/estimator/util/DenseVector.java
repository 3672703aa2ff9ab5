/*
 * Implements the integer-indexed Vector over a plain double array whose length is the vector size,
 * so every index from 0 to size-1 holds a value, zeros included. The index views and the iterator
 * simply enumerate 0..size-1. Arithmetic goes through asHomogeneousOne, which requires a
 * DenseVector of equal length. setSize and concat replace the backing array, while asDense, copy
 * and copyValues clone it.
 */
package com.huawei.estimator.util;

import com.huawei.intelligence.utils.exception.Assert;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

/**
 * 稠密向量的实现, 使用双精度数组支持（double[]）.
 */
public final class DenseVector implements Vector<Integer> {
    private static final long serialVersionUID = 1L;

    /**
     * 构建一个指定大小的稠密向量.
     * <p>
     * 稠密向量在获取值时间复杂度均摊为O(1)
     *
     * @param size 稠密向量大小
     */
    public DenseVector(int size) {
        // A negative size fails the assertion, and the new array starts all zeros.
        assertIsLegalSize(size);

        this.values = new double[size];
    }

    private double[] values;

    /**
     * 采用原生double数组构建稠密向量.
     *
     * @param values 向量值
     * @return 稠密向量
     */
    public static DenseVector asDense(double... values) {
        // The zero array allocated by the constructor is replaced by a clone, so later writes to
        // the caller's array don't reach the vector.
        DenseVector result = new DenseVector(values.length);
        result.values = values.clone();
        return result;
    }

    private DenseVector asHomogeneousOne(@NonNull Vector<Integer> vector) {
        // Both type and length must match. For example, multiplying a size-3 vector by a size-2
        // one fails here rather than indexing past the shorter array.
        Assert.assertTrueFormatted(vector instanceof DenseVector, "Could not operate with a non-DenseVector : %s", vector);

        DenseVector other = (DenseVector) vector;
        Assert.assertTrueFormatted(
                other.values.length == this.values.length,
                "Could not operate dense vectors different size : %d <-> %d",
                other.values.length,
                this.values.length);

        return other;
    }

    /**
     * 获取所有稠密向量中有效的非空索引.
     *
     * @param vectorSize 向量的尺寸
     * @return 非空索引
     */
    public static Set<Integer> asIndices(int vectorSize) {
        // LinkedHashSet keeps insertion order, so size 3 iterates {0, 1, 2} and size 0 gives an
        // empty set.
        Set<Integer> indices = new LinkedHashSet<>(vectorSize);

        for (int i = 0; i < vectorSize; ++i) {
            indices.add(i);
        }

        return indices;
    }

    private void assertIsLegalIndex(int index) {
        // Valid indices run from 0 to length-1, and both int getValue and int setValue check here
        // first.
        Assert.assertTrueFormatted(index >= 0 && index < values.length, "Index %d is out of bound [0, %d]", index,
                values.length);
    }

    /**
     * 检查向量尺度的合法性.
     *
     * @param size 向量尺度
     */
    public static void assertIsLegalSize(int size) {
        Assert.assertTrueFormatted(size >= 0, "The size of dense vector should be larger than or equal to 0 : %d", size);
    }

    @Override
    public void concat(Vector<Integer> other) {
        Assert.assertTrueFormatted(other instanceof DenseVector, "Could not concat with a non-DenseVector : %s", other);

        DenseVector that = (DenseVector) other;
        // Growing first keeps this vector's values at the front and zero-fills the tail, which the
        // copy then overwrites. For example, [1, 2] concat [3] becomes [1, 2, 0], and the copy at
        // offset 3 - 1 = 2 gives [1, 2, 3].
        setSize(this.values.length + that.values.length);
        System.arraycopy(that.values, 0, this.values, this.values.length - that.values.length, that.values.length);
    }

    @Override
    public Vector<Integer> copy() {
        return asDense(copyValues());
    }

    /**
     * 复制向量的所有值.
     *
     * @return 向量所有值
     */
    public double[] copyValues() {
        return this.values.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DenseVector)) {
            return false;
        }
        final DenseVector other = (DenseVector) o;
        // Comparison is exact and element-wise, with no MathFuncs tolerance. hashCode hashes the
        // same array, so equal vectors hash alike.
        return Arrays.equals(this.values, other.values);
    }

    @Override
    public Set<Integer> getIndicesView() {
        // A dense vector always has its universal indices, so get() cannot fail. Each call builds
        // a new set.
        return getUniversalIndices().get();
    }

    @Override
    public Optional<Set<Integer>> getUniversalIndices() {
        return Optional.of(asIndices(this.values.length));
    }

    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        result = result * prime + Arrays.hashCode(this.values);
        return result;
    }

    @Override
    public Iterator<Entry<Integer>> iterator() {
        return new IteratorImpl();
    }

    @Override
    public double multiply(Vector<Integer> vector) {
        DenseVector that = asHomogeneousOne(vector);

        // Plain dot product. For example, [1, 2] with [3, 4] gives 1*3 + 2*4 = 11, and two empty
        // vectors give 0.
        double result = 0;
        for (int i = 0; i < this.values.length; ++i) {
            result += this.values[i] * that.values[i];
        }
        return result;
    }

    @Override
    public double multiplyBinary(@NonNull Vector<Integer> vector) {
        DenseVector that = asHomogeneousOne(vector);

        double result = 0;
        for (int i = 0; i < this.values.length; ++i) {
            // Entries within 1e-6 of 1 add this vector's value, entries within 1e-6 of 0 add
            // nothing, and any other value fails the assertion. For example, [5, 7, 9] with [1, 0,
            // 1] gives 14.
            if (MathFuncs.isOne(that.values[i])) {
                result += this.values[i];
            } else {
                Assert.assertTrueFormatted(
                        MathFuncs.isZero(that.values[i]),
                        "Binary vector value should be either 0 or 1 but found %f at %d",
                        that.values[i],
                        i);
            }
        }
        return result;
    }

    /**
     * 修改向量大小.
     *
     * @param newSize 修改后的新向量大小
     */
    public void setSize(int newSize) {
        assertIsLegalSize(newSize);
        if (newSize == this.values.length) {
            return;
        }

        double[] newValues = new double[newSize];
        // Only the overlap is copied. Shrinking from 4 to 2 keeps the first two values, and
        // growing from 2 to 4 leaves the two new slots at 0.
        System.arraycopy(this.values, 0, newValues, 0, Math.min(newSize, this.values.length));
        this.values = newValues;
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public String toString() {
        return "DenseVector(values=" + Arrays.toString(this.values) + ")";
    }

    /**
     * Integer类型索引获取向量值.
     *
     * @param index 索引
     * @return 索引处值
     */
    public double getValue(int index) {
        assertIsLegalIndex(index);
        return this.values[index];
    }

    /**
     * Integer类型设置向量值.
     *
     * @param index 向量值索引
     * @param value 向量值
     */
    public void setValue(int index, double value) {
        assertIsLegalIndex(index);
        this.values[index] = value;
    }

    @Override
    public double getValue(@NonNull Integer index) {
        // Lombok rejects a null index before unboxing, and the int overload then checks the
        // bounds.
        return getValue(index.intValue());
    }

    @Override
    public void setValue(@NonNull Integer index, double value) {
        setValue(index.intValue(), value);
    }

    /**
     * 稠密向量迭代器.
     */
    private class IteratorImpl implements Iterator<Entry<Integer>> {
        private int current = 0;

        @Override
        public boolean hasNext() {
            return current < DenseVector.this.values.length;
        }

        @Override
        public Entry<Integer> next() {
            Assert.assertTrueFormatted(hasNext(), "There is no value anymore");

            // Reads the outer vector's current array, so a setSize between calls to next changes
            // what remains to iterate.
            Entry<Integer> e = new Entry<>(current, values[current]);
            ++current;
            return e;
        }
    }
}
