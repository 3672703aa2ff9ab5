/*
 * Fills the supplied bindings map with class objects, not instances, each under a key wrapped in
 * dollar signs, so whatever reads the bindings gets the types themselves. It holds no state and
 * adds the same twelve entries on every call, then logs that loading finished.
 */
package com.huawei.agent.decisionflow.dataloader.intelligent;

import com.huawei.atom.calendar.CalendarData;
import com.huawei.common.awareness.SystemStatus;
import com.huawei.common.awareness.Time;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.decision.business.car.CarDataAnalysis;
import com.huawei.decision.business.car.CarResult;
import com.huawei.decision.business.car.Flight;
import com.huawei.decision.business.car.TodayReminder;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.hibrain.decisionflow.kernel.dataloader.DataLoader;

import java.util.Map;

/**
 * CarCardDataLoader Loader
 *
 */
public class CarCardDataLoader implements DataLoader {
    private static final long serialVersionUID = 1L;

    private static final String logTag = "CarCardDataLoader";

    @Override
    public void loadTo(Map<String, Object> bindings) {
        // Map.put replaces any value already held under one of these keys, so entries of the same
        // name loaded earlier are overridden.
        bindings.put("$Logger$", Logger.class);
        // 通用类
        bindings.put("$DataStore$", DataStore.class);
        bindings.put("$TimeUtil$", TimeUtil.class);
        bindings.put("$SystemStatus$", SystemStatus.class);
        // 今日须知
        bindings.put("$TodayReminder$", TodayReminder.class);
        // 系统类
        bindings.put("$System$", System.class);
        // 航班
        bindings.put("$Fact$", Fact.class);
        bindings.put("$Flight$", Flight.class);
        // 车票
        bindings.put("$CarResult$", CarResult.class);
        bindings.put("$CarDataAnalysis$", CarDataAnalysis.class);
        // 时间
        bindings.put("$Time$", Time.class);
        bindings.put("$CalendarData$", CalendarData.class);

        // Reached only after all twelve entries are put; an exception from the map, such as from
        // an unmodifiable one, skips this log line.
        Logger.debug(logTag, "car card data loader finished");
    }
}
