package com.huawei.agent.manager;

import com.huawei.agent.data.FaInfo;
import com.huawei.agent.data.FeatureAbility;
import com.huawei.common.util.Logger;

/**
 * FaInfoManager对外提供的接口
 *
 */
public interface FaInfoManager {

    /**
     * 插入更新
     *
     * @param fa fa代表的意图
     * @param faInfo 数据
     * @return 状态 true:插入更新成功 false:插入更新失败
     */
    boolean insertOrUpdate(FeatureAbility fa, FaInfo faInfo);

    /**
     * 判断是否已经保存了该意图
     *
     * @param fa 意图
     * @return true/false
     */
    boolean contains(FeatureAbility fa);

    /**
     * 查询
     *
     * @param fa fa代表的意图
     * @return 查询结果
     */
    FaInfo query(FeatureAbility fa);

    /**
     * 删除数据
     *
     * @param fa fa代表的意图
     * @return 状态 true:删除成功 false:删除失败
     */
    boolean delete(FeatureAbility fa);

    /**
     * 获取数量
     *
     * @return 数量
     */
    int size();

    /**
     * 数据清理，默认实现不做处理
     */
    default void clean() {
        // Implementations without their own store need not override this.
        Logger.debug("FaInfoManager", "this is clean default method, does nothing.");
    }
}
