/*
 * Schedules a delayed ground-truth event. After delayTime, a task posted under the decision flow's
 * id builds an event carrying the user behavior as its category plus the task id, and hands it to
 * the decision-flow executor.
 */
package com.huawei.atom.utils;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.schedule.Scheduler;

import java.util.HashMap;
import java.util.Map;

@DecisionflowImportable
public class GroundTruthReportingUtils {
    private GroundTruthReportingUtils() {
    }

    /**
     * startDelayedEvents
     *
     * @param userBehavior userBehavior
     * @param delayTime    delayTime
     * @param taskId       taskId
     */
    public static void startDelayedEvents(String userBehavior, long delayTime, long taskId) {
        String tag = "GroundTruthReportingUtils";
        Logger.info(tag, "startDelayedEvents");
        Scheduler.getInstance().postHandlerTaskDelayed(
                Decisionflow.getInstance().getId(),
                () -> {
                    Map<String, Object> eventContent = new HashMap<>(1);
                    eventContent.put("category", userBehavior);
                    eventContent.put("taskId", taskId);
                    // The event is built from this map alone, with null as the second argument,
                    // and is then distributed through a DecisionflowDistributor.
                    Executor.distribute(new DecisionflowDistributor(DfEventBuilder.createFromEventData(eventContent, null)));
                },
                delayTime
        );
    }
}
