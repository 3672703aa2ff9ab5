/*
 * Sends CA fence register and unregister requests to an AwarenessManager in batches of at most 50
 * and reports each request's outcome to its own listener. The public methods split the list, turn
 * each batch into AwarenessRequests and run a DispatchTask, which calls dispatchBatch and then
 * blocks up to 8 s for the batch listener. The listener's onResult updates AwarenessRecordHelper
 * per request, notifies the request listeners and completes its future. A refused dispatch, an
 * exception or a timeout completes it with false, which tells every request listener false.
 * Batches run one after another on the caller's thread.
 */
package com.huawei.atom.awareness.ca;

import android.os.RemoteException;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.client.AwarenessManager;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.hiai.awareness.client.AwarenessResult;
import com.huawei.hiai.awareness.client.OnResultListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import lombok.NonNull;

public class CaDispatchUtil {
    private static final String TAG = "CaDispatchUtil";

    // 批量注册和反注册的限制个数，超过个数上限后需要分批注册
    private static final int CA_FENCE_PROCESS_LIMIT = 50;
    /**
     * Longest time each batch blocks its caller waiting for the CA callback; after that the whole
     * batch is reported as failed.
     */
    private static final long TIME_OUT_LIMIT_IN_MILLIS = 8000L;
    private static final int DEFAULT_INIT_SIZE = 10;

    private CaDispatchUtil() {
    }

    /**
     * 批量注册栅栏
     *
     * @param awarenessManager awarenessManager 实例
     * @param requestInfos     ca 注册对象
     */
    private static void dispatchBatchRegisterRequests(@NonNull AwarenessManager awarenessManager,
            @NonNull List<RegisterAwarenessRequestInfo> requestInfos) {
        Objects.requireNonNull(awarenessManager, "awarenessManager is marked non-null but is null");
        Objects.requireNonNull(requestInfos, "requestInfos is marked non-null but is null");

        // 根据请求封装对象生成请求
        List<AwarenessRequest> requests = requestInfos.stream()
            .map(RegisterAwarenessRequestInfo::toAwarenessRequest)
            .collect(Collectors.toList());
        BatchRegisterListener listener = new BatchRegisterListener(requestInfos);

        new DispatchTask(awarenessManager, requests, listener).doDispatchTask();
    }

    /**
     * 批量取消注册栅栏
     *
     * @param awarenessManager awarenessManager 实例
     * @param requestInfos     ca 反注册对象
     */
    private static void dispatchBatchUnRegisterRequests(@NonNull AwarenessManager awarenessManager,
            @NonNull List<UnRegisterAwarenessRequestInfo> requestInfos) {
        Objects.requireNonNull(awarenessManager, "awarenessManager is marked non-null but is null");
        Objects.requireNonNull(requestInfos, "requestInfos is marked non-null but is null");

        // 根据请求封装对象生成请求
        List<AwarenessRequest> requests = requestInfos.stream()
            .map(UnRegisterAwarenessRequestInfo::toAwarenessRequest)
            .collect(Collectors.toList());

        BatchUnRegisterListener listener = new BatchUnRegisterListener(requestInfos);

        new DispatchTask(awarenessManager, requests, listener).doDispatchTask();
    }

    /**
     * 批量注册栅栏（如果栅栏过多，需要分批注册）
     *
     * @param awarenessManager awarenessManager 实例
     * @param requestInfos     ca 注册对象
     */
    public static void dispatchRegisterRequests(@NonNull AwarenessManager awarenessManager,
            @NonNull List<RegisterAwarenessRequestInfo> requestInfos) {
        Objects.requireNonNull(awarenessManager, "awarenessManager is marked non-null but is null");
        Objects.requireNonNull(requestInfos, "requestInfos is marked non-null but is null");
        if (requestInfos.isEmpty()) {
            Logger.info(TAG, "request list is empty.");
            return;
        }

        int left = 0;
        // Splits the list into consecutive sublist views of at most CA_FENCE_PROCESS_LIMIT, e.g.
        // 120 requests go as [0,50), [50,100), [100,120). Each batch waits for its result before
        // the next one is sent.
        while (left < requestInfos.size()) {
            int right = Math.min(left + CA_FENCE_PROCESS_LIMIT, requestInfos.size());
            dispatchBatchRegisterRequests(awarenessManager, requestInfos.subList(left, right));
            Logger.info(TAG, "%d register requests left to handle",
                requestInfos.size() - left - CA_FENCE_PROCESS_LIMIT);
            left = right;
        }
    }

    /**
     * 批量取消注册栅栏（如果栅栏过多，需要分批取消注册）
     *
     * @param awarenessManager awarenessManager 实例
     * @param requestInfos     ca 反注册对象
     */
    public static void dispatchUnRegisterRequests(@NonNull AwarenessManager awarenessManager,
            @NonNull List<UnRegisterAwarenessRequestInfo> requestInfos) {
        Objects.requireNonNull(awarenessManager, "awarenessManager is marked non-null but is null");
        Objects.requireNonNull(requestInfos, "requestInfos is marked non-null but is null");
        if (requestInfos.isEmpty()) {
            Logger.info(TAG, "request list is empty.");
            return;
        }

        int left = 0;
        // Uses the same batching as registration.
        while (left < requestInfos.size()) {
            int right = Math.min(left + CA_FENCE_PROCESS_LIMIT, requestInfos.size());
            dispatchBatchUnRegisterRequests(awarenessManager, requestInfos.subList(left, right));
            Logger.info(TAG, "%d register requests left to handle",
                requestInfos.size() - left - CA_FENCE_PROCESS_LIMIT);
            left = right;
        }
    }

    /**
     * Bridges the asynchronous CA callback to the blocking dispatch: onResult completes the future
     * and doGet waits on it.
     */
    private abstract static class CompletableListener extends OnResultListener.Stub {
        private CompletableFuture<Boolean> future;

        CompletableListener() {
            future = new CompletableFuture<>();
        }

        /**
         * A false result means the batch as a whole failed, so the subclass tells every request's
         * listener false.
         */
        void doComplete(boolean result) {
            future.complete(result);
            if (!result) {
                whenCompleteFalse();
            }
        }

        protected abstract void whenCompleteFalse();

        void doGet() {
            try {
                future.get(TIME_OUT_LIMIT_IN_MILLIS, TimeUnit.MILLISECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                Logger.error(TAG, "failed to get result");
                doComplete(false);
            }
        }
    }

    private static class BatchRegisterListener extends CompletableListener {
        private List<RegisterAwarenessRequestInfo> requestInfos;

        public BatchRegisterListener(List<RegisterAwarenessRequestInfo> requestInfos) {
            this.requestInfos = requestInfos;
        }

        @Override
        public void onResult(@NonNull AwarenessResult awarenessResult) throws RemoteException {
            Objects.requireNonNull(awarenessResult, "awarenessResult is marked non-null but is null");
            // Identifiers missing from the result, or an empty map from an unreadable result,
            // count as failures for those requests.
            Map<String, Boolean> fenceInfo = parseAwarenessResult(awarenessResult);
            requestInfos.forEach(requestInfo -> {
                boolean result = Boolean.TRUE.equals(fenceInfo.get(requestInfo.getFactory().getIdentifier()));
                if (result) {
                    // The record is written before the request's listener is told, so the listener
                    // already sees the fence as registered.
                    AwarenessRecordHelper.recordRegisterFenceWhenSuccessful(requestInfo.getFactory().getFenceKey(),
                        requestInfo.getTaskId(),
                        requestInfo);
                }
                requestInfo.getListener().onResult(result);
            });
            // Completes with true even when some fences failed, because those failures were
            // already passed to their listeners.
            doComplete(true);
        }

        @Override
        protected void whenCompleteFalse() {
            requestInfos.forEach(requestInfo -> requestInfo.getListener().onResult(false));
        }
    }

    private static final class BatchUnRegisterListener extends CompletableListener {
        private List<UnRegisterAwarenessRequestInfo> requestInfos;

        public BatchUnRegisterListener(List<UnRegisterAwarenessRequestInfo> requestInfos) {
            this.requestInfos = requestInfos;
        }

        @Override
        public void onResult(@NonNull AwarenessResult awarenessResult) throws RemoteException {
            Objects.requireNonNull(awarenessResult, "awarenessResult is marked non-null but is null");
            // No per-fence result is parsed here. Once the callback arrives, every request's
            // record is updated and its listener is told true.
            requestInfos.forEach(requestInfo -> {
                AwarenessRecordHelper
                    .recordUnRegisterFenceWhenSuccessful(requestInfo.getFactory().getFenceKey(),
                        requestInfo.getTaskId());
                requestInfo.getListener().onResult(true);
            });
            doComplete(true);
        }

        @Override
        protected void whenCompleteFalse() {
            requestInfos.forEach(requestInfo -> requestInfo.getListener().onResult(false));
        }
    }

    private static Map<String, Boolean> parseAwarenessResult(AwarenessResult awarenessResult) {
        String extra = awarenessResult.getExtra();
        // Any parse failure yields an empty map, which BatchRegisterListener reads as failure for
        // every request.
        CaBatchResult caBatchResult = JsonUtils.jsonToBean(extra, CaBatchResult.class).orElse(null);
        if (caBatchResult == null) {
            Logger.warn(TAG, "Failed to get batch awareness result for: %s", extra);
            return Collections.emptyMap();
        }
        List<CaBatchResult.Info> info = caBatchResult.getInfo();
        if (info == null) {
            Logger.warn(TAG, "Failed to get batch infos for: %s", extra);
            return Collections.emptyMap();
        }
        Map<String, Boolean> res = new HashMap<>(DEFAULT_INIT_SIZE);
        info.forEach(i -> {
            int code = i.getCode();
            Logger.info(TAG, "Fence key error code %d", i.getCode());
            // With duplicate identifiers, the last code seen wins.
            res.put(i.getIdentifier(), code == CaBatchResult.SUCCESS_CODE);
        });
        return res;
    }

    private static class DispatchTask {
        private AwarenessManager awarenessManager;
        private List<AwarenessRequest> requests;
        private CompletableListener listener;

        public DispatchTask(AwarenessManager awarenessManager, List<AwarenessRequest> requests,
                                                                                                            CompletableListener listener) {
            this.awarenessManager = awarenessManager;
            this.requests = requests;
            this.listener = listener;
        }

        // 分发请求并等待结果
        private Optional<CompletionStage<?>> doDispatchTask() {
            // A refused or throwing dispatch completes the listener with false at once, so every
            // request fails without waiting.
            if (!securityDispatchBatch(requests, listener)) {
                Logger.info(TAG, "dispatching requests failed");
                listener.doComplete(false);
                return Optional.empty();
            }

            // Blocks the calling thread until onResult completes the future or the timeout passes.
            listener.doGet();
            return Optional.empty();
        }

        private boolean securityDispatchBatch(List<AwarenessRequest> requests, CompletableListener listener) {
            try {
                // Any exception from dispatchBatch is turned into a failed dispatch.
                return awarenessManager.dispatchBatch(requests, listener);
            } catch (Exception e) {
                Logger.error(TAG, "awarenessManager dispatchBatch error.");
                return false;
            }
        }
    }
}
