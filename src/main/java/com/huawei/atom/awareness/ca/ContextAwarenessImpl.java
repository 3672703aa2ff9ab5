/*
 * Keeps one shared AwarenessManager, connects it to the CA service on demand, and sends fence
 * checks, commands, request batches and data queries through it. The fence, command, batch and
 * query methods each call isCaReady first. isCaReady rejects unsupported builds, then runs
 * launchClient, which creates the manager if needed, waits up to five seconds for a connection,
 * and pushes a delayed teardown task further out. The query methods return a
 * CompletableFuture<Bundle> that callbacks from the service fill in later. Every early failure
 * instead returns an already-completed future holding an empty Bundle.
 */
package com.huawei.atom.awareness.ca;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.hiai.awareness.client.AwarenessEnvelope;
import com.huawei.hiai.awareness.client.AwarenessManager;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.hiai.awareness.client.AwarenessResult;
import com.huawei.hiai.awareness.client.AwarenessServiceConnection;
import com.huawei.hiai.awareness.client.AwarenessSnapshot;
import com.huawei.hiai.awareness.client.OnEnvelopeReceiver;
import com.huawei.hiai.awareness.client.OnResultListener;
import com.huawei.hiai.awareness.client.ProfileLabel;
import com.huawei.hiai.awareness.client.QueryObject;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.DelayedExTask;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public class ContextAwarenessImpl {
    private static final String TAG = "ContextAwarenessImpl";
    private static final String REGISTER_FAIL_MSG = "register fail, CA service is not bind or CA client is null";

    // time interval for the AwarenessManager to survive
    private static final long DESTROY_CLIENT_TIME = 180000L;
    /**
     * Upper bound in milliseconds that launchClient blocks while waiting for onConnected before it
     * gives up and lets isCaReady report the service as not ready.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    /**
     * One task object is kept for the whole life of the singleton. lifecycleLoop cancels and
     * reschedules it on every launchClient call instead of creating a new task.
     */
    private volatile DelayedExTask delayedExTask;

    // boolean isCaSupport is true by default in CN, for EMUI version 9.1 in Oversea
    private boolean isCaSupport = SystemUtil.CHINA_VERSION
        || SystemUtil.getEmuiVer() >= 910;

    /**
     * Written only inside the synchronized launchClient, but read without the lock by the dispatch
     * methods; volatile makes the write visible to those readers.
     */
    private volatile AwarenessManager awarenessManager;

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation guarantees exactly one instance.
     */
    private static class SingletonHolder {
        private static final ContextAwarenessImpl INSTANCE = new ContextAwarenessImpl();
    }

    /**
     * Shares its future with an OnEnvelopeReceiverImpl on the same request. CompletableFuture
     * keeps only the first completion, so whichever callback fires first decides what the caller
     * gets.
     */
    private static class DoNothingListener extends OnResultListener.Stub {
        private CompletableFuture<Bundle> future;

        public DoNothingListener(CompletableFuture<Bundle> future) {
            this.future = future;
        }

        @Override
        public void onResult(AwarenessResult result) throws RemoteException {
            Logger.warn(TAG, "DoNothingListener onResult, resultCode = %s",
                result == null ? null : result.code());
            // A result code of 0 completes the future with an empty Bundle; a null or non-zero
            // result leaves the future untouched. For example, if code 0 arrives before the
            // envelope, the caller sees an empty Bundle and the envelope's data is ignored.
            if (result != null && result.code() == 0) {
                future.complete(new Bundle());
            }
        }
    }

    /**
     * Completes the shared future with the envelope's argument Bundle, or with an empty Bundle
     * when the service delivers a null envelope.
     */
    private static class OnEnvelopeReceiverImpl extends OnEnvelopeReceiver.Stub {
        private CompletableFuture<Bundle> future;

        public OnEnvelopeReceiverImpl(CompletableFuture<Bundle> future) {
            this.future = future;
        }

        @Override
        public void onReceive(AwarenessEnvelope awarenessEnvelope) throws RemoteException {
            if (awarenessEnvelope == null) {
                future.complete(new Bundle());
            } else {
                Bundle result = awarenessEnvelope.getArgs();
                future.complete(result);
            }
        }
    }

    /**
     * Private so that only SingletonHolder can build the instance; the teardown runnable wraps
     * destroyClient.
     */
    private ContextAwarenessImpl() {
        /* using for disconnect client of AwarenessManager after a buffer period of time */
        Runnable destroyClient = () -> destroyClient();
        this.delayedExTask = new DelayedExTask(destroyClient);
    }

    /**
     * Disconnects the manager but leaves the field set. The next launchClient therefore reuses the
     * same manager and reconnects only if isConnected reports false.
     */
    private void destroyClient() {
        Logger.info(TAG, "execute destroy client task");
        if (this.awarenessManager != null) {
            try {
                this.awarenessManager.disconnectService();
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "disconnect service error");
            }
        }
    }

    public static ContextAwarenessImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized so that concurrent callers cannot create two managers or start overlapping
     * connection attempts.
     */
    private synchronized AwarenessManager launchClient() {
        if (this.awarenessManager == null) {
            this.awarenessManager = new AwarenessManager(HwRecSysApp.getInstance().getApplicationContext());
        }
        if (!this.awarenessManager.isConnected()) {
            // Starts with zero permits, so tryAcquire blocks until onConnected releases one or the
            // timeout runs out.
            Semaphore lock = new Semaphore(0, true);
            this.awarenessManager.connectService(
                new AwarenessServiceConnection() {
                    @Override
                    public void onConnected() {
                        lock.release();
                    }

                    @Override
                    public void onDisconnected() { }
                });
            try {
                // A timeout or an interrupt is only logged and the manager is returned anyway.
                // isCaReady makes the real decision by checking isConnected afterwards.
                if (!lock.tryAcquire(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                    Logger.info(TAG, "connect CA service timeout");
                }
            } catch (InterruptedException e) {
                Logger.error(TAG, "InterruptedException in connect CA service");
            }
        }
        // Runs on every call, connected or not, so teardown happens DESTROY_CLIENT_TIME (180000
        // ms, three minutes) after the most recent use.
        lifecycleLoop();
        return this.awarenessManager;
    }

    /**
     * Cancels the pending run if it has not fired yet, then schedules a new run, so repeated calls
     * keep moving the teardown deadline forward.
     */
    private void lifecycleLoop() {
        if (!this.delayedExTask.hasExecuted()) {
            this.delayedExTask.cancelTask();
        }
        this.delayedExTask.delayedExTask(ContextAwareness.getInstance(), DESTROY_CLIENT_TIME);
    }

    /**
     * Expects the caller to have passed isCaReady first. Any exception thrown by the dispatch is
     * caught and reported as false.
     */
    private boolean securityDispatch(AwarenessRequest request) {
        try {
            return this.awarenessManager.dispatch(request);
        } catch (Exception e) {
            Logger.error(TAG, "awarenessManager dispatch error.");
            return false;
        }
    }

    /**
     * Dispatches the requests in one batch once CA is ready; like securityDispatch, any exception
     * from the dispatch reads as false.
     *
     * @param requests requests to dispatch
     * @param listener listener of the batch result
     * @return whether the batch was dispatched
     */
    public boolean securityDispatchBatch(List<AwarenessRequest> requests, OnResultListener listener) {
        if (!this.isCaReady()) {
            return false;
        }
        try {
            return this.awarenessManager.dispatchBatch(requests, listener);
        } catch (Exception e) {
            Logger.error(TAG, "awarenessManager dispatchBatch error.");
            return false;
        }
    }

    /**
     * Each null argument throws NullPointerException with the given message, before any attempt is
     * made to connect.
     */
    boolean checkFence(@NonNull AwarenessFenceFactory awarenessFenceFactory,
        @NonNull OnResultListener registerListener, @NonNull String business) {
        Objects.requireNonNull(awarenessFenceFactory, "awarenessFence is marked non-null but is null");
        Objects.requireNonNull(registerListener, "registerListener is marked non-null but is null");
        Objects.requireNonNull(business, "business is marked non-null but is null");
        if (!this.isCaReady()) {
            return false;
        }
        AwarenessRequest request = AwarenessRequest.checkFence(awarenessFenceFactory.getAwarenessFence())
            .addOnResultListener(registerListener);
        return securityDispatch(request);
    }

    /**
     * Does not call isCaReady. It hands CaDispatchUtil whatever the manager field holds, which
     * stays null until some earlier call has run launchClient.
     */
    public void dispatchRegisterRequests(List<RegisterAwarenessRequestInfo> awarenessRequestInfos) {
        CaDispatchUtil.dispatchRegisterRequests(this.awarenessManager, awarenessRequestInfos);
    }

    public void dispatchUnRegisterRequests(List<UnRegisterAwarenessRequestInfo> awarenessRequestInfos) {
        CaDispatchUtil.dispatchUnRegisterRequests(this.awarenessManager, awarenessRequestInfos);
    }

    boolean executeCommand(@NonNull AwarenessEnvelope awarenessEnvelope, @NonNull String business) {
        Objects.requireNonNull(awarenessEnvelope, "awarenessEnvelope is marked non-null but is null");
        Objects.requireNonNull(business, "business is marked non-null but is null");
        Logger.debug(TAG, "execute command for business: %s", business);
        if (!this.isCaReady()) {
            return false;
        }
        AwarenessRequest request = AwarenessRequest.executeCommand(awarenessEnvelope);
        return securityDispatch(request);
    }

    /**
     * The support flag is checked first, so unsupported builds never create or connect a manager.
     * Otherwise this call may block for up to CONNECT_TIMEOUT_MILLIS inside launchClient.
     */
    boolean isCaReady() {
        if (!isCaSupport) {
            Logger.warn(TAG, "the oversea version is lower than emui_9.1.0 in registerFence");
            return false;
        }
        this.launchClient();
        if (this.awarenessManager == null || !this.awarenessManager.isConnected()) {
            Logger.warn(TAG, REGISTER_FAIL_MSG);
            return false;
        }
        return true;
    }

    /**
     * query short memory from ca
     *
     * @param queryObject query object to build envelope message
     * @return future bundle from ca
     */
    public CompletableFuture<Bundle> queryShortMemory(QueryObject queryObject) {
        if (queryObject == null) {
            Logger.warn(TAG, "Input queryObject is null.");
            return CompletableFuture.completedFuture(new Bundle());
        }
        if (!isCaReady()) {
            return CompletableFuture.completedFuture(new Bundle());
        }
        // A single future is given to both the envelope receiver and the result listener.
        CompletableFuture<Bundle> future = new CompletableFuture<>();
        AwarenessRequest request =
            AwarenessRequest.buildQuery("short_term_memory", queryObject, new OnEnvelopeReceiverImpl(future))
                .addOnResultListener(new DoNothingListener(future));
        // If the dispatch is refused or throws, the caller gets a completed empty Bundle and the
        // unused future is dropped.
        return securityDispatch(request) ? future : CompletableFuture.completedFuture(new Bundle());
    }

    /**
     * query snapshot from ca
     *
     * @param awarenessSnapshot snapshot details to get awareness snapshot
     * @return future bundle from ca
     */
    public CompletableFuture<Bundle> querySnapshot(AwarenessSnapshot awarenessSnapshot) {
        if (awarenessSnapshot == null) {
            Logger.warn(TAG, "Input awarenessSnapshot is null.");
            return CompletableFuture.completedFuture(new Bundle());
        }
        if (!isCaReady()) {
            return CompletableFuture.completedFuture(new Bundle());
        }
        CompletableFuture<Bundle> future = new CompletableFuture<>();
        AwarenessRequest request = AwarenessRequest.getSnapshot(awarenessSnapshot, new OnEnvelopeReceiverImpl(future))
            .addOnResultListener(new DoNothingListener(future));
        return securityDispatch(request) ? future : CompletableFuture.completedFuture(new Bundle());
    }

    /**
     * query upbyca from ca
     *
     * @param profileLabel profile label to query
     * @return future bundle from ca
     */
    public CompletableFuture<Bundle> queryUpByCa(ProfileLabel profileLabel) {
        Logger.debug(TAG, "Execute query up by ca.");
        if (profileLabel == null) {
            Logger.warn(TAG, "Input awarenessSnapshot is null.");
            return CompletableFuture.completedFuture(new Bundle());
        }
        if (!isCaReady()) {
            return CompletableFuture.completedFuture(new Bundle());
        }
        CompletableFuture<Bundle> future = new CompletableFuture<>();
        AwarenessRequest request = AwarenessRequest.getProfileLabel(profileLabel, new OnEnvelopeReceiverImpl(future))
            .addOnResultListener(new DoNothingListener(future));
        return securityDispatch(request) ? future : CompletableFuture.completedFuture(new Bundle());
    }
}
