package com.huawei.profile.container;

/**
 * 容器的基类
 */
public interface Container<E> {
    /**
     * 增加元素，允许重复
     *
     * @param e 要增加的元素
     * @return 是否增加成功
     */
    boolean add(E e);

    /**
     * 删除元素, 只删除一个
     *
     * @param e 要删除的元素
     * @return 是否删除成功
     */
    boolean delete(E e);

    /**
     * 删除元素, 删除所有相同
     *
     * @param e 要删除的元素
     * @return 是否删除成功
     */
    boolean remove(E e);

    /**
     * 清空
     */
    void clear();
}
