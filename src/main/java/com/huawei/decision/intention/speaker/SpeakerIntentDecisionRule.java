package com.huawei.decision.intention.speaker;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ResultIntent;

import java.util.List;
import java.util.Map;

public abstract class SpeakerIntentDecisionRule {
    /**
     * 音箱意图决策接口
     *
     * @param inputCandidate 输入候选列表
     * @param vars 变量集合
     * @return 返回决策结果目标意图
     */
    public abstract ResultIntent decide(List<Candidate> inputCandidate, Map<String, Object> vars);
}
