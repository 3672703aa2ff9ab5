/*
 * Exposes the boot-time timer to decision flows as two static calls. Both delegate to the shared
 * BootingTimeChangeServiceImpl singleton: initBootingTimeData resets the counters stored in the
 * Fact, and getNextHourAfterBoot later reads those counters to pick the next pending hour mark.
 */
package com.huawei.decision.integration.operator.timer;

import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * 开机后时长的工具类
 */
@DecisionflowImportable
public class BootingTimeChangeService {
    private BootingTimeChangeService() {
    }

    /**
     * 获取当前开机后时长的下一个时间点
     *
     * @param fact 智能数据管理器
     * @param delayTimes 待判断的时间点
     * @return 开机后时长的下一个时间点
     */
    @DecisionflowImportable
    public static int getNextHourAfterBoot(Fact fact, Integer[] delayTimes) {
        return BootingTimeChangeServiceImpl.getInstance().getNextHourAfterBoot(fact, delayTimes);
    }

    /**
     * 首次出现决策流时赋初始值
     *
     * @param fact 智能数据管理器
     */
    @DecisionflowImportable
    public static void initBootingTimeData(Fact fact) {
        BootingTimeChangeServiceImpl.getInstance().initBootingTimeData(fact);
    }
}
