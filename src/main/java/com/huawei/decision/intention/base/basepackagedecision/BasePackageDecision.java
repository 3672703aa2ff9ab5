package com.huawei.decision.intention.base.basepackagedecision;

import com.huawei.decision.intention.data.Candidate;

import java.util.List;
import java.util.Map;

/**
 * 三方软件意图决策接口
 *
 */
public interface BasePackageDecision {
    /**
     * 第一场景 ： 三方软件播放
     * 根据播放器packName 过滤出来符合当前包名对应的意图候选
     *
     * @param candidates 意图候选集合
     * @param varsMap    config vars map
     * @return 对应的意图列表
     */
    List<Candidate> filterByPlayerPackage(List<Candidate> candidates, Map<String, Object> varsMap);

    /**
     * 第二场景 ： 前台三方软件
     * 根据前台软件packName 过滤出来符合当前包名对应的意图候选
     *
     * @param candidates 意图候选集合
     * @param varsMap    config vars map
     * @return 对应的意图列表
     */
    List<Candidate> filterByForegroundPackage(List<Candidate> candidates, Map<String, Object> varsMap);
}
