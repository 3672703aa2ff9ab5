/*
 * Gives other components one entry point to the context awareness service: fence registration and
 * unregistration, support checks, snapshots, commands and data reports. Every register and
 * unregister overload builds a request object and hands it to CaTaskBatchConsumer, which batches
 * and later dispatches it, so these calls return before CA is contacted. Snapshots and support
 * checks go to ContextAwarenessImpl, and so do commands, which run on a scheduler thread. As a
 * scheduler Component it reacts to the boot event by clearing the registered flag and starting
 * resident fence registration. It is also the Execute target for the batch timers.
 */
package com.huawei.atom.awareness.ca;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.assemble.product.ProductRatGenerator;
import com.huawei.atom.awareness.receiver.AwarenessListeningReceiver;
import com.huawei.common.data.sharedprefs.SharedPrefsHelper;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;
import com.huawei.hiai.awareness.client.AwarenessEnvelope;
import com.huawei.hiai.awareness.client.AwarenessResult;
import com.huawei.hiai.awareness.client.AwarenessSnapshot;
import com.huawei.hiai.awareness.client.OnResultListener;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.executor.Execute;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 上下文感知对外接口
 *
 */
@DecisionflowImportable
public class ContextAwareness extends Component implements Execute {
    private static final String TAG = "ContextAwareness";

    private static final String BOOT_EVENT = "android.intent.action.BOOT_COMPLETED";

    @DecisionflowImportable
    public static ContextAwareness getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null query yields an already-completed future holding an empty Bundle rather than an
     * error; otherwise the future comes from ContextAwarenessImpl.
     */
    @DecisionflowImportable
    public CompletableFuture<Bundle> querySnapshot(AwarenessSnapshot param) {
        if (param == null) {
            return CompletableFuture.completedFuture(new Bundle());
        }
        return ContextAwarenessImpl.getInstance().querySnapshot(param);
    }

    /**
     * 注册围栏消息上报临时使用，非常驻围栏
     *
     * @param factory          围栏工厂类
     * @param fenceId          围栏消息ID
     * @param registerListener 注册的监听
     */
    public void registerFence(@NonNull final AwarenessFenceFactory factory, String fenceId,
        RegisterListener registerListener) {
        // Uses the caller's listener and never asks CA to persist the fence.
        regisFence(factory, fenceId, registerListener, false);
    }

    /**
     * 注册围栏消息上报
     *
     * @param factory  围栏工厂类
     * @param fenceId  围栏消息ID
     * @param isToPersist 注册的围栏是否在CA中持久化
     */
    public void registerFence(@NonNull final AwarenessFenceFactory factory, String fenceId, boolean isToPersist) {
        // The outcome goes to a new RegisterListener that the caller does not hold.
        regisFence(factory, fenceId, new RegisterListener(), isToPersist);
    }

    /**
     * 注册围栏消息上报，携带指定intent，不持久化
     *
     * @param factory 围栏工厂类
     * @param fenceId 围栏消息ID
     * @param intent intent
     */
    public void registerFence(@NonNull final AwarenessFenceFactory factory, String fenceId, Intent intent) {
        // Routed to the intent variant of regisFence, which fixes isToPersist to false.
        regisFence(factory, fenceId, new RegisterListener(), intent);
    }

    /**
     * 注册围栏消息上报
     *
     * @param factory 围栏工厂类
     * @param fenceId 围栏消息ID
     */
    public void registerFence(@NonNull final AwarenessFenceFactory factory, String fenceId) {
        // Same as the boolean overload with false: a new listener and no persistence.
        regisFence(factory, fenceId, new RegisterListener(), false);
    }

    /**
     * 注册常驻围栏
     */
    @DecisionflowImportable
    public void registerFences() {
        // The CA service connection is started before the scheduler request; registering the
        // resident fences is left to the handler of the RegisterPermanentAwareness event.
        CaServiceImpl.getInstance().connect();

        RequestEvent requestEvent = new RequestEvent("RegisterPermanentAwareness");
        Scheduler.getInstance().dispatchRequest(requestEvent);
    }

    /**
     * 验证围栏是否支持
     *
     * @param factory 用于构造fence的工厂类
     * @param action action
     * @return 是否支持
     */
    public boolean queryIsSupport(@NonNull AwarenessFenceFactory factory, @NonNull String action) {
        // Local holder class: the callback can't assign a captured local variable, so it writes
        // this field instead.
        class ResultWrapper {
            private boolean isSupport = false;
        }

        ResultWrapper result = new ResultWrapper();
        // Counted down once by the callback; the calling thread blocks on it for up to two
        // seconds.
        final CountDownLatch latch = new CountDownLatch(1);
        OnResultListener.Stub cb = new OnResultListener.Stub() {
            @Override
            public void onResult(AwarenessResult awarenessResult) throws RemoteException {
                // Any unsuccessful result is treated as not supported.
                if (awarenessResult.isSuccessful()) {
                    result.isSupport = true;
                } else {
                    result.isSupport = false;
                }
                latch.countDown();
            }
        };
        // checkFence is called before the wait starts, so the callback may arrive on another
        // thread either before or during the await.
        ContextAwarenessImpl.getInstance().checkFence(factory, cb, action);
        try {
            // 查询是否支持的接口,限制为2S,超时则认为不支持
            boolean awaitSuccess = latch.await(2000, TimeUnit.MILLISECONDS);
            // CountDownLatch ordering makes the callback's write visible here once await returns
            // true. On timeout the answer is false, and a later callback's write has no effect.
            return awaitSuccess && result.isSupport;
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException in queryIsSupport");
            // An interrupted wait is reported as not supported.
            return false;
        }

    }

    /**
     * 取消注册围栏
     *
     * @param periodFence 用于构造fence的工厂类
     * @param taskId 原始围栏注册时的taskId
     */
    public void unRegisterFence(@NonNull AwarenessFenceFactory periodFence, String taskId) {
        // New listener, treated as not persisted.
        unRegisFence(periodFence, taskId, new UnRegisterListener(), false);
    }

    /**
     * 反注册围栏消息上报
     *
     * @param periodFence 用于构造fence的工厂类
     * @param taskId 原始围栏注册时的taskId
     * @param isPersisted 注册的围栏是否在CA中进行了持久化
     */
    public void unRegisterFence(@NonNull AwarenessFenceFactory periodFence, String taskId, boolean isPersisted) {
        unRegisFence(periodFence, taskId, new UnRegisterListener(), isPersisted);
    }

    /**
     * 反注册围栏消息上报
     *
     * @param periodFence 用于构造fence的工厂类
     * @param taskId 原始围栏注册时的taskId
     * @param unregisterListener 反注册的监听器
     */
    public void unRegisterFence(@NonNull AwarenessFenceFactory periodFence, String taskId,
        UnRegisterListener unregisterListener) {
        // Caller's listener, treated as not persisted.
        unRegisFence(periodFence, taskId, unregisterListener, false);
    }

    /**
     * 反注册围栏消息上报
     *
     * @param periodFence 用于构造fence的工厂类
     * @param taskId 原始围栏注册时的taskId
     * @param unregisterListener 反注册的监听器
     * @param isPersisted 注册的围栏是否在CA中进行了持久化
     */
    public void unRegisterFence(@NonNull AwarenessFenceFactory periodFence, String taskId,
        UnRegisterListener unregisterListener, boolean isPersisted) {
        unRegisFence(periodFence, taskId, unregisterListener, isPersisted);
    }

    /**
     * 注册围栏消息上报
     *
     * @param periodFence 用于构造fence的工厂类
     * @param taskId 围栏消息ID
     * @param registerListener 注册的监听器
     * @param isPersisted 注册的围栏是否在CA中持久化
     */
    public void registerFence(@NonNull AwarenessFenceFactory periodFence, String taskId, RegisterListener registerListener,
        boolean isPersisted) {
        // Lets the caller choose both the listener and persistence; no intent is attached.
        regisFence(periodFence, taskId, registerListener, isPersisted);
    }

    /**
     * 注册围栏消息上报，携带指定intent
     *
     * @param factory 围栏工厂类
     * @param taskId 围栏消息ID
     * @param registerListener 注册的监听器
     * @param intent intent
     * @param isToPersist 注册的围栏是否在CA中持久化
     */
    public void registerFence(@NonNull AwarenessFenceFactory factory, String taskId, RegisterListener registerListener,
        Intent intent, boolean isToPersist) {
        // The only public overload that takes both an intent and a persistence choice; it builds
        // the request directly instead of going through regisFence.
        CaTaskBatchConsumer.getInstance().execute(RegisterAwarenessRequestInfo.builder().factory(factory)
            .isToPersist(isToPersist).taskId(taskId).listener(registerListener).intent(intent).build());
    }

    /**
     * 向CA注册围栏
     *
     * @param factory 围栏工厂类
     * @param taskId  围栏消息更新时使用的ID
     * @param listener 围栏注册监听器
     * @param  intent Intent
     */
    private void regisFence(@NonNull AwarenessFenceFactory factory, String taskId,
        @NonNull RegisterListener listener, Intent intent) {
        // Intent-carrying registration, always non-persisted.
        CaTaskBatchConsumer.getInstance().execute(RegisterAwarenessRequestInfo.builder().factory(factory)
            .isToPersist(false).taskId(taskId).listener(listener).intent(intent).build());
    }

    /**
     * 向CA注册围栏
     *
     * @param factory 围栏工厂类
     * @param taskId 围栏消息ID
     * @param listener 监听器
     * @param isPersist 是否注册为常驻围栏
     */
    private void regisFence(@NonNull AwarenessFenceFactory factory, String taskId,
        @NonNull RegisterListener listener, boolean isPersist) {
        // The intent is set to null explicitly, so the request carries none.
        CaTaskBatchConsumer.getInstance().execute(RegisterAwarenessRequestInfo.builder().factory(factory)
            .isToPersist(isPersist).taskId(taskId).listener(listener).intent(null).build());
    }

    /**
     * 反注册围栏
     *
     * @param factory      用于构造fence 的工厂类
     * @param taskId       反注册时使用的taskId
     * @param listener     反注册的监听器
     * @param isPersisted  注册的围栏是否是持久化的
     */
    private void unRegisFence(@NonNull AwarenessFenceFactory factory, String taskId,
        @NonNull UnRegisterListener listener, boolean isPersisted) {
        // Unregister requests carry isPersisted and no intent, where register requests carry
        // isToPersist and an optional intent.
        CaTaskBatchConsumer.getInstance().execute(UnRegisterAwarenessRequestInfo.builder().factory(factory)
            .taskId(taskId).isPersisted(isPersisted).listener(listener).build());
    }

    /**
     * 向CA下发控制命令
     *
     * @param envelope 命令
     * @param business 业务标识
     */
    @DecisionflowImportable
    public void executeCommand(@NonNull AwarenessEnvelope envelope, String business) {
        // Posted to a scheduler thread under this component's id, so the caller returns at once
        // and the command runs later.
        Scheduler.getInstance().postThreadTask(getId(), () -> {
            ContextAwarenessImpl.getInstance().executeCommand(envelope, business);
        });
    }

    /**
     * 上报采样数据
     *
     * @param dataId 数据id
     * @param fileType 文件类型
     * @param data 上报的内容
     * @param business 业务标识
     */
    @DecisionflowImportable
    public void reportAwarenessData(final int dataId, final int fileType, String data, String business) {
        // Both the payload and the business tag are required; if either is empty, a warning is
        // logged and nothing is sent.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(business)) {
            Logger.warn(TAG, "data or business is empty");
            return;
        }
        // content-length is the UTF-8 byte count, not the character count: a 3-character string
        // with one two-byte character gives 4.
        final byte[] content = CommonUtil.stringToBytes(data, "UTF-8");
        // Carries two clocks: wall time in milliseconds and elapsed real time since boot in
        // nanoseconds.
        executeCommand(AwarenessEnvelope.create("report_awareness_data").putArg("version", 1)
            .putArg("data-id", dataId).putArg("mode", fileType).putArg("timestamp", System.currentTimeMillis())
            .putArg("elapsed-realtime", SystemClock.elapsedRealtimeNanos()).putArg("content-type", 0)
            .putArg("content-length", content.length).putArg("content", content), business);
    }

    @Override
    public boolean shouldHandle(RequestEvent event) {
        // Only the boot-completed category is accepted; a null event is rejected.
        return event != null && BOOT_EVENT.equals(event.getCategory());
    }

    @Override
    public void execute(RequestEvent event) {
        if (event == null) {
            return;
        }
        if (BOOT_EVENT.equals(event.getCategory())) {
            // The registered flag is cleared before registerFences is called.
            SharedPrefsHelper.setCaRegisteredFlag(false);
            registerFences();
        }
    }

    @Override
    public void setDependencies() {
    }

    private ContextAwareness() {
        // Registered as a permanent business component under the context awareness name.
        super(ComponentName.CONTEXT_AWARENESS, ComponentType.BUSINESS_CPT, ComponentPriority.PERMANENT);
        // The listening receiver is registered only in the main process and only on phone, pad and
        // car device types; other processes and types get none.
        if (HwRecSysApp.getInstance().isMainProcess()
            && Arrays.asList("phone", "pad", "car").contains(ProductRatGenerator.getDeviceType())) {
            AwarenessListeningReceiver receiver = new AwarenessListeningReceiver();
            IntentFilter filter = new IntentFilter("com.huawei.recsys.awareness.listening");
            // The permission argument limits senders to apps holding it, and the null handler
            // means onReceive runs on the main thread.
            HwRecSysApp.getInstance().registerReceiver(receiver, filter,
                "com.huawei.hiai.awareness.permission.NOTIFY_RESTART_SERVICE", null);
        }
    }

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call through the holder class, so the receiver
         * registration in the constructor runs once.
         */
        private static final ContextAwareness INSTANCE = new ContextAwareness();

        private SingletonHolder() {
        }
    }
}
