/*
 * Keeps FA information keyed by FeatureAbility in an Android LruCache of at most five entries. The
 * cache is created lazily on the first insert and dropped entirely by clean. Every operation first
 * rejects a null key and treats a missing cache as empty, so calls made before any insert or after
 * clean return false, 0 or EMPTY_FAINFO instead of throwing.
 */
package com.huawei.agent.manager;

import android.util.LruCache;

import androidx.annotation.Nullable;

import com.huawei.agent.data.FaInfo;
import com.huawei.agent.data.FeatureAbility;
import com.huawei.common.util.Logger;

/**
 * FA信息的LRU缓存管理
 *
 */
public class FaInfoCacheManager implements FaInfoManager {
    private static final String TAG = "FaInfoCacheManager";

    /**
     * LruCache counts each entry as size 1 by default, so this is an entry count: inserting a
     * sixth distinct key evicts the least recently used one.
     */
    private static final int CACHE_MAX_SIZE = 5;

    private volatile LruCache<FeatureAbility, FaInfo> cache = null;

    /**
     * 从缓存中删除FA对应的元素
     *
     * @param fa fa代表的意图
     * @return 状态 true:删除成功 false:删除失败
     */
    @Override
    public boolean delete(FeatureAbility fa) {
        if (fa == null) {
            Logger.warn(TAG, "delete fa is null.");
            return false;
        }

        if (this.cache == null) {
            Logger.warn(TAG, "cache is not exist, delete fail.");
            return false;
        }
        this.cache.remove(fa);
        return true;
    }

    /**
     * 缓存清空
     */
    @Override
    public void clean() {
        // Dropping the container rather than emptying it means size returns 0 and query returns
        // EMPTY_FAINFO until the next insertOrUpdate recreates it.
        this.cache = null;
    }

    @Override
    public boolean contains(FeatureAbility fa) {
        if (fa == null) {
            Logger.warn(TAG, "contains fa is null.");
            return false;
        }
        if (this.cache == null) {
            Logger.warn(TAG, "cache container is not exist, contains fail.");
            return false;
        }
        // LruCache.get also marks the entry as recently used, so a contains check moves that key
        // away from eviction.
        return this.cache.get(fa) != null;
    }

    /**
     * 更新或插入数据到缓存
     *
     * @param fa fa代表的意图
     * @param faInfo 数据
     * @return 状态 true:更新或插入成功  false:更新或插入失败
     */
    @Override
    public boolean insertOrUpdate(FeatureAbility fa, FaInfo faInfo) {
        // LruCache throws NullPointerException on a null key or value, so both are rejected here
        // and false is returned.
        if (fa == null || faInfo == null) {
            Logger.warn(TAG, "insertOrUpdate fa or faInfo is null.");
            return false;
        }

        // 插入FA前，初始化容器，防空指针
        if (this.cache == null) {
            this.cache = new LruCache<>(CACHE_MAX_SIZE);
        }
        // put接口统一处理插入或更新
        this.cache.put(fa, faInfo);
        return true;
    }

    /**
     * 查找缓存值
     *
     * @param fa 意图
     * @return 查找的值；fa为空或缓存未初始化时返回EMPTY_FAINFO，缓存中不存在时返回null
     */
    @Nullable
    @Override
    public FaInfo query(FeatureAbility fa) {
        if (fa == null) {
            Logger.warn(TAG, "query fa is null.");
            return FaInfo.EMPTY_FAINFO;
        }

        if (this.cache == null) {
            Logger.warn(TAG, "cache container is not exist, query fail.");
            return FaInfo.EMPTY_FAINFO;
        }

        return this.cache.get(fa);
    }

    /**
     * 缓存中数据的数量
     *
     * @return 缓存中数据的数量
     */
    @Override
    public int size() {
        return this.cache == null ? 0 : this.cache.size();
    }

    @Override
    public String toString() {
        // snapshot returns a copy ordered from least to most recently used, so the printed map
        // shows eviction order.
        return this.cache == null ? "No register" : ("size : " + this.cache.size() + this.cache.snapshot().toString());
    }
}
