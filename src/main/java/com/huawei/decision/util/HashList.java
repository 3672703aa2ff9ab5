/*
 * Keeps a copy-on-write list of values together with a concurrent key-to-value map, so values can
 * be found by key as well as by position. The methods that touch the map hold the private lock
 * while they update both structures, which keeps the two in step. Plain list reads and iteration
 * do not take the lock. The inherited add methods that take no key leave the map untouched.
 */
package com.huawei.decision.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HashList 工具 用于配合配置项数据参数信息管理
 *
 * @param <K> K
 * @param <V> V
 */
public class HashList<K, V> extends CopyOnWriteArrayList<V> {
    private static final long serialVersionUID = 1L;

    private final Object lock = new Object();

    /**
     * A repeated key points the map at the new value, while the earlier value stays in the list.
     * ConcurrentHashMap rejects null keys and values with a NullPointerException.
     */
    private final Map<K, V> mMap1 = new ConcurrentHashMap<>();

    /**
     * 不维护KEY映射，请使用带KEY的add
     */
    @Override
    @Deprecated
    public void add(int location, V object) {
        super.add(location, object);
    }

    /**
     * 不维护KEY映射，请使用带KEY的add
     */
    @Override
    @Deprecated
    public boolean add(V object) {
        return super.add(object);
    }

    /**
     * 添加
     *
     * @param location 位置
     * @param keyObj   KEY
     * @param value    V
     */
    public void add(int location, K keyObj, V value) {

        synchronized (lock) {
            mMap1.put(keyObj, value);
            super.add(location, value);
        }
    }

    @Override
    public void clear() {

        synchronized (lock) {
            mMap1.clear();
            super.clear();
        }
    }

    /**
     * 根据KEY查询是否存在
     *
     * @param key KEY
     * @return 存储
     */
    public boolean containsKey(K key) {

        synchronized (lock) {
            return mMap1.containsKey(key);
        }
    }

    /**
     * Equality and hash code come only from the list contents; the key map plays no part.
     */
    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    /**
     * 根据key查询数据
     *
     * @param key KEY
     * @return value
     */
    public V get(K key) {
        synchronized (lock) {
            return mMap1.get(key);
        }
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * 移除指定的数据
     *
     * @param location 位置
     * @return V
     */
    @Override
    public V remove(int location) {
        synchronized (lock) {
            V v = super.remove(location);
            if (v != null) {
                // Only the first map entry found whose value equals the removed one is dropped,
                // and the map's iteration order decides which one that is. Values that were added
                // without a key have no entry here.
                for (Map.Entry<K, V> kvEntry : mMap1.entrySet()) {
                    if (kvEntry.getValue().equals(v)) {
                        mMap1.remove(kvEntry.getKey());
                        break;
                    }
                }
            }
            return v;
        }
    }

    @Override
    public boolean remove(Object object) {

        synchronized (lock) {
            boolean result = super.remove(object);
            if (result) {
                for (Map.Entry<K, V> kvEntry : mMap1.entrySet()) {
                    if (kvEntry.getValue().equals(object)) {
                        mMap1.remove(kvEntry.getKey());
                        break;
                    }
                }
            } else {
                return false;
            }
            return result;
        }
    }

    /**
     * 添加
     *
     * @param key keyObj
     * @param value V
     * @return super.add(value)
     */
    public boolean add(K key, V value) {
        synchronized (lock) {
            mMap1.put(key, value);
            return super.add(value);
        }
    }

}
