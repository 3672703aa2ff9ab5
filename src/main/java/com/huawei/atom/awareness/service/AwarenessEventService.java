/*
 * Receives fence pushes from the CA platform through the listener callback. Each non-null fence is
 * first reported with its type, identifier and eventCategory. The fence key is then built as the
 * type and identifier joined by an underscore. Fences with a category are sent as a scheduler
 * request to the task ids stored for that key, with the state extras under "args". The same
 * category, key and extras then go to DfEventBuilder, whose event, if any, is distributed to the
 * decision flow.
 */
package com.huawei.atom.awareness.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.atom.awareness.ca.RegisterRecordSpUtil;
import com.huawei.atom.awareness.hareporter.CaFenceReportingInfo;
import com.huawei.atom.awareness.hareporter.CaFenceReportingInfoManager;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.hiai.awareness.client.AbstractAwarenessEventListener;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiai.awareness.client.FenceState;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;

import java.util.List;
import java.util.Optional;

/**
 * 用于接收CA平台的栅栏推送
 *
 */
public class AwarenessEventService extends AbstractAwarenessEventListener {
    private static final String TAG = "AwarenessEventService";

    /**
     * 事件分发至召回项
     *
     */
    private void distributeEventToCpts(String category, String fenceKey, Optional<Bundle> argsOpt) {
        // Task ids are looked up from the registration record by fence key and sent as the list's
        // string form.
        List<String> taskIds = RegisterRecordSpUtil.getTaskIds(fenceKey);
        RequestEvent event = new RequestEvent(category, String.valueOf(taskIds));
        argsOpt.ifPresent(bundle -> event.putArg("args", bundle));
        Logger.info(TAG, "%s event execute result is %b",
            category, Scheduler.getInstance().dispatchRequest(event));
    }

    /**
     * 处理栅栏回调
     *
     */
    private void handleAwarenessEvent(AwarenessFence awarenessFence) {
        String category;
        if (awarenessFence.getArgs() == null) {
            category = "";
        } else {
            category = awarenessFence.getArgs().getString("eventCategory");
        }
        // Because of the underscore the key is never empty, so the check below in effect tests
        // only the category.
        String fenceKey = awarenessFence.getType() + "_" + awarenessFence.getIdentifier();
        Logger.info(TAG, "fenceKey is %s, category is %s", fenceKey, category);
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(fenceKey)) {
            Logger.debug(TAG, "Context awareness for old version");
            return;
        }
        // The bundle is empty when the fence has no state or the state has no extras.
        Optional<Bundle> argsOpt = Optional.ofNullable(awarenessFence)
            .map(AwarenessFence::getState)
            .map(FenceState::getExtras);
        distributeEventToCpts(category, fenceKey, argsOpt);
        DfEventBuilder.createFenceEvent(category, fenceKey, argsOpt.orElse(null))
            .ifPresent(decisionFlowEvent -> Executor.distribute(new DecisionflowDistributor(decisionFlowEvent)));
    }

    @Override
    public void onFenceTrigger(AwarenessFence awarenessFence) {
        if (awarenessFence == null) {
            Logger.warn(TAG, "fence is null");
            return;
        }

        // Reporting happens before the category check, so fences without a category are still
        // reported.
        String eventCategory = awarenessFence.getArgs() == null ? "" : awarenessFence.getArgs().getString("eventCategory");
        CaFenceReportingInfoManager.reportFenceInfoWhenFenceTrigger(new CaFenceReportingInfo(awarenessFence.getType(), awarenessFence.getIdentifier(), eventCategory));
        handleAwarenessEvent(awarenessFence);
    }
}
