/*
 * AIDL stub that serves the Decision service's clients. Forecast calls pass straight to
 * ForecastEntrance. executeEvent turns the map into a BaseFact, wraps the client callback to
 * report elapsed time, and then calls the business-usage hook. It next dispatches a RequestEvent
 * to the Scheduler and distributes either a scene event or a generic fact event to the decision
 * flow. onTransact checks every transaction with AccessGuard, using the owning service's context.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.atom.bdreporter.ReportManager;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.AdapterUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.engine.framework.data.base.Callback;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.forecast.ForecastEntrance;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 迭代决策框架AIDL接口实现。
 *
 */
public class DecisionImpl extends IDecision.Stub {
    private static final String TAG = "DecisionImpl";
    /**
     * Return codes for insertBusinessData and removeBusinessData; forecastReport treats only 0 as
     * success.
     */
    private static final int SUCCESSFUL_RESULT = 0;
    private static final int FAIL_RESULT = -1;
    private Decision mDecisionService;

    /**
     * With no service attached, onTransact refuses every transaction.
     */
    public DecisionImpl() {
        this(null);
    }


    public DecisionImpl(Decision decision) {
        mDecisionService = decision;
    }

    @Override
    public int infer(String id, String tableName, Map fact) throws RemoteException {
        return ForecastEntrance.infer(id, tableName, fact);
    }

    @Override
    public int log(String clientID, String logInfo, int level) throws RemoteException {
        return ForecastEntrance.log(clientID, logInfo, level);
    }

    @Override
    public int batchLog(String type, List dataList, List logLevel) throws RemoteException {
        return ForecastEntrance.batchLog(type, dataList, logLevel);
    }

    @Override
    public int register(String jesonRequest, int updateMode,
                        Map externalFilePath, Map updateUrlList) throws RemoteException {
        return ForecastEntrance.register(jesonRequest, updateMode, externalFilePath, updateUrlList);
    }

    @Override
    public int update(String serviceID, String newerVer) throws RemoteException {
        return ForecastEntrance.update(serviceID, newerVer);
    }

    @Override
    public int unRegister(String serviceID) throws RemoteException {
        return ForecastEntrance.unRegister(serviceID);
    }

    /**
     * 场景注册/注销请求单独分发到决策流处理。
     *
     * @param category category
     * @param fact fact
     * @param callback callback
     * @return true if the category was handled here
     */
    private boolean callTempTaskServiceToProcessDecisionflow(String category, Map<String, Object> fact,
        IDecisionCallback callback) {
        // Both scene categories build the same scene event from the fact map. Returning true makes
        // executeEvent skip the generic fact event.
        if ("huawei.decision.scene.registerScenes".equals(category)) {
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildSceneEvent(fact, callback)));
            return true;
        }
        if ("huawei.decision.scene.unregisterScenes".equals(category)) {
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildSceneEvent(fact, callback)));
            return true;
        }
        return false;
    }

    /**
     * A result of 0 reports "1"; any other value reports "0".
     */
    private void forecastReport(int result, String eventId) {
        if (result == SUCCESSFUL_RESULT) {
            ReportManager.getInstance().externalReporter(getCallingPkg(), eventId, 0L, "1");
        } else {
            ReportManager.getInstance().externalReporter(getCallingPkg(), eventId, 0L, "0");
        }
    }

    /**
     * Resolves the package name from the Binder calling uid; it is null when the app or its
     * PackageManager is missing.
     */
    private String getCallingPkg() {
        String callingPkg = null;
        if (HwRecSysApp.getInstance() != null && HwRecSysApp.getInstance().getPackageManager() != null) {
            callingPkg = HwRecSysApp.getInstance().getPackageManager().getNameForUid(Binder.getCallingUid());
        }
        return callingPkg;
    }

    /**
     * 业务数据事实处理外部接口
     *
     * @param fact     (Map) 事实键值对数据Map
     */
    @Override
    public void executeEvent(final Map fact, final IDecisionCallback callback) throws RemoteException {
        // A null or empty map returns without reaching the callback, so the client gets no reply.
        if (fact == null || fact.isEmpty()) {
            Logger.warn(TAG, "Fact should not be null");
            return;
        }
        // The copy gives a typed map, and this same map is passed to BaseFact, the scheduler and
        // the decision flow.
        Map<String, Object> factMap = new HashMap<String, Object>(fact);
        BaseFact baseFact = BaseFact.fromMap(factMap);
        if (baseFact == null) {
            Logger.debug(TAG, "executeEvent: invalid category or id.");
            return;
        }
        Event event = new Event(baseFact);
        // The start time is taken before any dispatch, so the time reported later covers the whole
        // processing.
        final long startTime = System.currentTimeMillis();
        if (callback != null) {
            event.setCallback(new Callback() {
                @Override
                public void onResult(Map<String, Object> reply) {
                    try {
                        callback.onResult(reply);
                        // Measured after the client's onResult returns, for example a start at
                        // 1000 ms and a return at 1250 ms reports 250; when onResult throws,
                        // nothing is reported.
                        long time = System.currentTimeMillis() - startTime;
                        ReportManager.getInstance().externalReporter(getCallingPkg(), "2", time, "1");
                    } catch (RemoteException e) {
                        Logger.error(TAG, "executeEvent callback RemoteException", e);
                    } catch (Exception e) {
                        Logger.error(TAG, "executeEvent callback exception");
                    }
                }
            });
        } else {
            // Without a callback, event "3" is reported at once with zero time.
            ReportManager.getInstance().externalReporter(getCallingPkg(), "3", 0L, "1");
        }

        // 调用业务数据分析
        AdapterUtil.businessCalled(baseFact.getCategory(), baseFact.getId());

        // 任务调度
        RequestEvent requestEvent = RequestEvent.build(factMap, callback);
        // The scheduler receives the raw client callback, not the timing wrapper.
        Scheduler.getInstance().dispatchRequest(requestEvent);

        // 直接处理决策流逻辑
        if (!callTempTaskServiceToProcessDecisionflow(baseFact.getCategory(), factMap, callback)) {
            // Only categories not handled as scene registration reach this generic fact event.
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildFactEvent(factMap, callback)));
        }
    }

    @Override
    public int insertBusinessData(Map business) throws RemoteException {
        if (business == null || business.isEmpty()) {
            return FAIL_RESULT;
        }
        Map<String, Object> businessMap = new HashMap<String, Object>(business);
        BaseFact baseFact = BaseFact.fromMap(businessMap);
        if (baseFact == null) {
            Logger.debug(TAG, "insertBusinessData: invalid category or id.");
            return FAIL_RESULT;
        }
        Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildFactEvent(businessMap, null)));
        return SUCCESSFUL_RESULT;
    }

    @Override
    public int removeBusinessData(String category, String id) throws RemoteException {
        return FAIL_RESULT;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each incoming transaction is checked against the caller's uid; returning false without
        // calling super leaves the transaction unhandled.
        if (mDecisionService != null
            && AccessGuard.instance().allowAccess(mDecisionService.getApplicationContext(), Binder.getCallingUid())) {
            return super.onTransact(code, data, reply, flags);
        }
        return false;
    }

    /**
     * Called from Decision.onDestroy.
     */
    public void clearDecisionService() {
        mDecisionService = null;
    }
}
