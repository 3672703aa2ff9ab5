package com.huawei.recommendsystem.rank.strategy;

import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.rank.entity.RankCollection;
import com.huawei.recommendsystem.recall.entity.RecallCollection;

import java.util.List;

/**
 * 排序策略，负责处理召回的候选列表并进行排序。
 */
public interface RankStrategy {
    /**
     * 对召回的候选应用排序策略，返回排序后的结果。
     *
     * @param recallCollection 召回的候选列表集合
     * @return 排序后的应用列表
     */
    List<RankCollection> rank(RecallCollection recallCollection);


    /**
     * 根据类型对召回的候选应用排序策略，返回排序后的结果。
     *
     * @param recallCollection 召回的候选列表集合
     * @param serviceType 服务类型
     * @return 排序后的应用列表
     */
    List<RankCollection> rankByType(RecallCollection recallCollection, ServiceType serviceType);

    /**
     * 返回策略的名称。
     *
     * @return 排序策略名称
     */
    default String getStrategyName() {
        // Empty name unless an implementation overrides it; the name is used as a key elsewhere,
        // so overriding matters.
        return "";
    }
}
