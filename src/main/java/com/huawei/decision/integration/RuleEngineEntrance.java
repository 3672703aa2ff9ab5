/*
 * Singleton component that owns the notification queue. executeNotify and executeNotifyReporter
 * hand a Notify to a NotifyQueueManager, whose worker thread runs it later. The queue is created
 * and started in the private constructor, so it is live from the first getInstance call. onInit
 * calls Global.initialize, and unInit only logs; neither touches the queue.
 */
package com.huawei.decision.integration;

import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.common.util.Logger;
import com.huawei.component.AtomComponent;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.decision.engine.framework.data.Notify;
import com.huawei.decision.engine.framework.runtime.NotifyQueueManager;
import com.huawei.decision.integration.operator.system.SystemService;
import com.huawei.forecast.Global;

import java.util.Locale;

public class RuleEngineEntrance extends AtomComponent {

    /**
     * TAG
     */
    private static final String TAG = "RuleEngineEntrance";

    private NotifyQueueManager notifyQueueManager;
    
    private boolean isUsingRuleEngine = false;

    public static RuleEngineEntrance getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void executeNotify(Notify notify) {
        notifyQueueManager.enqueue(notify);
    }
    
    public void executeNotifyReporter(Notify notify, String domain, String ruleSetId) {
        // Enqueuing comes before the experience check, so the notification runs whether or not a
        // report is sent.
        notifyQueueManager.enqueue(notify);

        if (!SystemService.isExperienceEnable()) {
            Logger.info(TAG, "onEvent with normal value isExperienceEnable is false");
            return;
        }

        // The report always carries status "ok" and is sent once the Notify is queued, not after
        // it has executed.
        ReportManager.getInstance().ruleReporter(domain, ruleSetId, "ok");
    }
    
    public boolean isUsingRuleEngine() {
        return this.isUsingRuleEngine;
    }

    /**
     * 初始化逻辑
     */
    @Override
    public void onInit() {
        Global.initialize();
    }
    
    @Override
    public void onInitInTempTaskProcess() {
        Logger.info(TAG, "rule entry doesn't init.");
    }

    @Override
    public void unInit() {
        Logger.debug(TAG, String.format(Locale.ENGLISH, "%s is unInit", getName()));
    }

    private RuleEngineEntrance() {
        super(ComponentName.DECISION, ComponentPriority.PERMANENT);
        // Started here so notifications queued through getInstance are processed without a
        // separate start call.
        notifyQueueManager = new NotifyQueueManager();
        notifyQueueManager.start();
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the holder class is loaded.
         */
        private static final RuleEngineEntrance INSTANCE = new RuleEngineEntrance();
    }

}
