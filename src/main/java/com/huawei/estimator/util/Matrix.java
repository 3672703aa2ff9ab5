package com.huawei.estimator.util;

import com.huawei.intelligence.utils.exception.Assert;

import java.io.Serializable;
import java.util.Optional;
import java.util.Set;

/**
 * 矩阵接口，公共方法实现.
 * @param <R> 特征
 * @param <C> 特征值
 */
public interface Matrix<R extends Serializable, C extends Serializable> extends Serializable {
    /**
     * 添加列值.
     * @param colIndex 列索引
     * @param colValue 列数据
     */
    void addCol(C colIndex, Vector<R> colValue);

    /**
     * 添加行值.
     * @param rowIndex 行索引
     * @param rowValue 行数据
     */
    void addRow(R rowIndex, Vector<C> rowValue);

    /**
     * 紧凑型处理.
     */
    default void compact() {
    }

    /**
     * 获取列索引，实现类不能随意修改.
     * @return 内部存储的各列的索引。如果Matrix行索引生效，那么Matrix内实际存储的索引可能不在此集合之内
     */
    Set<C> getColIndices();

    /**
     * 获取列索引，且指定该列的行索引也需要生效.
     * @return 列索引
     */
    Optional<Set<C>> getColUniversalIndices();

    /**
     * 获取列视图.
     *
     * @param colIndex 特征索引
     * @return 列视图，如果colIndex不存在，返回全为0的向量，实现类不能随意修改内部数据
     */
    Vector<R> getColView(C colIndex);

    /**
     * 获取行索引.
     *
     * @return 所有行索引合集
     */
    Set<R> getRowIndices();

    /**
     * 获取行索引，且要求行索引需要生效.
     *
     * @return 行列索引
     */
    Optional<Set<R>> getRowUniversalIndices();

    /**
     * 获取Vector值.
     *
     * @return 向量值
     */
    Vector<C> getRowView(R rowIndex);

    /**
     * 获取行列对应的值.
     *
     * @param rowIndex 行索引
     * @param colIndex 列索引
     * @return 值，如果行列无值，返回0
     */
    double getValue(R rowIndex, C colIndex);

    /**
     * 特征值乘积.
     *
     * @param vector 特征值
     * @return 乘积结果
     */
    Vector<C> multiply(Vector<R> vector);

    /**
     * {@code vector}中非0的数必须为1.
     *
     * @param vector 向量值
     * @return 运算结果
     */
    Vector<C> multiplyBinary(Vector<R> vector);

    /**
     * 删除列索引.
     *
     * @param col 列索引
     */
    void removeCol(C col);

    /**
     * 删除行索引.
     *
     * @param row 行索引
     */
    void removeRow(R row);

    /**
     * 设置列所有索引生效.
     *
     * @param colUniversalIndices 需要设置生效的索引
     */
    default void setColUniversalIndices(Optional<Set<C>> colUniversalIndices) {
        // By default this fails at runtime, so only implementations that override it support
        // column restrictions.
        Assert.failFormatted("%s doesn't support set column universal indices", getClass().getSimpleName());
    }

    /**
     * 根据行列索引设置值.
     *
     * @param rowIndex 行索引
     * @param colIndex 列索引
     * @param value 待设置的值
     */
    void setValue(R rowIndex, C colIndex, double value);

    /**
     * 设置行索引生效.
     *
     * @param rowUniversalIndices 需要设置生效的索引
     */
    default void setRowUniversalIndices(Optional<Set<R>> rowUniversalIndices) {
        // Like the column variant, this default always fails unless overridden.
        Assert.failFormatted("%s doesn't support set row universal indices", getClass().getSimpleName());
    }

    /**
     * 算子长度.
     * @return 长度
     */
    int size();

    /**
     * 更新某列值.
     *
     * @param colIndex 列索引
     * @param colValue 列值
     */
    void updateCol(C colIndex, Vector<R> colValue);

    /**
     * 更新某行值.
     *
     * @param rowIndex 行索引
     * @param rowValue 行值
     */
    void updateRow(R rowIndex, Vector<C> rowValue);
}
