/*
 * Binder entry point that takes JSON dispatch requests from bound clients and passes them to the
 * scheduler and the decision flow. onTransact refuses every incoming call unless the owning
 * service is still attached and AccessGuard accepts the caller's uid. messageProcess parses the
 * JSON into a FusedMessage, turns it into a parameter map and a BaseFact, and wraps the client
 * callback so that results are translated back into a code and a string. distributeEvent then
 * dispatches the request and either lets Lmt claim it or routes it as a temp-task or general
 * decision-flow event.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.ability.basesdk.IServiceCallback;
import com.huawei.agent.Lmt;
import com.huawei.atom.decisionflow.buscallreporter.BusCallInfoManager;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.bean.FusedMessage;
import com.huawei.common.AdapterUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.util.FusedSdkMessageUtil;
import com.huawei.decision.util.FusedSdkResultCode;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;

import java.util.Map;
import java.util.Optional;

public class BaseSdkServiceImpl extends IBaseSdkService.Stub {
    private static final String TAG = "BaseSdkServiceImpl";

    /**
     * Back-reference that onTransact uses only for the application context; while it is null,
     * every transaction is refused.
     */
    private DecisionEngineService engineService;

    public BaseSdkServiceImpl() {
        this(null);
    }

    public BaseSdkServiceImpl(DecisionEngineService engineService) {
        this.engineService = engineService;
    }

    /**
     * Called from DecisionEngineService.onDestroy so that calls arriving after the service is
     * destroyed return false in onTransact.
     */
    public void clearDecisionEngineService() {
        engineService = null;
    }

    @Override
    public void messageProcess(String dispatchParams, IServiceCallback serviceCallback) throws RemoteException {
        Logger.info(TAG, "call messageProcess");
        Optional<FusedMessage> messageOptional = getFusedMessage(dispatchParams, serviceCallback);
        if (!messageOptional.isPresent()) {
            Logger.warn(TAG, "dispatchParams trans FusedMessage obj failed");
            return;
        }
        // One map is built here and shared by the BaseFact, the scheduler request and the
        // decision-flow event.
        Map<String, Object> dpMap = FusedSdkMessageUtil.transDispatchParams(messageOptional.get());
        BaseFact dataFact = BaseFact.fromMap(dpMap);
        // The log marks a null BaseFact as an invalid category or id; the client then gets FAILED
        // together with its original params.
        if (dataFact == null) {
            Logger.warn(TAG, "messageProcess: invalid category or id.");
            callFailedIfCallbackExists(dispatchParams, serviceCallback);
            return;
        }

        IDecisionCallback callback;
        // A missing client callback is not an error: the event is still distributed, but results
        // cannot be reported.
        if (serviceCallback == null) {
            Logger.warn(TAG, "messageProcess: callback is null.");
            callback = null;
        } else {
            callback = getDecisionCallback(dispatchParams, serviceCallback);
        }
        distributeEvent(dataFact, dpMap, callback);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (engineService == null) {
            return false;
        }
        // Returning false without calling super means the transaction never reaches messageProcess
        // or any other stub method.
        if (!AccessGuard.instance().allowAccess(engineService.getApplicationContext(), Binder.getCallingUid())) {
            return false;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private Optional<FusedMessage> getFusedMessage(String dispatchParams,
        IServiceCallback serviceCallback) throws RemoteException {
        // Each failure path reports FusedSdkResultCode.FAILED with the unchanged dispatchParams
        // before returning empty, so messageProcess only has to log.
        if (TextUtils.isEmpty(dispatchParams)) {
            Logger.warn(TAG, "dispatchParams should not be empty");
            callFailedIfCallbackExists(dispatchParams, serviceCallback);
            return Optional.empty();
        }
        FusedMessage message = JsonUtils.jsonToBean(dispatchParams, FusedMessage.class).orElse(null);
        // Parsing counts as successful only if the JSON maps to a FusedMessage and that message's
        // content reports success.
        if (message == null || !message.isContentSuccessful()) {
            Logger.warn(TAG, "dispatchParams format error");
            callFailedIfCallbackExists(dispatchParams, serviceCallback);
            return Optional.empty();
        }
        return Optional.of(message);
    }

    private void callFailedIfCallbackExists(String dispatchParams,
        IServiceCallback serviceCallback) throws RemoteException {
        if (serviceCallback != null) {
            serviceCallback.onResult(FusedSdkResultCode.FAILED.getValue(), dispatchParams);
        }
    }

    private void distributeEvent(BaseFact dataFact, Map<String, Object> dpMap,
        IDecisionCallback callback) {
        // The order matters: the business call is counted and the scheduler sees every request
        // before Lmt can claim it; an event Lmt handles returns early and reaches neither the
        // decision flow nor BusCallInfoManager.
        AdapterUtil.businessCalled(dataFact.getCategory(), dataFact.getId());
        RequestEvent requestEvent = RequestEvent.build(dpMap, callback);
        Scheduler.getInstance().dispatchRequest(requestEvent);
        if (Lmt.getInstance().shouldHandle(requestEvent)) {
            Logger.info(TAG, "Event %s handled by Lmt, won't distribute to Decisionflow!", dataFact.getCategory());
            return;
        }
        // The scene register and unregister categories go out as temp-task events, and any other
        // category falls through to a general event, so each request reaching here produces one
        // decision-flow event.
        if (!callTempTaskServiceToProcessDecisionflow(dataFact.getCategory(), dpMap, callback)) {
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildEvent(dpMap, callback)));
        }
        BusCallInfoManager.recordBusCall(dataFact.getCategory(), dataFact.getId());
    }

    private boolean callTempTaskServiceToProcessDecisionflow(String category, Map<String, Object> dpMap,
        IDecisionCallback callback) {
        if ("registerScenes".equals(category) || "unregisterScenes".equals(category)) {
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.buildTempTaskEvent(dpMap, callback)));
            return true;
        }
        return false;
    }

    private IDecisionCallback getDecisionCallback(String dispatchParams,
        IServiceCallback serviceCallback) {
        // The decision engine reports a result map; transResultMessage combines it with the
        // original dispatchParams into a code and message pair that is forwarded to the client's
        // callback.
        return new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map map) throws RemoteException {
                Pair<Integer, String> result = FusedSdkMessageUtil.transResultMessage(dispatchParams, map);
                serviceCallback.onResult(result.first, result.second);
            }
        };
    }

    private String getCallingPkg() {
        if (HwRecSysApp.getInstance() == null || HwRecSysApp.getInstance().getPackageManager() == null) {
            return null;
        }
        return HwRecSysApp.getInstance().getPackageManager().getNameForUid(Binder.getCallingUid());
    }
}
