/*
 * Static entry points that fetch the MaintainInfoCache component from the container on every call
 * and delegate to it, so all reads and writes share that component's table and locking.
 */
package com.huawei.atom.database;

import com.huawei.atom.bean.MaintainInfoBean;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;
import java.util.Optional;

/**
 * 维护信息数据库操作的封装类
 */
@DecisionflowImportable
public class MaintainInfoDao {
    private static MaintainInfoCache getMaintainInfoCache() {
        return Container.getInstance().getComponentByClass(MaintainInfoCache.class);
    }

    /**
     * 根据key、type查询信息
     *
     * @param key  key
     * @param type type
     * @return optional
     */
    public static Optional<MaintainInfoBean> query(String key, String type) {
        return getMaintainInfoCache().query(key, type);
    }

    /**
     * 查询所有维护信息
     *
     * @return 维护信息
     */
    public static List<MaintainInfoBean> queryAll() {
        return getMaintainInfoCache().queryAll();
    }

    /**
     * 插入或更新维护信息
     *
     * @param maintainInfoBean 维护信息的实体
     * @return 操作结果
     */
    @DecisionflowImportable
    public static long store(MaintainInfoBean maintainInfoBean) {
        // Goes through insertOrUpdate, so an existing (key, type) row is updated rather than
        // duplicated, and -1 signals a rejected bean or a failed write.
        return getMaintainInfoCache().insertOrUpdate(maintainInfoBean);
    }
}
